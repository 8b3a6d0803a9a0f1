// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.DataClient): stores items
// on the local node of the in-process WearableNetwork, reads any node's items back by their
// wear://node/path Uri, and registers listeners that hear every change on the main thread.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/**
 * Data items of the network.
 */
public class DataClient {

    /**
     * Hears the changes of data items, on the main thread.
     */
    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    DataClient() {
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return Tasks.forResult(WearableNetwork.putItem(WearableNetwork.getLocalNode().getId(),
                request.getPath(), request.getData()));
    }

    /** The item at the Uri's node and path; with no node in the Uri, the first on any node; null if none. */
    public Task<DataItem> getDataItem(Uri uri) {
        List<DataItem> items = WearableNetwork.findItems(uri);
        return Tasks.forResult(items.isEmpty() ? null : items.get(0));
    }

    public Task<Void> addListener(OnDataChangedListener listener) {
        WearableNetwork.register(WearableNetwork.sDataListeners, true, listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        return Tasks.forResult(WearableNetwork.register(WearableNetwork.sDataListeners, false, listener));
    }
}
