/*
 * Stand-in for Google Fit (play-services-fitness), data.DataPoint.
 */
package com.google.android.gms.fitness.data;

/**
 * One value of a data type's field.
 */
public final class DataPoint {

    private final DataType mDataType;
    private final Value mValue;

    public DataPoint(DataType dataType, float value) {
        mDataType = dataType;
        mValue = new Value(dataType.getField().getFormat(), value);
    }

    /** The value of the field, which must be the data type's. */
    public Value getValue(Field field) {
        if (field != mDataType.getField()) {
            throw new IllegalArgumentException(field.getName() + " not a field of " + mDataType.getName());
        }
        return mValue;
    }
}
