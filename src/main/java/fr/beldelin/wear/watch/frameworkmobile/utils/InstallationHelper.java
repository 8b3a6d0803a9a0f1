/*
 * Checks which connected Wear OS nodes lack the watch app and offers to install it from the Play
 * Store. verifyInstallation fires two asynchronous Wearable requests: one for nodes advertising
 * the app's capability and one for all connected nodes. Each completion stores its result in a
 * field and calls verifyNodeAndUpdateUI, which acts only once both fields are set, then shows a
 * dialog or a toast. The install button sends a remote intent to each node that lacks the app
 * through that node's companion package. The outcome comes back to mResultReceiver as code 0 or 1.
 */
package fr.beldelin.wear.watch.frameworkmobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InstallationHelper {

    private static final String TAG = "InstallationHelper";
    private final Activity mActivity;
    /**
     * Stays null until the connected-nodes request succeeds; verifyNodeAndUpdateUI reads null as
     * "not yet known".
     */
    private List<Node> mAllConnectedNodes;
    /**
     * Stays null until the capability request succeeds; an empty set means no node has the app.
     */
    private Set<Node> mWearNodesWithApp;
    /**
     * Holds the last dialog shown. While it is visible, verifyNodeAndUpdateUI returns early, so a
     * second completion does not open another check dialog.
     */
    private AlertDialog mCheckDialog;

    public InstallationHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Both requests run concurrently and may finish in either order; whichever finishes second
     * triggers the decision. If either request fails, its field stays null and neither a dialog
     * nor a toast appears.
     */
    public void verifyInstallation() {
        findWearDevicesWithApp();
        findAllWearDevices();
    }

    private void findWearDevicesWithApp() {
        Logger.d(TAG, "findWearDevicesWithApp: ");

        // FILTER_ALL returns every node advertising the capability, not only the currently
        // reachable ones.
        Task<CapabilityInfo> capabilityInfoTask = Wearable.getCapabilityClient(mActivity).getCapability(
                AbstractMobileApplication.getInstance().getWearCapability(), CapabilityClient.FILTER_ALL);

        capabilityInfoTask.addOnCompleteListener(new OnCompleteListener<CapabilityInfo>() {
            @Override
            public void onComplete(Task<CapabilityInfo> task) {

                if (task.isSuccessful()) {
                    Logger.d(TAG, "Capability request succeeded.");
                    CapabilityInfo capabilityInfo = task.getResult();
                    // Stored even if the connected-nodes request is still pending;
                    // verifyNodeAndUpdateUI waits until both fields are set.
                    mWearNodesWithApp = capabilityInfo.getNodes();
                    if (mWearNodesWithApp != null)
                        for (Node node : mWearNodesWithApp)
                            Logger.d(TAG, "onComplete: mWearNodesWithApp " + node.getDisplayName());
                    verifyNodeAndUpdateUI();

                } else {
                    Logger.d(TAG, "Capability request failed to return any results.");
                }

            }
        });
    }

    private void findAllWearDevices() {
        Logger.d(TAG, "findAllWearDevices: ");
        Task<List<Node>> nodeListTask =
                Wearable.getNodeClient(mActivity).getConnectedNodes();

        nodeListTask.addOnCompleteListener(new OnCompleteListener<List<Node>>() {
            @Override
            public void onComplete(Task<List<Node>> task) {

                if (task.isSuccessful()) {
                    Logger.d(TAG, "ConnectedNodes request succeeded.");
                    List<Node> nodes = task.getResult();
                    mAllConnectedNodes = nodes;
                    if (mAllConnectedNodes != null) {

                        for (Node node : mAllConnectedNodes)
                            Logger.d(TAG, "onComplete: mAllConnectedNodes " + node.getDisplayName());
                    }
                    verifyNodeAndUpdateUI();
                } else {
                    Logger.d(TAG, "ConnectedNodes request failed to return any results.");
                }
            }
        });
    }

    private void verifyNodeAndUpdateUI() {
        Logger.d(TAG, "verifyNodeAndUpdateUI: ");
        if (mCheckDialog != null && mCheckDialog.isShowing())
            return;

        Resources resources = mActivity.getResources();
        TypedValue appName = new TypedValue();
        // Resolves the theme's appName attribute so the titles and messages can name the app
        // through appName.string as a format argument.
        mActivity.getTheme().resolveAttribute(R.attr.appName, appName, true);
        // Checks run in this order: wait if either result is missing, then no connected devices,
        // then the app on no node, then a per-node comparison. The no-devices case comes first
        // because an empty with-app set is expected when nothing is connected.
        if ((mWearNodesWithApp == null) || (mAllConnectedNodes == null)) {
            Logger.d(TAG, "verifyNodeAndUpdateUI: Waiting on Results for both connected nodes and nodes with app");
        } else if (mAllConnectedNodes.isEmpty()) {
            Logger.d(TAG, "verifyNodeAndUpdateUI: Connected nodes empty");
            // No connected devices
            if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                String message = resources.getString(R.string.check_no_devices);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(resources.getString(R.string.check_title, appName.string));
                builder.setMessage(message);
                mCheckDialog = builder.show();
            }
        } else if (mWearNodesWithApp.isEmpty()) {
            Logger.d(TAG, "verifyNodeAndUpdateUI: Nodes with app empty");
            // Installed on no devices

            if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                String message = resources.getString(R.string.check_missing_all, appName.string);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(resources.getString(R.string.check_title, appName.string));
                builder.setMessage(message);
                // The install button targets every connected node missing the app, and that list
                // is computed again at click time.
                builder.setPositiveButton(R.string.newversion_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openPlayStoreOnWearDevicesWithoutApp();
                    }
                });
                mCheckDialog = builder.show();
            }
        } else {
            // Installed on some devices
            ArrayList<Node> nodesWithoutApp = getNodesWithoutApp();
            if (!nodesWithoutApp.isEmpty()) {
                for (Node node : getNodesWithoutApp())
                    Logger.d(TAG, "verifyNodeAndUpdateUI: nodesWithoutApp " + node.getDisplayName());
                Iterator<Node> iterator = nodesWithoutApp.iterator();
                StringBuilder nodeNames = new StringBuilder();
                while (iterator.hasNext()) {
                    Node node = iterator.next();
                    // The separator goes before every name except the first, so the text never
                    // ends with a comma.
                    if (nodeNames.length() > 0) {
                        nodeNames.append(", ");
                    }
                    nodeNames.append(node.getDisplayName());
                }

                Logger.d(TAG, "verifyNodeAndUpdateUI: ask for install");
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    String message = resources
                            .getString(R.string.check_missing_some, appName.string, nodeNames.toString());
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(resources.getString(R.string.check_title, appName.string));
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.newversion_install, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openPlayStoreOnWearDevicesWithoutApp();
                        }
                    });
                    mCheckDialog = builder.show();
                }
            } else {
                // Every connected node has the app, so only a short toast is shown and
                // mCheckDialog is left unchanged.
                Logger.d(TAG, "verifyNodeAndUpdateUI: Installed on all devices");
                Toast.makeText(mActivity.getApplicationContext(), resources.getString(R.string.check_installed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the connected nodes that are absent from the capability set, in connected-list
     * order. Both fields must be non-null; this holds because the method is reached only after the
     * null check in verifyNodeAndUpdateUI.
     */
    private ArrayList<Node> getNodesWithoutApp() {
        // Nodes without app
        ArrayList<Node> nodesWithoutApp = new ArrayList<>();
        for (Node node : mAllConnectedNodes) {
            if (!mWearNodesWithApp.contains(node)) {
                // node does not have app

                nodesWithoutApp.add(node);
            }
        }
        return nodesWithoutApp;
    }

    /**
     * Recomputes the missing nodes, then asks the node client for each node's companion package.
     * It broadcasts a remote intent to that package, telling it to open the Play Store URI on the
     * node named by NODE_ID. Each node reports to mResultReceiver separately, so one click can
     * produce several toasts.
     */
    private void openPlayStoreOnWearDevicesWithoutApp() {
        Logger.d(TAG, "openPlayStoreOnWearDevicesWithoutApp: openPlayStoreOnWearDevicesWithoutApp()");
        ArrayList<Node> nodesWithoutApp = getNodesWithoutApp();
        if (!nodesWithoutApp.isEmpty()) {
            Logger.d(TAG, "openPlayStoreOnWearDevicesWithoutApp: Number of nodes without app: " + nodesWithoutApp.size());
            final NodeClient nodeClient = Wearable.getNodeClient(mActivity.getApplicationContext());

            // Create a new intent to open the play store
            final Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    // Create a market with a deep link for the id
                    .setData(Uri.parse(AbstractMobileApplication.getInstance().getPlayStoreUri()));

            // Iterate over the nodes
            for (final Node node : nodesWithoutApp) {
                Logger.d(TAG,
                        "openPlayStoreOnWearDevicesWithoutApp: Number of nodes without app: " + node.getDisplayName() + " " + node.getId());
                nodeClient.getCompanionPackageForNode(node.getId()).addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {

                        if (task.isSuccessful()) {
                            String packageName = task.getResult();

                            // A null or empty companion package falls back to a fixed default
                            // package name, so the broadcast always has a target.
                            if (packageName == null || packageName.length() == 0)
                                packageName = "com.google.android.wearable.app";
                            Logger.d(TAG, "CompanionPackage: " + packageName);
                            // Start the remote intent (execute action on remote device)
                            // We get the package from the companion app
                            mActivity.getApplicationContext().sendBroadcast(
                                    new Intent("com.google.android.wearable.intent.action.REMOTE_INTENT")
                                            .setPackage(packageName)
                                            .putExtra("com.google.android.wearable.intent.extra.INTENT", intent)
                                            .putExtra("com.google.android.wearable.intent.extra.NODE_ID", node.getId())
                                            .putExtra(
                                                    "com.google.android.wearable.intent.extra.RESULT_RECEIVER",
                                                    getResultReceiverForSending(mResultReceiver)));
                        } else {
                            Logger.d(TAG,
                                    "getCompanionPackageForNode failed to return any results.");

                            // Tell the result receiver we haven't been successful
                            mResultReceiver.send(1, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Created during construction, so new Handler() binds to the looper of the thread that builds
     * the helper, and results are delivered on that thread. Code 0 shows a success toast. Code 1
     * shows an error toast and, if the activity is still alive, a dialog telling the user to
     * install manually. Any other code throws IllegalStateException.
     */
    private final ResultReceiver mResultReceiver =
            new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {

                    // Check that a valid result has been sent
                    Logger.d(TAG, "onReceiveResult: onReceiveResult: " + resultCode);
                    switch (resultCode) {
                        case 0:
                            Toast.makeText(
                                    mActivity.getApplicationContext(),
                                    R.string.toastSendSuccess,
                                    Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case 1:
                            // Notify the user something has gone wrong and they need to open Play Store manually
                            Toast.makeText(
                                    mActivity.getApplicationContext(),
                                    R.string.toastSendError,
                                    Toast.LENGTH_SHORT)
                                    .show();
                            Logger.d(TAG, "onReceiveResult: failed");

                            if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                                TypedValue appName = new TypedValue();
                                mActivity.getTheme().resolveAttribute(R.attr.appName, appName, true);
                                Resources resources = mActivity.getResources();
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle(resources.getString(R.string.check_installfail_title));
                                builder.setMessage(resources.getString(R.string.check_installfail));
                                // Stored in mCheckDialog so the guard in verifyNodeAndUpdateUI
                                // also sees this failure dialog.
                                mCheckDialog = builder.show();
                            }
                            break;
                        default:
                            throw new IllegalStateException("Unexpected result " + resultCode);
                    }
                }
            };

    /**
     * Writes the receiver to a Parcel and reads it back through ResultReceiver.CREATOR, giving a
     * plain ResultReceiver that carries only the binder of the original. Results sent to this copy
     * from another process reach mResultReceiver's onReceiveResult. A null input returns null.
     */
    private static ResultReceiver getResultReceiverForSending(ResultReceiver receiver) {
        if (receiver == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what writeToParcel just wrote.
        parcel.setDataPosition(0);
        ResultReceiver resultReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
        // The copy no longer needs the parcel, so it goes back to the pool.
        parcel.recycle();
        return resultReceiver;
    }

}
