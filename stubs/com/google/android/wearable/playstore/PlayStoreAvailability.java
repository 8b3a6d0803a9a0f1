package com.google.android.wearable.playstore;

import android.content.Context;

/**
 * Stand-in for the Wear OS library's {@code PlayStoreAvailability}: does the paired phone have the Play Store
 * (an Android phone) or not (an iPhone). That is the host's setting, the system property
 * {@value #HOST_PROPERTY} (one of the constants below); by default the phone has the Play Store.
 */
public final class PlayStoreAvailability {

    public static final int PLAY_STORE_ON_PHONE_ERROR_UNKNOWN = 0;
    public static final int PLAY_STORE_ON_PHONE_AVAILABLE = 1;
    public static final int PLAY_STORE_ON_PHONE_UNAVAILABLE = 2;

    /** Host side: the system property that gives the answer. */
    public static final String HOST_PROPERTY = "wear.host.playStoreOnPhone";

    private PlayStoreAvailability() {
    }

    public static int getPlayStoreAvailabilityOnPhone(Context context) {
        try {
            return Integer.parseInt(System.getProperty(HOST_PROPERTY, String.valueOf(PLAY_STORE_ON_PHONE_AVAILABLE)));
        } catch (NumberFormatException e) {
            return PLAY_STORE_ON_PHONE_ERROR_UNKNOWN;
        }
    }
}
