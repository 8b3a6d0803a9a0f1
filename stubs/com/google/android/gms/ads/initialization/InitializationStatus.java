/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), initialization.InitializationStatus.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

/**
 * The adapters' states after initialization, by adapter class name.
 */
public class InitializationStatus {

    private final Map<String, AdapterStatus> mAdapterStatusMap;

    public InitializationStatus(Map<String, AdapterStatus> adapterStatusMap) {
        mAdapterStatusMap = adapterStatusMap;
    }

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return mAdapterStatusMap;
    }
}
