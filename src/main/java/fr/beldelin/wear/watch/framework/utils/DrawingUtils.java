package fr.beldelin.wear.watch.framework.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Drawing helpers shared by the screens.
 */
public class DrawingUtils {

    /**
     * Converts a size in dp to pixels for the screen of the context.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
