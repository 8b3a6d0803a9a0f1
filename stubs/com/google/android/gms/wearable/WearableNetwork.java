// Stand-in for Play services' Wearable API: not a Play services class. It is the one in-process data
// layer network the stand-in clients share: the local node, the peers a run or test adds (id, display
// name, nearby, capabilities, companion package), the data items by wear://node/path, what was sent to
// each peer, and the listeners; or, once set so, a phone without Wear OS. Runs and tests drive the peers
// through its public static methods; everything a listener or the app's WearableListenerService hears is
// posted to the main looper.
package com.google.android.gms.wearable;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The in-process network of the data layer, with the public API runs and tests use to play the peers.
 */
public final class WearableNetwork {

    public static final String DEFAULT_LOCAL_ID = "local";
    public static final String DEFAULT_LOCAL_NAME = "This device";
    /** WearableStatusCodes.TARGET_NODE_NOT_CONNECTED. */
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private static Node sLocalNode = new Node(DEFAULT_LOCAL_ID, DEFAULT_LOCAL_NAME, true);
    private static final Map<String, Peer> sPeers = new LinkedHashMap<>();
    private static final Map<String, DataItem> sItems = new LinkedHashMap<>();
    private static int sLastRequestId;
    private static boolean sWearOsMissing;
    static final List<DataClient.OnDataChangedListener> sDataListeners = new ArrayList<>();
    static final List<MessageClient.OnMessageReceivedListener> sMessageListeners = new ArrayList<>();
    private static final Map<String, List<CapabilityClient.OnCapabilityChangedListener>> sCapabilityListeners =
            new HashMap<>();

    private static class Peer {
        final Node mNode;
        final Set<String> mCapabilities;
        final List<MessageEvent> mReceived = new ArrayList<>();
        String mCompanionPackage;

        Peer(Node node, Set<String> capabilities) {
            mNode = node;
            mCapabilities = capabilities;
        }
    }

    private interface ServiceCall {
        void deliver(WearableListenerService service);
    }

    private WearableNetwork() {
    }

    /** Forgets peers, items, messages and listeners; the local node is the default one again. */
    public static synchronized void reset() {
        sLocalNode = new Node(DEFAULT_LOCAL_ID, DEFAULT_LOCAL_NAME, true);
        sPeers.clear();
        sItems.clear();
        sLastRequestId = 0;
        sWearOsMissing = false;
        sDataListeners.clear();
        sMessageListeners.clear();
        sCapabilityListeners.clear();
    }

    /** Names this process's node (e.g. the watch in a watch run). */
    public static synchronized Node setLocalNode(String id, String displayName) {
        sLocalNode = new Node(id, displayName, true);
        return sLocalNode;
    }

    public static synchronized Node getLocalNode() {
        return sLocalNode;
    }

    /**
     * True: this phone has no Wear OS app, so NodeClient.getConnectedNodes fails with API_UNAVAILABLE as Play
     * services does there (until {@link #reset}).
     */
    public static synchronized void setWearOsMissing(boolean missing) {
        sWearOsMissing = missing;
    }

    static synchronized boolean isWearOsMissing() {
        return sWearOsMissing;
    }

    /** Connects a peer (replacing one with the same id); capability listeners hear of it. */
    public static Node addPeer(String id, String displayName, boolean nearby, String... capabilities) {
        Node node = new Node(id, displayName, nearby);
        Set<String> changed = new HashSet<>(Arrays.asList(capabilities));
        synchronized (WearableNetwork.class) {
            Peer old = sPeers.put(id, new Peer(node, new HashSet<>(changed)));
            if (old != null) {
                changed.addAll(old.mCapabilities);
            }
        }
        capabilitiesChanged(changed);
        return node;
    }

    /** Disconnects a peer; capability listeners hear of it. */
    public static void removePeer(String id) {
        Peer old;
        synchronized (WearableNetwork.class) {
            old = sPeers.remove(id);
        }
        if (old != null) {
            capabilitiesChanged(old.mCapabilities);
        }
    }

    /** The package NodeClient.getCompanionPackageForNode answers for this peer. */
    public static synchronized void setCompanionPackage(String peerId, String packageName) {
        peer(peerId).mCompanionPackage = packageName;
    }

    /** The messages sent to this peer, oldest first. */
    public static synchronized List<MessageEvent> getSentMessages(String peerId) {
        return new ArrayList<>(peer(peerId).mReceived);
    }

    /** The peer sends a message to this process: its listeners and WearableListenerServices hear it. */
    public static void sendFromPeer(String peerId, String path, byte[] data) {
        final MessageEvent event;
        synchronized (WearableNetwork.class) {
            peer(peerId);
            event = new MessageEvent(++sLastRequestId, path, data);
        }
        post(() -> {
            for (MessageClient.OnMessageReceivedListener listener : snapshot(sMessageListeners)) {
                listener.onMessageReceived(event);
            }
            deliverToServices(service -> service.onMessageReceived(event));
        });
    }

    /** The peer puts a data item at wear://peerId/path: listeners and WearableListenerServices hear it. */
    public static DataItem putFromPeer(String peerId, String path, DataMap dataMap) {
        synchronized (WearableNetwork.class) {
            peer(peerId);
        }
        return putItem(peerId, path, dataMap.toByteArray());
    }

    /** The DataMap of the item at wear://nodeId/path, or null if there is none. */
    public static DataMap getDataMap(String nodeId, String path) {
        List<DataItem> items = findItems(itemUri(nodeId, path));
        return items.isEmpty() ? null : DataMapItem.fromDataItem(items.get(0)).getDataMap();
    }

    static DataItem putItem(String nodeId, String path, byte[] data) {
        final DataItem item = new DataItem(itemUri(nodeId, path), data);
        final boolean fromPeer;
        synchronized (WearableNetwork.class) {
            sItems.put(item.getUri().toString(), item);
            fromPeer = !nodeId.equals(sLocalNode.getId());
        }
        post(() -> {
            for (DataClient.OnDataChangedListener listener : snapshot(sDataListeners)) {
                listener.onDataChanged(new DataEventBuffer(Collections.singletonList(new DataEvent(item))));
            }
            if (fromPeer) {
                deliverToServices(service -> service.onDataChanged(
                        new DataEventBuffer(Collections.singletonList(new DataEvent(item)))));
            }
        });
        return item;
    }

    /** Items at the Uri's path, on the Uri's node or, without one, on every node. */
    static synchronized List<DataItem> findItems(Uri uri) {
        List<DataItem> found = new ArrayList<>();
        for (DataItem item : sItems.values()) {
            Uri itemUri = item.getUri();
            if ((TextUtils.isEmpty(uri.getAuthority()) || uri.getAuthority().equals(itemUri.getAuthority()))
                    && itemUri.getPath().equals(uri.getPath())) {
                found.add(item);
            }
        }
        return found;
    }

    /** Records a message to a peer; the request id, or -1 when no such peer is connected. */
    static synchronized int recordMessage(String nodeId, String path, byte[] data) {
        Peer peer = sPeers.get(nodeId);
        if (peer == null) {
            return -1;
        }
        MessageEvent event = new MessageEvent(++sLastRequestId, path, data);
        peer.mReceived.add(event);
        return event.getRequestId();
    }

    static synchronized List<Node> getConnectedNodes() {
        List<Node> nodes = new ArrayList<>();
        for (Peer peer : sPeers.values()) {
            nodes.add(peer.mNode);
        }
        return nodes;
    }

    static synchronized boolean isConnected(String nodeId) {
        return sPeers.containsKey(nodeId);
    }

    static synchronized String getCompanionPackage(String nodeId) {
        return sPeers.get(nodeId).mCompanionPackage;
    }

    static synchronized CapabilityInfo getCapability(String capability) {
        Set<Node> nodes = new LinkedHashSet<>();
        for (Peer peer : sPeers.values()) {
            if (peer.mCapabilities.contains(capability)) {
                nodes.add(peer.mNode);
            }
        }
        return new CapabilityInfo(capability, nodes);
    }

    static synchronized List<CapabilityClient.OnCapabilityChangedListener> capabilityListeners(String capability) {
        List<CapabilityClient.OnCapabilityChangedListener> listeners = sCapabilityListeners.get(capability);
        if (listeners == null) {
            listeners = new ArrayList<>();
            sCapabilityListeners.put(capability, listeners);
        }
        return listeners;
    }

    /** Adds or removes a listener; true if the list changed. */
    static synchronized <T> boolean register(List<T> listeners, boolean add, T listener) {
        if (add) {
            return !listeners.contains(listener) && listeners.add(listener);
        }
        return listeners.remove(listener);
    }

    static ApiException notConnected(String nodeId) {
        return new ApiException(new Status(TARGET_NODE_NOT_CONNECTED, "Node not connected: " + nodeId));
    }

    static ApiException apiUnavailable() {
        return new ApiException(new Status(new ConnectionResult(ConnectionResult.API_UNAVAILABLE),
                "API: Wearable.API is not available on this device."));
    }

    private static void capabilitiesChanged(Set<String> capabilities) {
        for (String capability : capabilities) {
            final CapabilityInfo info = getCapability(capability);
            post(() -> {
                for (CapabilityClient.OnCapabilityChangedListener listener
                        : snapshot(capabilityListeners(info.getName()))) {
                    listener.onCapabilityChanged(info);
                }
            });
        }
    }

    private static Uri itemUri(String nodeId, String path) {
        return new Uri.Builder().scheme("wear").authority(nodeId).path(path).build();
    }

    private static Peer peer(String peerId) {
        Peer peer = sPeers.get(peerId);
        if (peer == null) {
            throw new IllegalArgumentException("No peer " + peerId);
        }
        return peer;
    }

    private static synchronized <T> List<T> snapshot(List<T> listeners) {
        return new ArrayList<>(listeners);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Starts each WearableListenerService subclass the app's manifest declares and hands it the event. The one
     * manifest is the phone app's: a run of the other program (another Application class) has none of its services.
     */
    private static void deliverToServices(ServiceCall call) {
        Application app = ActivityThread.currentApplication();
        if (!isManifestApplication(app)) {
            return;
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo serviceInfo : info.services != null ? info.services : new ServiceInfo[0]) {
                Class<?> type = Class.forName(serviceInfo.name, true, app.getClassLoader());
                if (WearableListenerService.class.isAssignableFrom(type)) {
                    WearableListenerService service =
                            (WearableListenerService) type.getDeclaredConstructor().newInstance();
                    service.attach(app);
                    service.onCreate();
                    call.deliver(service);
                    service.onDestroy();
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot start the app's WearableListenerService", e);
        }
    }

    /** Whether the running Application is the one the manifest names (not the other program's). */
    private static boolean isManifestApplication(Application app) {
        try (XmlResourceParser parser = app.getAssets().openXmlResourceParser("AndroidManifest.xml")) {
            for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG && "application".equals(parser.getName())) {
                    String name = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                    return name != null && (app.getClass().getName().equals(name)
                            || app.getClass().getName().equals(app.getPackageName() + name));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalStateException("Cannot read the manifest", e);
        }
        return true;
    }
}
