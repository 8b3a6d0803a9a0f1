// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.MessageEvent): a message
// of the in-process network (path, bytes, request id).
package com.google.android.gms.wearable;

/**
 * A message sent from one node to another.
 */
public class MessageEvent {

    private final int mRequestId;
    private final String mPath;
    private final byte[] mData;

    MessageEvent(int requestId, String path, byte[] data) {
        mRequestId = requestId;
        mPath = path;
        mData = data;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
