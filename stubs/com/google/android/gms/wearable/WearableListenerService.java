// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.WearableListenerService):
// the app's service for data-layer events. WearableNetwork creates each subclass declared in the
// manifest's services and hands it what a peer sends (messages and data items), on the main thread.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the messages and data changes peers send while the app is not listening itself.
 */
public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    /** Gives the service its context, as the system does before onCreate. */
    void attach(Context context) {
        attachBaseContext(context);
    }
}
