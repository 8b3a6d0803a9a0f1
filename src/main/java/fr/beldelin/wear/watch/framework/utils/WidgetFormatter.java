/*
 * Maps integer ids to format strings, where adding the same id again replaces the earlier string.
 * Unknown ids fall back to %s, which formats a single argument as its plain string.
 */
package fr.beldelin.wear.watch.framework.utils;

import android.util.SparseArray;

public class WidgetFormatter {

    private final SparseArray<String> mFormatters;

    public WidgetFormatter() {
        mFormatters = new SparseArray<>();
    }

    public void addFormatter(int id, String formatter) {
        mFormatters.put(id, formatter);
    }

    public String getFormatter(int id) {
        String formatter = mFormatters.get(id);
        if (formatter == null) {
            formatter = "%s";
        }
        return formatter;
    }
}
