/*
 * Forwards item selections to a wrapped listener only when the position differs from the last
 * position seen, starting from the position given at construction. Clearing the selection is
 * always forwarded and leaves the recorded position unchanged.
 */
package fr.beldelin.wear.watch.framework.utils;

import android.view.View;
import android.widget.AdapterView;

public class OnItemSelectedListenerWrapper implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "OnItemSelectedListenerW";

    private final AdapterView.OnItemSelectedListener listener;
    private int lastPosition;

    public OnItemSelectedListenerWrapper(int lastPosition, AdapterView.OnItemSelectedListener listener) {
        this.lastPosition = lastPosition;
        this.listener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (this.lastPosition == position) {
            Logger.d(TAG, "onItemSelected: Ignoring onItemSelected for same position: " + position);
        } else {
            Logger.d(TAG, "onItemSelected: Passing on onItemSelected for different position: " + position);
            listener.onItemSelected(parent, view, position, id);
        }
        // The position is recorded even when the call was ignored. For example, when built with 2,
        // selecting 2 is dropped, then selecting 4 is passed on and 4 becomes the new reference.
        this.lastPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        listener.onNothingSelected(parent);
    }
}
