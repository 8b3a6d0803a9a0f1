/*
 * Reads today's total distance from Google Fit and sends it to the watch under "/phonedistance".
 * updateNow runs execute on a new thread using the application context. execute starts a
 * GetFitDataTask, whose getResult queries the history client. The inherited onPostExecute then
 * sends the number, sends noperm, or sends nothing, depending on the result.
 */
package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DistanceSequence extends AbstractDataSequence {
    private static final String TAG = "DistanceSequence";

    /**
     * Uses the application context, so no activity is held by the sequence or its task.
     */
    public static void updateNow() {
        AbstractDataSequence distanceDataSequence = new DistanceSequence(AbstractApplication.getInstance().getApplicationContext());
        new UpdateNowThread(distanceDataSequence).start();
    }

    public DistanceSequence(Context ctx) {
        super(ctx, TAG);
    }

    @Override
    public void execute() {
        Logger.d(TAG, "");
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new GetFitDataTask(this, TAG).execute();
    }

    private static class GetFitDataTask extends AbstractFitDataTask {
        public GetFitDataTask(AbstractDataSequence sequence, String logTag) {
            super(sequence, logTag, "/phonedistance");
        }

        @Override
        protected int getResult(AbstractDataSequence sequence) {
            // The options ask for read access to distance deltas only, and the account is fetched
            // for these same options.
            FitnessOptions fitnessOptions = FitnessOptions.builder().addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ).build();
            GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(sequence.mContext, fitnessOptions);
            Task<DataSet> response = Fitness.getHistoryClient(sequence.mContext, account)
                                            .readDailyTotal(DataType.TYPE_DISTANCE_DELTA);
            float totalDistance = 0.0f;
            try {
                // Blocks the background thread for up to 30 seconds. A failed task gives NO_PERM,
                // so the watch gets noperm. Interruption or timeout gives ABORT, and nothing
                // reaches the watch.
                DataSet dataSet = Tasks.await(response, 30, TimeUnit.SECONDS);
                if ((dataSet != null) && !dataSet.isEmpty()) {
                    // Only the first data point of the daily total is read. A null or empty set
                    // leaves the distance at 0, and 0 is still sent.
                    totalDistance = dataSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE).asFloat();
                } else {
                    Logger.w(TAG, "There was a problem getting the distance.");
                }
            } catch (ExecutionException e) {
                Logger.w(TAG, e.getMessage());
                return NO_PERM;
            } catch (InterruptedException | TimeoutException e) {
                e.printStackTrace();
                return ABORT;
            }
            Logger.d(TAG, "distance = " + totalDistance);
            // Google Fit distance is in metres, and the cast truncates, so 5234.9 metres is sent
            // as 5234.
            return (int) totalDistance;
        }
    }
}
