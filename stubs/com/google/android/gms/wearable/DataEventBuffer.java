// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.DataEventBuffer): the
// data events handed to a listener, as a plain list.
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

/**
 * The data events of one change, iterable; release frees nothing in-process.
 */
public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> mEvents;

    DataEventBuffer(List<DataEvent> events) {
        mEvents = events;
    }

    public int getCount() {
        return mEvents.size();
    }

    public DataEvent get(int index) {
        return mEvents.get(index);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }

    public void release() {
    }
}
