/*
 * Stand-in for Google Fit (play-services-fitness), HistoryClient. The Fit history is a store in
 * the app's SharedPreferences file "fitness_history" that a run or test fills with
 * recordDataPoint; a read needs the account to hold the type's read scope.
 */
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads the Fit history of the account.
 */
public class HistoryClient {

    private static final String PREFS = "fitness_history";

    private final Context mContext;
    private final GoogleSignInAccount mAccount;

    HistoryClient(Context context, GoogleSignInAccount account) {
        mContext = context;
        mAccount = account;
    }

    /** Host side: puts one data point of the type at that time into the history. */
    public static void recordDataPoint(Context context, DataType dataType, long timeMillis, float value) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String points = prefs.getString(dataType.getName(), "");
        prefs.edit().putString(dataType.getName(), points + timeMillis + "=" + value + "\n").commit();
    }

    /** The sum of today's points of the type (an empty set when there are none). */
    public Task<DataSet> readDailyTotal(DataType dataType) {
        if (mAccount == null || !mAccount.getGrantedScopes().contains(
                FitnessOptions.scopeOf(dataType, FitnessOptions.ACCESS_READ))) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED,
                    "The user must be signed in to make this API call.")));
        }
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        long end = midnight.getTimeInMillis();
        String points = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(dataType.getName(), "");
        boolean found = false;
        float total = 0;
        for (String point : points.split("\n")) {
            String[] timeValue = point.split("=");
            if (timeValue.length == 2 && Long.parseLong(timeValue[0]) >= start && Long.parseLong(timeValue[0]) < end) {
                total += Float.parseFloat(timeValue[1]);
                found = true;
            }
        }
        List<DataPoint> dataPoints = new ArrayList<>();
        if (found) {
            dataPoints.add(new DataPoint(dataType, total));
        }
        return Tasks.forResult(new DataSet(dataPoints));
    }
}
