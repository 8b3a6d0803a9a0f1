package fr.beldelin.wear.watch.frameworkwear.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.concurrent.Callable;

/**
 * Reads and writes the watch face's config, a DataItem at the feature path on the local node.
 */
public final class WatchFaceUtil {

    private static final String TAG = "WatchFaceUtil";

    /**
     * Receives the config read by {@link #fetchConfigDataMap}.
     */
    public interface FetchConfigDataMapCallback {
        /**
         * @param config the config, empty when there is none yet
         */
        void onConfigDataMapFetched(DataMap config);
    }

    private WatchFaceUtil() {
    }

    /**
     * Reads the config item at the path on the local node and hands it to the callback (on the main thread).
     */
    public static void fetchConfigDataMap(final Context context, final String path,
                                          final FetchConfigDataMapCallback callback) {
        Wearable.getNodeClient(context).getLocalNode().addOnCompleteListener(nodeTask -> {
            Uri uri = new Uri.Builder().scheme("wear").path(path)
                    .authority(nodeTask.getResult().getId()).build();
            Wearable.getDataClient(context).getDataItem(uri).addOnCompleteListener(itemTask -> {
                DataItem item = itemTask.isSuccessful() ? itemTask.getResult() : null;
                callback.onConfigDataMapFetched(item != null
                        ? DataMapItem.fromDataItem(item).getDataMap() : new DataMap());
            });
        });
    }

    /**
     * Puts the given keys over the config item at the path on the local node and writes it back,
     * then calls the callback, if any.
     */
    public static void overwriteKeysInConfigDataMap(final Context context, final String path,
                                                    final DataMap configKeysToOverwrite,
                                                    final Callable<Void> callback) {
        fetchConfigDataMap(context, path, currentConfig -> {
            DataMap overwrittenConfig = new DataMap();
            overwrittenConfig.putAll(currentConfig);
            overwrittenConfig.putAll(configKeysToOverwrite);
            putConfigDataItem(context, path, overwrittenConfig, callback);
        });
    }

    /**
     * Replaces the config item at the path with the given config, then calls the callback, if any.
     */
    public static void putConfigDataItem(final Context context, final String path, final DataMap newConfig,
                                         final Callable<Void> callback) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
        putDataMapRequest.getDataMap().putAll(newConfig);
        Wearable.getDataClient(context).putDataItem(putDataMapRequest.asPutDataRequest().setUrgent())
                .addOnCompleteListener(task -> {
                    Logger.d(TAG, "putConfigDataItem: " + path + " written: " + task.isSuccessful());
                    if (callback != null) {
                        try {
                            callback.call();
                        } catch (Exception e) {
                            Logger.e(TAG, "putConfigDataItem: callback failed", e);
                        }
                    }
                });
    }
}
