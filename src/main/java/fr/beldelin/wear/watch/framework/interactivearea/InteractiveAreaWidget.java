package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;
import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.framework.utils.WidgetFormatter;

/**
 * Interactive area which display a widget
 */
public class InteractiveAreaWidget extends InteractiveArea {
    // Interface with the owner
    private final IInteractiveAreaUser mInteractiveAreaUser;

    // Widgets parameters
    protected BridgeData<?, ?> mBridge = null;

    // Display parameters
    protected int mFullWidgetPictureSize = 100;
    protected int mRangeComplicationSize = 50;

    // Digit display option
    protected boolean mShouldBlendIcon = true;                  // Do we want to blend (apply tint) the icon

    //
    // Data variables
    //

    // Ranged data, reset to 0 before each display (min == max means not ranged)
    protected float mMin;
    protected float mMax;
    protected float mVal;

    // Icon to display on screen function of data type
    protected Bitmap mDisplayedIcon = null;

    private final PathGiver mPathGiver;

    //
    // Display settings
    //

    // Normal display mode (round widget on background)
    private float mUniqueTextXOffset = 0.f;
    private float mUniqueTextYOffset = 10.f;                    // Unique Text position for one line
    private float mText1XOffset = 0.f;
    private float mText1YOffset = -10.f;                        // First Text position for two lines
    private float mText2XOffset = 0.f;
    private float mText2YOffset = 25.f;                         // Second Text position for two lines
    private float mIconOffsetX = 0.f;                              // Icon position
    private float mIconOffsetY = -20.f;
    // Text position when displayed next to the icon
    private float mTextIconOffsetX = 0.f;
    private float mTextIconOffsetY = 35.f;

    // Range line position
    protected float mRangeOffsetX = 0.f;
    protected float mRangeOffsetY = 20.f;

    // Behavior depending on display mode
    private boolean mNoSubText = false;                         // Flag for displaying only mText, never mSubText
    protected boolean mOneLineText = false;                     // Text and sub text on a single line
    protected boolean mAcceptRange = true;
    protected boolean mRangedLine = false;
    protected boolean mKeepComplicationIcon = false;

    /**
     * Construct the interactive widget
     */
    public InteractiveAreaWidget(Context context, IInteractiveAreaUser interactiveAreaUser, String confName, int type, PathGiver pathGiver) {
        super(context, confName);

        mPathGiver = pathGiver;
        mInteractiveAreaUser = interactiveAreaUser;

        // Type (so bridge)
        setType(type);
    }

    /**
     * Return data path for the widget type (could be empty if no data are coming)
     */
    public String getDataPath(boolean weatherEnabled) {
        switch (mType) {
            case BaseConfig.WIDGET_TYPE_WEATHER:
                if (weatherEnabled)
                    return mPathGiver.PATH_PHONE_WEATHER;
                return "";

            case BaseConfig.WIDGET_TYPE_MOBILE:
                return mPathGiver.PATH_PHONE_BATTERY;

            case BaseConfig.WIDGET_TYPE_RUNNER:
                return mPathGiver.PATH_PHONE_STEPS_COUNT;

            case BaseConfig.WIDGET_TYPE_CALORIES:
                return mPathGiver.PATH_PHONE_CALORIES;

            case BaseConfig.WIDGET_TYPE_DISTANCE:
                return mPathGiver.PATH_PHONE_DISTANCE;

            case BaseConfig.WIDGET_TYPE_GMAIL:
                return mPathGiver.PATH_PHONE_GMAIL;

            default:
                return "";
        }
    }

    /**
     * Return data in string format
     */
    public String getAsText(WidgetFormatter formatter) {
        return mBridge.getAsText(formatter.getFormatter(mType));
    }

    //
    // Widget Type
    //

    /**
     * Type constraints, unsupported types fall back to none (7)
     */
    private int applyTypeConstraint(int type) {
        // Type 8 cannot work on wear before Nougat
        if (AbstractApplication.getInstance().isWear() && type == BaseConfig.WIDGET_TYPE_COMPLICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return BaseConfig.WIDGET_TYPE_NONE;
        }
        // Types without a widget index cannot be set
        if (BaseConfig.getWidgetIndex(type) == 0) {
            return BaseConfig.WIDGET_TYPE_NONE;
        }
        return type;
    }

    /**
     * Widget type setter
     */
    @Override
    public void setType(int type) {
        int resultType = applyTypeConstraint(type);
        if (resultType == mType)
            return;

        super.setType(resultType);
        mBridge = mInteractiveAreaUser.getBridgeFromWidgetType(resultType);

        // Clear bridge icons
        freeIconForRenew();
    }

    /**
     * Get bridge
     */
    public BridgeData<?, ?> getBridgeData() {
        return mBridge;
    }

    /**
     * set sizes to display the widget correctly independently from screen resolution
     */
    public void setAreaParameters(float pX, float pY, float scale, float touchArea, float iconFactor, float fullWidgetPictureRadiusRatio, float rangeRadiusRatio) {
        super.setAreaParameters(pX, pY, scale, touchArea, iconFactor);

        mFullWidgetPictureSize = (int) (fullWidgetPictureRadiusRatio * scale);
        mRangeComplicationSize = (int) (rangeRadiusRatio * scale);
    }

    /**
     * Define Range widget as a line (instead of a circle arc by default)
     */
    public void setRangeAsLine() {
        mRangedLine = true;
    }

    /**
     * Display this area
     */
    public boolean display(Canvas canvas, WidgetFormatter formatter, boolean shouldBlendIcon, Paint textPaint, Paint iconPaint, Paint rangeBackgroundPaint, Paint rangeValuePaint) {
        return display(canvas, formatter, shouldBlendIcon, textPaint, null, iconPaint, rangeBackgroundPaint, rangeValuePaint, false);
    }

    public boolean display(Canvas canvas, WidgetFormatter formatter, boolean shouldBlendIcon, Paint textPaint, Paint subtextPaint, Paint iconPaint, Paint rangeBackgroundPaint, Paint rangeValuePaint) {
        return display(canvas, formatter, shouldBlendIcon, textPaint, subtextPaint, iconPaint, rangeBackgroundPaint, rangeValuePaint, false);
    }

    public boolean display(Canvas canvas, WidgetFormatter formatter, boolean shouldBlendIcon, Paint textPaint, Paint iconPaint, Paint rangeBackgroundPaint, Paint rangeValuePaint, boolean isComplication) {
        return display(canvas, formatter, shouldBlendIcon, textPaint, null, iconPaint, rangeBackgroundPaint, rangeValuePaint, isComplication);
    }

    public boolean display(Canvas canvas, WidgetFormatter formatter, boolean shouldBlendIcon, Paint textPaint, Paint subtextPaint, Paint iconPaint, Paint rangeBackgroundPaint, Paint rangeValuePaint, boolean isComplication) {
        if (mType == BaseConfig.WIDGET_TYPE_NONE)
            return false;

        // 1/ Prepare object to display
        //========================================================================================
        mShouldBlendIcon = true;

        mMax = mMin = mVal = 0.f;

        mDisplayedIcon = null;
        mText = "";
        mSubText = "";

        initVisualContent(formatter, shouldBlendIcon);

        // 2/ Display
        //========================================================================================
        if (mOneLineText) {
            if (mDisplayedIcon != null && !mDisplayedIcon.isRecycled()) {
                canvas.drawBitmap(mDisplayedIcon, mPosX - mDisplayedIcon.getWidth() / 2.f, mPosY - mDisplayedIcon.getHeight() / 2.f, !mShouldBlendIcon ? null : iconPaint);
            }
            if (!"".equals(mText)) {
                if ("".equals(mSubText) || mNoSubText) {
                    canvas.drawText(mText, mPosX + mTextIconOffsetX * mScale, mPosY + mTextIconOffsetY * mScale, textPaint);
                } else {
                    if (subtextPaint != null) {
                        if (textPaint.getTextAlign() == Paint.Align.LEFT) {
                            float textSize = Utils.getWidthFromString(mText, textPaint);
                            canvas.drawText(mText, mPosX + mTextIconOffsetX * mScale, mPosY + mTextIconOffsetY * mScale, textPaint);
                            canvas.drawText(" " + mSubText, mPosX + mTextIconOffsetX * mScale + textSize, mPosY + mTextIconOffsetY * mScale, subtextPaint);
                        } else if (textPaint.getTextAlign() == Paint.Align.RIGHT) {
                            float textSize = Utils.getWidthFromString(" " + mSubText, subtextPaint);
                            canvas.drawText(mText, mPosX + mTextIconOffsetX * mScale - textSize, mPosY + mTextIconOffsetY * mScale, textPaint);
                            canvas.drawText(" " + mSubText, mPosX + mTextIconOffsetX * mScale, mPosY + mTextIconOffsetY * mScale, subtextPaint);
                        } else {
                            float textSize1 = Utils.getWidthFromString(mText, textPaint);
                            float textSize2 = Utils.getWidthFromString(" " + mSubText, subtextPaint);
                            canvas.drawText(mText, mPosX + mTextIconOffsetX * mScale - textSize2 / 2.f, mPosY + mTextIconOffsetY * mScale, textPaint);
                            canvas.drawText(" " + mSubText, mPosX + mTextIconOffsetX * mScale + textSize1 / 2.f, mPosY + mTextIconOffsetY * mScale, subtextPaint);
                        }
                    } else {
                        canvas.drawText(mText + " " + mSubText, mPosX + mTextIconOffsetX * mScale, mPosY + mTextIconOffsetY * mScale, textPaint);
                    }
                }
            }
        } else {
            boolean isIconPresent = false;
            if (mDisplayedIcon != null && !mDisplayedIcon.isRecycled() && !isComplication) {
                isIconPresent = true;
                // Draw icon
                if ("".equals(mText))
                    canvas.drawBitmap(mDisplayedIcon, mPosX - mDisplayedIcon.getWidth() / 2.f, mPosY - mDisplayedIcon.getHeight() / 2.f, !mShouldBlendIcon ? null : iconPaint);
                else
                    canvas.drawBitmap(mDisplayedIcon, mPosX - mDisplayedIcon.getWidth() / 2.f + mIconOffsetX * mScale, mPosY - mDisplayedIcon.getHeight() / 2.f + mIconOffsetY * mScale, !mShouldBlendIcon ? null : iconPaint);
            }
            if (!"".equals(mText)) {
                if (isComplication || (isIconPresent && !mKeepComplicationIcon)) {
                    // Single line: Icon + Text
                    canvas.drawText(mText, mPosX + mTextIconOffsetX * mScale, mPosY + mTextIconOffsetY * mScale, textPaint);
                } else {
                    // Text at its own positions
                    if ("".equals(mSubText) || mNoSubText) {
                        // Unique text
                        canvas.drawText(mText, mPosX + mUniqueTextXOffset * mScale, mPosY + mUniqueTextYOffset * mScale, textPaint);
                    } else {
                        // Two lines with data
                        canvas.drawText(mText, mPosX + mText1XOffset * mScale, mPosY + mText1YOffset * mScale, textPaint);
                        canvas.drawText(mSubText, mPosX + mText2XOffset * mScale, mPosY + mText2YOffset * mScale, textPaint);
                    }
                }
            }
        }

        return displayRange(canvas, rangeBackgroundPaint, rangeValuePaint, isComplication);
    }

    /**
     * Display range, return true if it has been drawn
     */
    protected boolean displayRange(Canvas canvas, Paint backgroundPaint, Paint valuePaint, boolean isComplication) {
        if (mAcceptRange && !isComplication && mMax != mMin) {
            if (mRangedLine) {
                // Display the line range
                float x = mPosX + mRangeOffsetX * mScale - mRangeComplicationSize / 2.f;
                float y = mPosY + mRangeOffsetY * mScale;
                canvas.drawLine(x, y, x + mRangeComplicationSize, y, backgroundPaint);

                float clampedVal = Math.min(mVal, mMax);
                canvas.drawLine(x, y, x + (clampedVal - mMin) * mRangeComplicationSize / (mMax - mMin), y, valuePaint);
            } else {
                RectF rangeRect = new RectF(mPosX - mRangeComplicationSize, mPosY - mRangeComplicationSize, mPosX + mRangeComplicationSize, mPosY + mRangeComplicationSize);
                canvas.drawArc(rangeRect, -90.f, 360.f, false, backgroundPaint);

                float clampedVal = Math.min(mVal, mMax);
                canvas.drawArc(rangeRect, -90.f, (clampedVal - mMin) * 360.f / (mMax - mMin), false, valuePaint);
            }
            return true;
        }
        return false;
    }

    /**
     * Change y position of mText (and mSubText)
     */
    public void setTextDisplayOffset(float uniqueTextOffset, float textYOffset1, float textYOffset2) {
        mUniqueTextYOffset = uniqueTextOffset;
        mText1YOffset = textYOffset1;
        mText2YOffset = textYOffset2;
    }
    public void setTextDisplayOffset(float textXOffset1, float textYOffset1, float textXOffset2, float textYOffset2) {
        mText1XOffset = textXOffset1;
        mText1YOffset = textYOffset1;
        mText2XOffset = textXOffset2;
        mText2YOffset = textYOffset2;
    }
    /**
     * Define icons display position
     */
    public void setIconDisplayOffset(float iconXOffset, float iconYOffset, float textIconXOffset, float textIconYOffset) {
        mIconOffsetX = iconXOffset;
        mIconOffsetY = iconYOffset;

        mTextIconOffsetX = textIconXOffset;
        mTextIconOffsetY = textIconYOffset;
    }
    /**
     * Define unique text display position
     */
    public void setUniqueTextDisplayOffset(float uniqueTextXOffset, float uniqueTextYOffset) {
        mUniqueTextXOffset = uniqueTextXOffset;
        mUniqueTextYOffset = uniqueTextYOffset;
    }
    /**
     * Set range line display position
     */
    public void setRangeLineDisplayOffset(float rangeOffsetX, float rangeOffsetY) {
        mRangeOffsetX = rangeOffsetX;
        mRangeOffsetY = rangeOffsetY;
    }

    /**
     * Get content to display independently
     */
    protected void initVisualContent(WidgetFormatter formatter, boolean shouldBlendIcon) {
        // Don t display if asked
        if (mType == BaseConfig.WIDGET_TYPE_NONE) {
            mText = "";
            return;
        } else if (mType == BaseConfig.WIDGET_TYPE_WATCH || mType == BaseConfig.WIDGET_TYPE_MOBILE) {
            // Battery level is displayed as a range out of 100
            mVal = ((BridgeBattery) mBridge).get().intValue();
            mMax = 100.f;
        }

        // 1. Get data as display string
        mText = mBridge.getAsText(formatter.getFormatter(mType));

        // 2. Drop the cached icon if the bridge asks for a refresh
        if (mBridge.needIconRefresh()) {
            freeIconForRenew();
        }

        // 3. Load the icon if not cached
        if (mIcon == null) {
            mIcon = mBridge.getBitmap(mScale * mIconFactor);
        }
        mDisplayedIcon = mIcon;
    }

    /**
     * Is display disabled
     */
    public boolean isNone() {
        return mType == BaseConfig.WIDGET_TYPE_NONE;
    }

    /**
     * Disable sub text display
     */
    public void noSubTextDisplay() {
        mNoSubText = true;
    }

    /**
     * Is Max and Min defined
     */
    public boolean isRanged() {
        return mMax != mMin;
    }

    /**
     * Force text and sub text on a single line
     */
    public void oneLineTextDisplay() {
        mOneLineText = true;
    }
    /**
     * Disable range display
     */
    public void noRange() {
        mAcceptRange = false;
    }

    public void keepComplicationIcon() {
        mKeepComplicationIcon = true;
    }
}
