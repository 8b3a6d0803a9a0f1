// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.DataEventBuffer): the
// data events handed to a listener, as a plain list.
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

/**
 * The data events of one change, iterable.
 */
public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> mEvents;

    DataEventBuffer(List<DataEvent> events) {
        mEvents = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }
}
