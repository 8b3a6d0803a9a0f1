// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.NodeClient): the local node
// and the connected peers of the in-process WearableNetwork (none to ask on a phone without Wear OS).
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/**
 * Nodes of the network.
 */
public class NodeClient {

    NodeClient() {
    }

    public Task<List<Node>> getConnectedNodes() {
        if (WearableNetwork.isWearOsMissing()) {
            return Tasks.forException(WearableNetwork.apiUnavailable());
        }
        return Tasks.forResult(WearableNetwork.getConnectedNodes());
    }

    public Task<Node> getLocalNode() {
        return Tasks.forResult(WearableNetwork.getLocalNode());
    }

    /** The companion package a run or test set for the peer (null if none); fails for an unknown node. */
    public Task<String> getCompanionPackageForNode(String nodeId) {
        if (!WearableNetwork.isConnected(nodeId)) {
            return Tasks.forException(WearableNetwork.notConnected(nodeId));
        }
        return Tasks.forResult(WearableNetwork.getCompanionPackage(nodeId));
    }
}
