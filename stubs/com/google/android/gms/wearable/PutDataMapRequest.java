// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.PutDataMapRequest): a path
// and a DataMap, turned into a PutDataRequest holding the map's bytes.
package com.google.android.gms.wearable;

/**
 * A request to store a {@link DataMap} at a path on the local node.
 */
public class PutDataMapRequest {

    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return PutDataRequest.create(mPath).setData(mDataMap.toByteArray());
    }

    /** Items are always stored and delivered at once in-process, so urgent changes nothing. */
    public PutDataMapRequest setUrgent() {
        return this;
    }
}
