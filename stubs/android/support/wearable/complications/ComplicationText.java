package android.support.wearable.complications;

import android.content.Context;

/**
 * Stand-in for the Wear OS support library's {@code ComplicationText}: a text of complication data. Only plain texts
 * here (no time-dependent ones), so the text is the same at any time.
 */
public class ComplicationText {

    private final CharSequence mText;

    private ComplicationText(CharSequence text) {
        mText = text;
    }

    public static ComplicationText plainText(CharSequence text) {
        return new ComplicationText(text);
    }

    public CharSequence getText(Context context, long dateTimeMillis) {
        return mText;
    }

    @Override
    public String toString() {
        return String.valueOf(mText);
    }
}
