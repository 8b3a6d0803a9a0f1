package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.R;
import fr.beldelin.wear.watch.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Specialization of InteractiveArea that serves for opening apps from the watchface.
 */
@SuppressWarnings("unused")
public class InteractiveAreaShortcut extends InteractiveArea {

    private static final HashMap<String, String> mSharedPrefAssociation = new HashMap<>();
    private static final ArrayList<String> mConfigKeys = new ArrayList<>();

    /**
     * When this shortcut is changed for an other application, the visual content must be recreated.
     */
    protected boolean needRefreshVisualContent = false;

    /**
     * Get the shared pref key associated to this shortcut.
     *
     * @param shortCutKey
     * @return the shared pref key, or an empty string if none.
     */
    public static String getSharedPrefByKey(String shortCutKey) {
        if (mSharedPrefAssociation.containsKey(shortCutKey))
            return mSharedPrefAssociation.get(shortCutKey);
        return "";
    }

    /**
     * @param key
     * @return true if the given key refers to a config key.
     */
    public static boolean isConfigKey(String key) {
        return mConfigKeys.contains(key);
    }

    /**
     * Create a touchable area without any information about the position.
     *
     * @param context
     * @param key           to identify the shortcut to use the rest of the api in the watchface lib host.
     * @param sharedPrefKey needed for associating the shortcut to the shared pref of the config.
     * @param type          the initial type of the shortcut.
     */
    public InteractiveAreaShortcut(Context context, String key, String sharedPrefKey, int type) {
        super(context, key);
        setType(type);
        mConfigKeys.add(key);
        mSharedPrefAssociation.put(key, sharedPrefKey);
    }

    /**
     * Set the type for display only. The type refers to the actual assigned app by the user.
     * The functionality is not dependent of this type.
     *
     * @param type
     */
    @Override
    public void setType(int type) {
        if (type == mType)
            return;
        super.setType(type);
        needRefreshVisualContent = true;
    }

    /**
     * Display the InteractiveArea.
     *
     * @param canvas      to draw.
     * @param globalPaint paint to use.
     */
    public void displayAsText(Canvas canvas, float posX, float posY, Paint globalPaint) {
        if (needRefreshVisualContent) {
            needRefreshVisualContent = false;
            initVisualContent();
        }
        canvas.drawText(mText, posX, posY, globalPaint);
    }

    /**
     * Display the InteractiveArea's text along a path.
     *
     * @param canvas      to draw.
     * @param path        path to follow.
     * @param hOffset     horizontal offset.
     * @param vOffset     vertical offset
     * @param globalPaint paint to use.
     */
    public void displayAsTextOnPath(Canvas canvas, Path path, float hOffset, float vOffset, Paint globalPaint) {
        if (needRefreshVisualContent) {
            needRefreshVisualContent = false;
            initVisualContent();
        }
        canvas.drawTextOnPath(mText, path, hOffset, vOffset, globalPaint);
    }

    /**
     * Display the InteractiveArea's text along a path.
     *
     * @param canvas      to draw.
     * @param path        path to follow.
     * @param hOffset     horizontal offset.
     * @param vOffset     vertical offset
     * @param globalPaint paint to use.
     * @param maxChar     text longer than this is cut and ended with a dot.
     */
    public void displayAsTextOnPath(Canvas canvas, Path path, float hOffset, float vOffset, Paint globalPaint, int maxChar) {
        if (needRefreshVisualContent) {
            needRefreshVisualContent = false;
            initVisualContent();
        }
        if (mText.length() > maxChar)
            canvas.drawTextOnPath(mText.substring(0, maxChar) + ".", path, hOffset, vOffset, globalPaint);
        else
            canvas.drawTextOnPath(mText, path, hOffset, vOffset, globalPaint);
    }

    /**
     * Display the InteractiveArea as an icon only.
     *
     * @param canvas      to draw.
     * @param globalPaint paint to use.
     */
    public void displayAsIcon(Canvas canvas, float posX, float posY, Paint globalPaint) {
        if (needRefreshVisualContent) {
            needRefreshVisualContent = false;
            initVisualContent();
        }
        if (mIcon != null)
            canvas.drawBitmap(mIcon, posX - mIcon.getWidth() / 2f, posY - mIcon.getHeight() / 2f, globalPaint);
    }

    /**
     * Replace the old icon with the given resource in parameter. Only for the shortcuts.
     *
     * @param resource
     */
    private void replaceIcon(int resource) {
        freeIconForRenew();
        mIcon = Utils.createScaledBitmap(((BitmapDrawable) mContext.getResources().getDrawable(resource)).getBitmap(), mIconFactor);
    }

    /**
     * Update the visual content depending current type
     */
    protected void initVisualContent() {
        // Label for each shortcut type
        switch (mType) {
            case BaseConfig.SHORTCUT_FLASHLIGHT:
                mText = "FLASH";
                replaceIcon(R.drawable.shortcut_0);
                break;
            case BaseConfig.SHORTCUT_SETTINGS:
                mText = "SETTINGS";
                replaceIcon(R.drawable.shortcut_1);
                break;
            case BaseConfig.SHORTCUT_TRANSLATE:
                mText = "TRANSLATE";
                replaceIcon(R.drawable.shortcut_2);
                break;
            case BaseConfig.SHORTCUT_DESKCLOCK:
                mText = "ALARM";
                replaceIcon(R.drawable.shortcut_3);
                break;
            case BaseConfig.SHORTCUT_TIMER:
                mText = "TIMER";
                replaceIcon(R.drawable.shortcut_4);
                break;
            case BaseConfig.SHORTCUT_MAPS:
                mText = "G.MAPS";
                replaceIcon(R.drawable.shortcut_5);
                break;
            case BaseConfig.SHORTCUT_AGENDA:
                mText = "CALENDAR";
                replaceIcon(R.drawable.shortcut_6);
                break;
            case BaseConfig.SHORTCUT_GPLAY:
                mText = "G.PLAY";
                replaceIcon(R.drawable.shortcut_7);
                break;
            case BaseConfig.SHORTCUT_STOPWATCH:
                mText = "STOPWATCH";
                replaceIcon(R.drawable.shortcut_8);
                break;
            case BaseConfig.SHORTCUT_FINDMYPHONE:
                mText = "FIND.PHONE";
                replaceIcon(R.drawable.shortcut_9);
                break;
            case BaseConfig.SHORTCUT_CUSTOM:
                mText = "CUSTOM";
                mIcon = null;
                break;
            default:
                mText = "";
                mIcon = null;
                break;
        }
    }

}
