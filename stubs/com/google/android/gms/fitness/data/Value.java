/*
 * Stand-in for Google Fit (play-services-fitness), data.Value.
 */
package com.google.android.gms.fitness.data;

/**
 * A field value, read in its field's format.
 */
public final class Value {

    private final int mFormat;
    private final float mValue;

    Value(int format, float value) {
        mFormat = format;
        mValue = value;
    }

    public int asInt() {
        if (mFormat != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        return Math.round(mValue);
    }

    public float asFloat() {
        if (mFormat != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not in float format");
        }
        return mValue;
    }
}
