// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.CapabilityInfo): a
// capability name and the nodes of the in-process network that advertise it.
package com.google.android.gms.wearable;

import java.util.Set;

/**
 * A capability and the nodes that have it.
 */
public class CapabilityInfo {

    private final String mName;
    private final Set<Node> mNodes;

    CapabilityInfo(String name, Set<Node> nodes) {
        mName = name;
        mNodes = nodes;
    }

    public String getName() {
        return mName;
    }

    public Set<Node> getNodes() {
        return mNodes;
    }

    @Override
    public String toString() {
        return "CapabilityInfo{" + mName + ", nodes=" + mNodes + "}";
    }
}
