/*
 * Runs a subclass's getResult in the background and forwards the outcome to the watch under the
 * feature path plus the endpoint given at construction. ABORT sends nothing, and NO_PERM sends the
 * text noperm. Any other value is sent as a 4-byte big-endian int; for example, 1234 becomes the
 * bytes 00 00 04 D2.
 */
package fr.beldelin.wear.watch.frameworkmobile.data;

import android.os.AsyncTask;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;

import java.nio.ByteBuffer;

abstract class AbstractFitDataTask extends AsyncTask<Void, Void, Integer> {
    /**
     * The sentinels are matched by value in onPostExecute, so a real reading equal to either one
     * would be handled as that case.
     */
    protected static final Integer NO_PERM = -999;
    protected static final Integer ABORT = -9999;
    private final String mLogTag;
    private final String mEndPoint;
    private final AbstractDataSequence mSequence;

    public AbstractFitDataTask(AbstractDataSequence sequence, String logTag, String endPoint) {
        mLogTag = logTag;
        mEndPoint = endPoint;
        mSequence = sequence;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return getResult(mSequence);
    }

    @Override
    protected void onPostExecute(Integer inpResult) {
        super.onPostExecute(inpResult);
        Logger.d(mLogTag, "onPostExecute: result = " + inpResult);
        // The comparison uses the unboxed int values, so it does not depend on Integer identity.
        if (inpResult.intValue() == ABORT.intValue()) {
            Logger.d(mLogTag, "onPostExecute: abort");
        } else if (inpResult.intValue() == NO_PERM.intValue()) {
            mSequence.send(AbstractApplication.getInstance().getFeaturePath() + mEndPoint, "noperm".getBytes());
        } else {
            mSequence.send(AbstractApplication.getInstance().getFeaturePath() + mEndPoint, ByteBuffer.allocate(4).putInt(inpResult).array());
        }
    }

    protected abstract int getResult(AbstractDataSequence sequence);
}
