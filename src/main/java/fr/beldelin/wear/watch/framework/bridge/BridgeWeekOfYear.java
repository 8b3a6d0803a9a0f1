package fr.beldelin.wear.watch.framework.bridge;

import java.util.Calendar;

/**
 * Specific class for displaying weeks of year calculated from date.
 *
 */
public class BridgeWeekOfYear extends BridgeData<Integer, String> {

    /**
     * Create a BridgeWeekOfYear with date value
     *
     * @param i date value
     */
    public BridgeWeekOfYear(Integer i, String s) {
        super(i, s);
    }

    /**
     * Return the number of weeks of year (use current date to compute weeks, not date data).
     */
    @Override
    public String getAsText(String format) {
        Calendar myCal = Calendar.getInstance();
        myCal.setTimeInMillis(System.currentTimeMillis());
        return "" + myCal.get(Calendar.WEEK_OF_YEAR);
    }
}
