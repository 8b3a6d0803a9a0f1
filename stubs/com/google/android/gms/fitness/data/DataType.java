/*
 * Stand-in for Google Fit (play-services-fitness), data.DataType.
 */
package com.google.android.gms.fitness.data;

/**
 * A Fit data type: its name, its one field and the scope group ("activity", "location") whose
 * OAuth scopes give access to it.
 */
public final class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", "activity", Field.FIELD_STEPS);
    public static final DataType TYPE_DISTANCE_DELTA =
            new DataType("com.google.distance.delta", "location", Field.FIELD_DISTANCE);
    public static final DataType TYPE_CALORIES_EXPENDED =
            new DataType("com.google.calories.expended", "activity", Field.FIELD_CALORIES);

    private final String mName;
    private final String mScopeGroup;
    private final Field mField;

    private DataType(String name, String scopeGroup, Field field) {
        mName = name;
        mScopeGroup = scopeGroup;
        mField = field;
    }

    public String getName() {
        return mName;
    }

    public String getScopeGroup() {
        return mScopeGroup;
    }

    Field getField() {
        return mField;
    }
}
