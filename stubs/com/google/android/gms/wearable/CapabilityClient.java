// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.CapabilityClient): answers
// from the capabilities of the peers of the in-process WearableNetwork, and tells listeners on the main
// thread when a peer with the capability comes or goes.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Capabilities of the network's peers.
 */
public class CapabilityClient {

    /** Every peer known to the network. */
    public static final int FILTER_ALL = 0;
    /** Every peer reachable now: in-process, every peer is connected, so the same as FILTER_ALL. */
    public static final int FILTER_REACHABLE = 1;

    /**
     * Hears the changes of one capability, on the main thread.
     */
    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    CapabilityClient() {
    }

    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        return Tasks.forResult(WearableNetwork.getCapability(capability));
    }

    public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) {
        WearableNetwork.register(WearableNetwork.capabilityListeners(capability), true, listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnCapabilityChangedListener listener, String capability) {
        return Tasks.forResult(WearableNetwork.register(WearableNetwork.capabilityListeners(capability), false, listener));
    }
}
