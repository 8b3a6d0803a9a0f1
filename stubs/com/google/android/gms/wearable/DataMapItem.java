// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.DataMapItem): reads a
// DataItem's bytes back as a DataMap.
package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * A data item seen as a {@link DataMap}.
 */
public class DataMapItem {

    private final Uri mUri;
    private final DataMap mDataMap;

    private DataMapItem(Uri uri, DataMap dataMap) {
        mUri = uri;
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem.getUri(), DataMap.fromByteArray(dataItem.getData()));
    }

    public Uri getUri() {
        return mUri;
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
