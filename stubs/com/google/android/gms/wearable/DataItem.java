// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.DataItem): an item stored
// by WearableNetwork under its wear://node/path Uri, with its bytes.
package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * A stored data item: its {@code wear://node/path} Uri and its bytes.
 */
public class DataItem {

    private final Uri mUri;
    private final byte[] mData;

    DataItem(Uri uri, byte[] data) {
        mUri = uri;
        mData = data;
    }

    public Uri getUri() {
        return mUri;
    }

    public byte[] getData() {
        return mData;
    }
}
