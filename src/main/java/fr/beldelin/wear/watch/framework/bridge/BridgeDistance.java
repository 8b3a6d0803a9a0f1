package fr.beldelin.wear.watch.framework.bridge;

/**
 * Specific class for distance data that handle value (in meters) with unit.
 *
 */
public class BridgeDistance extends BridgeData<Integer, String> {

    /* distance units (metric, imperial) */
    private int mDistanceUnit = 0;

    /**
     * Create a BridgeDistance object with a distance in meters and its associated data.
     *
     * @param i distance in meters
     * @param s associated data
     */
    public BridgeDistance(Integer i, String s) {
        super(i, s);
    }

    /**
     * Return the distance as text (formatted and converted).
     *
     * @param format format (1 string)
     */
    @Override
    public String getAsText(String format) {
        if (isSynched()) {
            if (mValue == -1) {
                return "TAP ME";
            } else if (mDistanceUnit == 0) {
                return String.format(format, String.format("%.2f", convertMeterToKmeters(mValue)), "km");
            } else {
                return String.format(format, String.format("%.2f", convertMeterToMiles(mValue)), "mi");
            }
        } else {
            return "--";
        }
    }

    public void setUnit(int unit) {
        mDistanceUnit = unit;
    }

    private float convertMeterToKmeters(int m) {
        return m * 0.001f;
    }

    private float convertMeterToMiles(int m) {
        return m * 0.0006213712f;
    }
}
