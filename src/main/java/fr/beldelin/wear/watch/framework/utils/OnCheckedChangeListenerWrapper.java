/*
 * Passes checked-state changes to a wrapped listener only when the new state differs from the last
 * state seen, starting from the state given at construction.
 */
package fr.beldelin.wear.watch.framework.utils;

import android.widget.CompoundButton;

public class OnCheckedChangeListenerWrapper implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "OnCheckedChangeListener";

    private final CompoundButton.OnCheckedChangeListener listener;
    private boolean lastPosition;

    public OnCheckedChangeListenerWrapper(boolean lastPosition, CompoundButton.OnCheckedChangeListener listener) {
        this.lastPosition = lastPosition;
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.lastPosition == isChecked) {
            Logger.d(TAG, "onCheckedChanged: Ignoring onItemSelected for same position: " + isChecked);
        } else {
            Logger.d(TAG, "onCheckedChanged: Passing on onItemSelected for different position: " + isChecked);
            listener.onCheckedChanged(buttonView, isChecked);
        }
        // This runs on both branches, so a repeated state is dropped every time. For example, when
        // built with false, a call with true is passed on and a second call with true is ignored.
        this.lastPosition = isChecked;
    }
}
