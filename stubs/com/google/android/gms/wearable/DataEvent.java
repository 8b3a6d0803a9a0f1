// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.DataEvent): tells a
// listener that a data item of the in-process network changed.
package com.google.android.gms.wearable;

/**
 * A change of a data item.
 */
public class DataEvent {

    public static final int TYPE_CHANGED = 1;

    private final DataItem mDataItem;

    DataEvent(DataItem dataItem) {
        mDataItem = dataItem;
    }

    public int getType() {
        return TYPE_CHANGED;
    }

    public DataItem getDataItem() {
        return mDataItem;
    }
}
