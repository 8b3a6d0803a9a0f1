// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.DataItemBuffer): the data
// items DataClient.getDataItems found, as a plain list.
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

/**
 * Data items read back from the network, iterable; release frees nothing in-process.
 */
public class DataItemBuffer implements Iterable<DataItem> {

    private final List<DataItem> mItems;

    DataItemBuffer(List<DataItem> items) {
        mItems = items;
    }

    public int getCount() {
        return mItems.size();
    }

    public DataItem get(int index) {
        return mItems.get(index);
    }

    @Override
    public Iterator<DataItem> iterator() {
        return mItems.iterator();
    }

    public void release() {
    }
}
