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

    private final DataType mDataType;
    private final List<DataPoint> mDataPoints;

    public DataSet(DataType dataType, List<DataPoint> dataPoints) {
        mDataType = dataType;
        mDataPoints = Collections.unmodifiableList(dataPoints);
    }

    public DataType getDataType() {
        return mDataType;
    }

    public boolean isEmpty() {
        return mDataPoints.isEmpty();
    }

    public List<DataPoint> getDataPoints() {
        return mDataPoints;
    }
}
