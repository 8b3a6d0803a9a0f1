/*
 * Stand-in for Google Fit (play-services-fitness), data.DataSet.
 */
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

/**
 * Data points of one data type.
 */
public final class DataSet {

    private final List<DataPoint> mDataPoints;

    public DataSet(List<DataPoint> dataPoints) {
        mDataPoints = Collections.unmodifiableList(dataPoints);
    }

    public boolean isEmpty() {
        return mDataPoints.isEmpty();
    }

    public List<DataPoint> getDataPoints() {
        return mDataPoints;
    }
}
