// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.Node): a device of the
// in-process network (the local node or a peer a run or test added to WearableNetwork).
package com.google.android.gms.wearable;

/**
 * A node of the network: id, display name and whether it is nearby.
 */
public class Node {

    private final String mId;
    private final String mDisplayName;
    private final boolean mNearby;

    Node(String id, String displayName, boolean nearby) {
        mId = id;
        mDisplayName = displayName;
        mNearby = nearby;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean isNearby() {
        return mNearby;
    }

    @Override
    public String toString() {
        return "Node{" + mDisplayName + ", id=" + mId + ", isNearby=" + mNearby + "}";
    }
}
