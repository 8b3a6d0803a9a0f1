// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.MessageClient): records
// what is sent to each peer of the in-process WearableNetwork (a run or test reads it there) and
// registers listeners for what peers send, called on the main thread.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Messages between the local node and its peers.
 */
public class MessageClient {

    /**
     * Hears the messages peers send, on the main thread.
     */
    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    MessageClient() {
    }

    /** Completes with the request id, or fails as Play services does when the node is not connected. */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        int requestId = WearableNetwork.recordMessage(nodeId, path, data);
        if (requestId < 0) {
            return Tasks.forException(WearableNetwork.notConnected(nodeId));
        }
        return Tasks.forResult(requestId);
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        WearableNetwork.register(WearableNetwork.sMessageListeners, true, listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(WearableNetwork.register(WearableNetwork.sMessageListeners, false, listener));
    }
}
