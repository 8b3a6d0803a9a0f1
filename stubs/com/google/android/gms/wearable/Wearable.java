// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.Wearable): hands out the
// clients of the in-process data layer kept by WearableNetwork.
package com.google.android.gms.wearable;

import android.content.Context;

/**
 * Entry point of the data layer: every client works on the one in-process {@link WearableNetwork}.
 */
public class Wearable {

    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }
}
