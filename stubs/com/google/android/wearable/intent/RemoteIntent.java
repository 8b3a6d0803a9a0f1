package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Wear OS library's {@code RemoteIntent}: opens a web or store page on the paired phone. The phone is
 * the host's here: every intent sent is kept in {@link #getSentIntents()}; as on a watch, only a VIEW intent of the
 * BROWSABLE category with a data URI can be sent (RESULT_OK), any other fails (RESULT_FAILED).
 */
public final class RemoteIntent {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private static final List<Intent> sSentIntents = new ArrayList<>();

    private RemoteIntent() {
    }

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver) {
        boolean sendable = Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
                && intent.hasCategory(Intent.CATEGORY_BROWSABLE);
        if (sendable) {
            sSentIntents.add(intent);
        }
        if (resultReceiver != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> resultReceiver.send(sendable ? RESULT_OK : RESULT_FAILED, null));
        }
    }

    /** Host side: the intents that reached the phone, oldest first. */
    public static List<Intent> getSentIntents() {
        return Collections.unmodifiableList(sSentIntents);
    }
}
