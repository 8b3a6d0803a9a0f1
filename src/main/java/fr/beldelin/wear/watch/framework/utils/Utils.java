/*
 * Holds stateless drawing and formatting helpers: a ring-segment painter, text width measurement,
 * time zone labels, pieces of the current date built with SimpleDateFormat, capitalisation, and
 * bitmap scaling that copies when the size is unchanged. Each date helper reads the clock itself.
 * Day and month names are in US English when international is set and in the device's default
 * locale otherwise.
 */
package fr.beldelin.wear.watch.framework.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Utils {

    private static final float CIRCLE_LIMIT = 359.9999F;

    /**
     * The int is printed as unsigned hex with at least six digits. So 0x00112233 gives #112233,
     * but an opaque 0xFF112233 keeps its alpha and gives #FF112233.
     */
    public static String colorToHexString(int color) {
        return String.format("#%06X", color);
    }

    /**
     * Fills a ring segment between two radii, with angles in degrees from the positive x axis that
     * turn clockwise on screen because y grows downward. The outline runs from the inner edge out
     * along the start angle, around the outer arc, back in along the end angle, and around the
     * inner arc in reverse, which encloses the fill.
     */
    public static void drawArcSegment(Canvas canvas, float centerX, float centerY, float innerRadius, float outerRadius, float startAngle, float sweepAngle, Paint paint) {
        // Sweeps are clamped just short of a full turn because arcTo takes the sweep mod 360, so a
        // sweep of exactly 360 would draw no arc.
        if (sweepAngle > CIRCLE_LIMIT) {
            sweepAngle = CIRCLE_LIMIT;
        }
        if (sweepAngle < -CIRCLE_LIMIT) {
            sweepAngle = -CIRCLE_LIMIT;
        }
        RectF outerRect = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        RectF innerRect = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
        Path path = new Path();
        double startRad = Math.toRadians(startAngle);
        path.moveTo((float) (centerX + innerRadius * Math.cos(startRad)), (float) (centerY + innerRadius * Math.sin(startRad)));
        path.lineTo((float) (centerX + outerRadius * Math.cos(startRad)), (float) (centerY + outerRadius * Math.sin(startRad)));
        path.arcTo(outerRect, startAngle, sweepAngle);
        double endRad = Math.toRadians(startAngle + sweepAngle);
        path.lineTo((float) (centerX + innerRadius * Math.cos(endRad)), (float) (centerY + innerRadius * Math.sin(endRad)));
        path.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle);
        canvas.drawPath(path, paint);
    }

    public static String displayTimeZone(TimeZone tz) {
        // Uses the raw offset, so daylight saving is not included. Hours truncate toward zero and
        // the leftover minutes are made positive. For -3:30, hours is -3 and minutes is |-210 -
        // -180| = 30, giving (GMT-3:30) followed by the zone id; positive hours get an explicit
        // plus sign.
        long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));
        if (hours > 0) {
            return String.format("(GMT+%d:%02d) %s", hours, minutes, tz.getID());
        }
        else {
            return String.format("(GMT%d:%02d) %s", hours, minutes, tz.getID());
        }
    }

    public static float getWidthFromString(String text, Paint paint) {
        // Sums the advance width of each character, so an empty string gives 0.
        int textLength = text.length();
        float[] widths = new float[textLength];
        paint.getTextWidths(text, widths);
        float textWidth = 0;
        for (int i = 0; i < textLength; i++) {
            textWidth += widths[i];
        }
        return textWidth;
    }

    public static String getFullWatchDate(boolean shortString, boolean dayFirst, boolean international) {
        return getFullWatchDate(shortString, dayFirst, international, false);
    }

    public static String getFullWatchDate(boolean shortString, boolean dayFirst, boolean international, boolean camelCase) {
        SimpleDateFormat formatDay;
        SimpleDateFormat formatMonth;

        if (international) {
            formatDay = new SimpleDateFormat(shortString ? "EEE" : "EEEE", Locale.US);
            formatMonth = new SimpleDateFormat(shortString ? "MMM" : "MMMM", Locale.US);
        } else {
            formatDay = new SimpleDateFormat(shortString ? "EEE" : "EEEE");
            formatMonth = new SimpleDateFormat(shortString ? "MMM" : "MMMM");
        }
        SimpleDateFormat formatDayOfMonth = new SimpleDateFormat("d");
        // One Date feeds all three parts so that the weekday, month and day of month agree.
        Date dateNow = new Date();

        String day = formatDay.format(dateNow);
        if (camelCase) {
            day = toCamelCase(day);
        }
        String month = formatMonth.format(dateNow);
        if (camelCase) {
            month = toCamelCase(month);
        }
        String dayOfMonth = formatDayOfMonth.format(dateNow);

        String date;
        // With dayFirst the result is weekday, day of month and month separated by spaces;
        // otherwise it is the weekday, a comma, then the month and the day of month.
        if (dayFirst) {
            date = day + " " + dayOfMonth + " " + month;
        } else {
            date = day + ", " + month + " " + dayOfMonth;
        }
        return date;
    }

    public static String getWatchDate(boolean shortString, boolean international) {
        return getWatchDate(shortString, international, false);
    }

    public static String getWatchDate(boolean shortString, boolean international, boolean camelCase) {
        SimpleDateFormat formatDay;

        if (international) {
            formatDay = new SimpleDateFormat(shortString ? "EEE" : "EEEE", Locale.US);
        } else {
            formatDay = new SimpleDateFormat(shortString ? "EEE" : "EEEE");
        }
        Date dateNow = new Date();
        String day = formatDay.format(dateNow);

        if (camelCase) {
            day = toCamelCase(day);
        }
        return day;
    }

    public static String getWatchMonth(boolean shortString, boolean dayFirst, boolean international) {
        return getWatchMonth(shortString, dayFirst, international, false);
    }

    public static String getWatchMonth(boolean shortString, boolean dayFirst, boolean international, boolean camelCase) {
        SimpleDateFormat formatMonth;

        if (international) {
            formatMonth = new SimpleDateFormat(shortString ? "MMM" : "MMMM", Locale.US);
        } else {
            formatMonth = new SimpleDateFormat(shortString ? "MMM" : "MMMM");
        }
        SimpleDateFormat formatDayOfMonth = new SimpleDateFormat("d");
        Date dateNow = new Date();

        String month = formatMonth.format(dateNow);
        if (camelCase) {
            month = toCamelCase(month);
        }
        String dayOfMonth = formatDayOfMonth.format(dateNow);

        String date;
        if (dayFirst) {
            date = dayOfMonth + " " + month;
        } else {
            date = month + " " + dayOfMonth;
        }
        return date;
    }

    public static String getWatchJustMonth(boolean shortString, boolean international, boolean camelCase) {
        SimpleDateFormat formatMonth;

        if (international) {
            formatMonth = new SimpleDateFormat(shortString ? "MMM" : "MMMM", Locale.US);
        } else {
            formatMonth = new SimpleDateFormat(shortString ? "MMM" : "MMMM");
        }
        Date dateNow = new Date();

        String month = formatMonth.format(dateNow);
        if (camelCase) {
            month = toCamelCase(month);
        }
        return month;
    }

    public static String getWatchJustDay() {
        return new SimpleDateFormat("d").format(new Date());
    }

    public static String toCamelCase(String input) {
        // Input must be non-empty because substring(0, 1) throws on an empty string. For example,
        // MONDAY becomes Monday and a single letter is just uppercased, using the default locale's
        // case rules.
        String title = input.substring(0, 1).toUpperCase();
        if (input.length() > 1) {
            title += input.substring(1).toLowerCase();
        }
        return title;
    }

    public static Bitmap createScaledBitmap(Bitmap src, float scale) {
        // At scale 1 this returns a copy with the same config and mutability instead of src.
        // Otherwise the sizes are truncated and scaling is filtered; for example, 100x50 at 0.75
        // becomes 75x37.
        if (scale == 1) {
            return src.copy(src.getConfig(), src.isMutable());
        } else {
            return Bitmap.createScaledBitmap(src, (int) (src.getWidth() * scale), (int) (src.getHeight() * scale), true);
        }
    }

    public static Bitmap createScaledBitmap(Bitmap src, int width, int height) {
        // An unchanged size also yields a copy, so callers get a separate bitmap in that case too.
        if (width == src.getWidth() && height == src.getHeight()) {
            return src.copy(src.getConfig(), src.isMutable());
        } else {
            return Bitmap.createScaledBitmap(src, width, height, true);
        }
    }
}
