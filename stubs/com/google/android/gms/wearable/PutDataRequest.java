// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.PutDataRequest): the path
// and bytes of an item DataClient.putDataItem stores on the local node.
package com.google.android.gms.wearable;

/**
 * A request to store bytes at a path on the local node.
 */
public class PutDataRequest {

    private final String mPath;
    private byte[] mData;

    private PutDataRequest(String path) {
        mPath = path;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }

    public PutDataRequest setData(byte[] data) {
        mData = data;
        return this;
    }

    /** Items are always stored and delivered at once in-process, so urgent changes nothing. */
    public PutDataRequest setUrgent() {
        return this;
    }
}
