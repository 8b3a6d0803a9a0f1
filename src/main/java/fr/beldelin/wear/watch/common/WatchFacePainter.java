/*
 * Paints a digital watch face: hour and minute digits, an optional second-time-zone line, the
 * date, a row of second dots, three complication slots, four corner shortcuts written along arcs,
 * a locker and two battery readouts. The constructor builds every paint and interactive area.
 * changeSurface and setRound then place the areas and scale the bitmaps for the current surface,
 * and both must have run before drawNow. drawNow reuses a full-screen background cached per mode
 * by generateBackground and draws the changing elements over it each frame. updateUiForKey and
 * updateForAmbientMode restyle the shared paints in place, so their changes show on the next
 * frame.
 */
package fr.beldelin.wear.watch.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaLocker;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.Utils;

import java.util.Calendar;
import java.util.TimeZone;

public class WatchFacePainter extends AbstractWatchFacePainter
{
    private static final String TAG = "WatchFacePainter";

    // Indices for complications
    public static final int LEFT_DIAL_COMPLICATION = 0;
    public static final int CENTER_DIAL_COMPLICATION = 1;
    public static final int RIGHT_DIAL_COMPLICATION = 2;

    // Sizes for widgets
    public static final float WIDGET_FULL_PICTURE_SIZE = 46.0f;
    /**
     * These sizes and TOUCH_AREA_SIZE go unscaled into setAreaParameters, with mScale passed as
     * its own argument, while the positions passed next to them are already multiplied by mScale.
     */
    public static final float WIDGET_RANGE_COMPLICATION_SIZE = 90.0f;
    public static final int TOUCH_AREA_SIZE = 40;
    /**
     * Last scaling argument for the battery, shortcut and complication areas; the locker passes
     * 0.8 instead.
     */
    public static final float ICON_FACTOR =  0.5f;

    // Bitmaps
    private Bitmap mBgStack1Bitmap;
    /**
     * Each ScaledBitmap is a drawable resized by mScale, and the two small device icons by a
     * further 0.7. They are rebuilt whenever changeSurface or setRound runs.
     */
    private Bitmap mBgStack1ScaledBitmap;
    private Bitmap mBattWOverlayScaledBitmap;
    private Bitmap mBattMOverlayScaledBitmap;
    private Bitmap mBgAmbScaledBitmap;
    private Bitmap mBg2ScaledBitmap;
    private Bitmap mBgScaledBitmap;
    private Bitmap mWatchSmallScaledBitmap;
    private Bitmap mPhoneSmallScaledBitmap;
    /**
     * Index into the bg_arrays resource. A change through BACKGROUND_IDX sets mNeedRecycleBg so
     * that generateBackground reloads mBgScaledBitmap.
     */
    private int mBgIdx = 1;
    /**
     * When true, generateBackground skips the background picture, and the fill from
     * mBackgroundPaint in mBgPlainColor shows instead.
     */
    private boolean mBgIsPlainColor = false;
    private int mBgPlainColor = Color.BLACK;
    private boolean mNeedRecycleBg = false;

    // Colors
    private int mElementsColor;
    private int mInteractiveColor;
    /**
     * Multiplied into the centre stack picture through the LightingColorFilter of
     * mBackgroundDigitalPaint. White leaves the picture untinted.
     */
    private int mInteractiveBlendBgColor;
    private int mDigitalTextColor;
    private int mWidgetTextColor;

    // Objects and paints
    private Paint mTickColoredBattBigPaint;
    private Paint mTickUnColoredBattBigPaint;
    private Typeface mRegularTypeface;
    private Typeface mBoldTypeface;
    private Typeface mBlackTypeface;
    private Paint mBackgroundPaint;
    private Paint mBlenderBgPaint;
    private Paint mBackgroundDigitalPaint;
    private Paint mWidgetTextPaint;
    private Paint mWidgetSubTextPaint;
    private Paint mTextBatteryPaint;
    private Paint mDigitalHourPaint;
    private Paint mDigitalMinutesPaint;
    private Paint mDigitalSecondsPaint;
    private Paint mDigitalTwelveTipsPaint;
    private Paint mWidgetPicPaint;
    private Paint mBattPicPaint;
    private Paint mDatePaint;
    private Paint mDatePaint2;
    private Paint mTzPaint;
    private Paint mTitlePaint;
    private Paint mSecondTitlePaint;
    private Paint mShortcutPaint;
    private Paint mSecondPaint;
    private Paint mSecondSubPaint;

    /**
     * Public so code outside this class can reach them. They are created in the constructor and
     * positioned in changeSurface (batteries, complications, locker) and setRound (shortcuts).
     */
    public InteractiveAreaWidget mWBatteryWatch;
    public InteractiveAreaWidget mWBatteryMobile;
    public InteractiveAreaWidget mWidgetLeft;
    public InteractiveAreaWidget mWidgetCenter;
    public InteractiveAreaWidget mWidgetRight;
    public InteractiveAreaShortcut mShortcutTLeft;
    public InteractiveAreaShortcut mShortcutTRight;
    public InteractiveAreaShortcut mShortcutBLeft;
    public InteractiveAreaShortcut mShortcutBRight;
    public InteractiveAreaLocker mLocker;

    /**
     * Protected factory that a subclass may override to build complication areas differently. The
     * constructor calls it for the three dial slots.
     */
    protected InteractiveAreaWidget newComplication(IInteractiveAreaUser user, String key, int type, int id, PathGiver pathGiver)
    {
        return new InteractiveAreaWidget(mContext, user, key, type, pathGiver);
    }

    /**
     * Used for the two battery areas. The constructor casts their bridge data to BridgeBattery, so
     * an override must keep that type.
     */
    protected InteractiveAreaWidget newWidget(IInteractiveAreaUser user, String key, int type, PathGiver pathGiver)
    {
        return new InteractiveAreaWidget(mContext, user, key, type, pathGiver);
    }

    /**
     * storageKey is passed to InteractiveAreaShortcut unchanged, beside the key that
     * updateUiForKey matches.
     */
    protected InteractiveAreaShortcut newShortcut(String key, String storageKey, int type)
    {
        return new InteractiveAreaShortcut(mContext, key, storageKey, type);
    }

    /**
     * Builds the paints and areas, but no scaled bitmaps or text sizes: those depend on the
     * surface size, which arrives later through changeSurface.
     */
    public WatchFacePainter(Context context, IInteractiveAreaUser user, PathGiver pathGiver, BridgeConfig config, boolean isWidget)
    {
        // Call the framework initialization
        super(context, config, isWidget);
        mNeedPreviewOverlay = true;

        // Setup the widget formatter
        mWidgetFormatter.addFormatter(BaseConfig.WIDGET_TYPE_MOBILE,"%s");
        mWidgetFormatter.addFormatter(BaseConfig.WIDGET_TYPE_WATCH,"%s");
        // The weather format takes two strings and joins them around a degree sign. The distance
        // format joins its two strings with nothing between them.
        mWidgetFormatter.addFormatter(BaseConfig.WIDGET_TYPE_WEATHER,"%s°%s");
        mWidgetFormatter.addFormatter(BaseConfig.WIDGET_TYPE_DISTANCE, "%s%s");

        // Load some resources
        Resources resources = mContext.getResources();
        Drawable bgStack1 = resources.getDrawable(R.drawable.bgstack1);
        // Kept unscaled so that changeSurface can rescale from the full-size picture for any
        // surface size.
        mBgStack1Bitmap = ((BitmapDrawable) bgStack1).getBitmap();
        // Every ambient colour set below comes from this white, except in ambient-full mode 2,
        // which keeps the normal colours.
        mAmbientColor = Color.WHITE;
        mElementsColor = resources.getColor(R.color.amber100_color_needle);
        mInteractiveColor = resources.getColor(R.color.red400_color_widgets_border);
        // Starts from the same resource as the interactive colour; BG_BLEND_COLOR changes it
        // separately later.
        mInteractiveBlendBgColor = resources.getColor(R.color.red400_color_widgets_border);
        mDigitalTextColor = resources.getColor(R.color.white);
        mWidgetTextColor = resources.getColor(R.color.white);

        // Create objects used for the measurement and styling
        mTickColoredBattBigPaint = new Paint();
        // Stroke widths for this paint and for the copies made from it are set in changeSurface,
        // as 6 units times mScale.
        mTickColoredBattBigPaint.setAntiAlias(true);
        mTickColoredBattBigPaint.setStyle(Paint.Style.STROKE);
        mTickColoredBattBigPaint.setColor(mWidgetTextColor);

        mTickUnColoredBattBigPaint = new Paint(mTickColoredBattBigPaint);
        // The AND keeps the RGB bits and masks the alpha byte with 0x88. Opaque white 0xFFFFFFFF
        // becomes 0x88FFFFFF, about half opaque. This is the lighter of the two tick paints handed
        // to each complication's display call.
        mTickUnColoredBattBigPaint.setColor(mWidgetTextColor & 0x88ffffff);

        mRegularTypeface = Typeface.createFromAsset(resources.getAssets(), "Roboto-Regular.ttf");
        // Typefaces are loaded from assets once. The ambient code swaps between them instead of
        // reloading.
        mBoldTypeface = Typeface.createFromAsset(resources.getAssets(), "Roboto-Bold.ttf");
        mBlackTypeface = Typeface.createFromAsset(resources.getAssets(), "Roboto-Black.ttf");

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);

        mBlenderBgPaint = new Paint();
        mBlenderBgPaint.setFilterBitmap(true);

        mBackgroundDigitalPaint = new Paint();
        mBackgroundDigitalPaint.setFilterBitmap(true);
        // Initial tint for the stack picture; setBgBlenderColor replaces it when BG_BLEND_COLOR
        // changes.
        mBackgroundDigitalPaint.setColorFilter(new LightingColorFilter(mInteractiveBlendBgColor, 0));

        mWidgetTextPaint = new Paint();
        mWidgetTextPaint.setStyle(Paint.Style.FILL);
        mWidgetTextPaint.setColor(mWidgetTextColor);
        mWidgetTextPaint.setAntiAlias(true);
        mWidgetTextPaint.setTypeface(mBoldTypeface);
        mWidgetTextPaint.setTextAlign(Paint.Align.LEFT);

        // Copies every setting of the widget text paint. Only its text size differs, set in
        // changeSurface.
        mWidgetSubTextPaint = new Paint(mWidgetTextPaint);

        // Right-aligned, so battery text ends at x 262, just left of the device icons at x 292.
        mTextBatteryPaint = new Paint();
        mTextBatteryPaint.setStyle(Paint.Style.FILL);
        mTextBatteryPaint.setColor(mDigitalTextColor);
        mTextBatteryPaint.setAntiAlias(true);
        mTextBatteryPaint.setTextAlign(Paint.Align.RIGHT);
        mTextBatteryPaint.setTypeface(mBoldTypeface);

        mDigitalHourPaint = new Paint();
        mDigitalHourPaint.setStyle(Paint.Style.FILL);
        mDigitalHourPaint.setColor(mDigitalTextColor);
        mDigitalHourPaint.setAntiAlias(true);
        mDigitalHourPaint.setTextAlign(Paint.Align.LEFT);
        mDigitalHourPaint.setTypeface(mBlackTypeface);

        // The minutes paint is copied before the hour paint switches to right alignment, so the
        // minutes stay left-aligned. drawNow ends the hour at x 268 and starts the minutes at x
        // 334, which leaves a gap between them.
        mDigitalMinutesPaint = new Paint(mDigitalHourPaint);
        mDigitalHourPaint.setTextAlign(Paint.Align.RIGHT);
        mDigitalMinutesPaint.setTypeface(mBlackTypeface);

        // Copied after the hour paint became right-aligned, which is why alignment is set back to
        // LEFT.
        mDigitalSecondsPaint = new Paint(mDigitalHourPaint);
        mDigitalSecondsPaint.setColor(mInteractiveColor);
        mDigitalSecondsPaint.setTextAlign(Paint.Align.LEFT);
        mDigitalSecondsPaint.setTypeface(mRegularTypeface);

        mDigitalTwelveTipsPaint = new Paint(mDigitalHourPaint);
        mDigitalTwelveTipsPaint.setColor(mElementsColor);
        mDigitalTwelveTipsPaint.setTextAlign(Paint.Align.LEFT);
        mDigitalTwelveTipsPaint.setTypeface(mRegularTypeface);

        // LightingColorFilter(mul, 0) multiplies each channel by mul's channel over 255. A white
        // icon therefore takes exactly the widget colour, and a white mul leaves pixels unchanged.
        LightingColorFilter lcf = new LightingColorFilter(mWidgetTextColor, 0);
        mWidgetPicPaint = new Paint();
        mWidgetPicPaint.setFilterBitmap(true);
        mWidgetPicPaint.setColorFilter(lcf);

        lcf = new LightingColorFilter(mDigitalTextColor, 0);
        mBattPicPaint = new Paint();
        mBattPicPaint.setFilterBitmap(true);
        mBattPicPaint.setColorFilter(lcf);

        // Right-aligned: the weekday ends at x 262. The bold copy below puts the day of month in
        // the interactive colour.
        mDatePaint = new Paint();
        mDatePaint.setStyle(Paint.Style.FILL);
        mDatePaint.setColor(mElementsColor);
        mDatePaint.setAntiAlias(true);
        mDatePaint.setTextAlign(Paint.Align.RIGHT);
        mDatePaint.setTypeface(mRegularTypeface);

        mDatePaint2 = new Paint(mDatePaint);
        mDatePaint2.setTypeface(mBoldTypeface);
        mDatePaint2.setColor(mInteractiveColor);

        // Centred, because drawNow draws the second-zone line at the horizontal middle of the
        // screen.
        mTzPaint = new Paint(mDatePaint);
        mTzPaint.setTextAlign(Paint.Align.CENTER);
        mTzPaint.setTypeface(mBoldTypeface);

        mTitlePaint = new Paint();
        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setColor(Color.GRAY);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setTypeface(mBoldTypeface);

        // Both copies share the title style but get their own text sizes in changeSurface. The
        // shortcut paint also changes colour with the ambient mode.
        mSecondTitlePaint = new Paint(mTitlePaint);
        mShortcutPaint = new Paint(mTitlePaint);

        mSecondPaint = new Paint();
        mSecondPaint.setColor(mDigitalTextColor);
        mSecondPaint.setAntiAlias(true);
        mSecondPaint.setStyle(Paint.Style.FILL);

        mSecondSubPaint = new Paint(mSecondPaint);
        // Same alpha masking as the tick paint, with 0x44: opaque colours drop to about a quarter
        // opacity for the ten faint dots drawn into the background.
        mSecondSubPaint.setColor(mDigitalTextColor & 0x44ffffff);

        // Create all interactive areas
        mWBatteryWatch = newWidget(user, "BATT_WATCH", BaseConfig.WIDGET_TYPE_WATCH, pathGiver);
        // Each battery area's bridge data gets its own bitmap array. drawNow later takes the
        // matching gauge picture from it with getBitmapBattery.
        BridgeBattery bridgeData = (BridgeBattery) mWBatteryWatch.getBridgeData();
        bridgeData.setBitmapArray(resources.obtainTypedArray(R.array.battw_arrays));
        mWBatteryMobile = newWidget(user, "BATT_MOBILE", BaseConfig.WIDGET_TYPE_MOBILE, pathGiver);
        bridgeData = (BridgeBattery) mWBatteryMobile.getBridgeData();
        bridgeData.setBitmapArray(resources.obtainTypedArray(R.array.battm_arrays));

        mWidgetLeft = newComplication(user, "WIDGET_LEFT", BaseConfig.WIDGET_TYPE_WEATHER, LEFT_DIAL_COMPLICATION, pathGiver);
        // When the painter runs as a widget, the centre slot starts empty. updateUiForKey also
        // ignores slot keys in that case.
        int centerType = mIsWidget ? BaseConfig.WIDGET_TYPE_NONE : BaseConfig.WIDGET_TYPE_WATER;
        mWidgetCenter = newComplication(user, "WIDGET_CENTER", centerType, CENTER_DIAL_COMPLICATION, pathGiver);
        mWidgetRight = newComplication(user, "WIDGET_RIGHT", BaseConfig.WIDGET_TYPE_WEEK_OF_YEAR, RIGHT_DIAL_COMPLICATION, pathGiver);

        mShortcutTLeft = newShortcut("SHORTCUT_TLEFT", "CUSTOM_SHORTCUT_VALUE0", BaseConfig.SHORTCUT_FLASHLIGHT);
        // Default action of each corner shortcut. Each type can later be replaced through its
        // SHORTCUT_* key.
        mShortcutTRight = newShortcut("SHORTCUT_TRIGHT", "CUSTOM_SHORTCUT_VALUE1", BaseConfig.SHORTCUT_TIMER);
        mShortcutBLeft = newShortcut("SHORTCUT_BLEFT", "CUSTOM_SHORTCUT_VALUE2", BaseConfig.SHORTCUT_DESKCLOCK);
        mShortcutBRight = newShortcut("SHORTCUT_BRIGHT", "CUSTOM_SHORTCUT_VALUE3", BaseConfig.SHORTCUT_STOPWATCH);

        mLocker = new InteractiveAreaLocker(mContext, "KEY_LOCKER");
    }

    /**
     * For a 400-pixel-wide surface this returns 400 / 600 ≈ 0.667. Positions in this class, such
     * as 300 for the locker and titles, read as points on a face 600 units wide.
     */
    protected float getScale()
    {
        return mWidth / 600.f;
    }

    /**
     * Recomputes every value that depends on size: area positions, scaled bitmaps, stroke widths
     * and text sizes. It reads mWidth and mScale, so both must already hold the new surface size.
     */
    public void changeSurface()
    {
        // Load some resources
        Resources resources = mContext.getResources();

        // Compute locker position
        mLocker.setAreaParameters(300.f * mScale, 320.f * mScale, mScale, TOUCH_AREA_SIZE, 0.8f);

        // Compute battery areas position
        mWBatteryMobile.setAreaParameters(292.f * mScale, 420.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        // The locker sits at (300, 320) with an icon factor of 0.8. The mobile and watch batteries
        // share x 292 at y 420 and 498, near the icons drawNow places at y 430 and 488.
        mWBatteryWatch.setAreaParameters(292.f * mScale, 498.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);

        // Setup the complication display
        mWidgetLeft.setAreaParameters(308.f * mScale, 95.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        // The three complications share x 308 and stand 58 units apart: y 95, 153 and 211.
        mWidgetCenter.setAreaParameters( 308.f * mScale, 153.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        mWidgetRight.setAreaParameters( 308.f * mScale, 211.f * mScale, mScale,TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);

        // All three slots use the same display settings: range shown as a line offset by (75, 24),
        // single-line text, icon kept. Each touch rectangle is 80 wide at x 348, right of the
        // drawn position. The touch y is 85 for the left slot and 221 for the right, 10 units off
        // their display y; the centre slot matches at 153.
        mWidgetLeft.setIconDisplayOffset(0, 0.0f, 30, 17.0f);
        mWidgetLeft.setRangeAsLine();
        mWidgetLeft.setRangeLineDisplayOffset(75.0f, 24.0f);
        mWidgetLeft.setCustomTouchSize(80.0f, TOUCH_AREA_SIZE);
        mWidgetLeft.setCustomTouchPosition(348.0f * mScale, 85.0f * mScale);
        mWidgetLeft.oneLineTextDisplay();
        mWidgetLeft.keepComplicationIcon();

        mWidgetCenter.setIconDisplayOffset( 0, 0.0f, 30, 17.0f);
        mWidgetCenter.setRangeAsLine();
        mWidgetCenter.setRangeLineDisplayOffset(75.0f, 24.0f);
        mWidgetCenter.setCustomTouchSize(80.0f, TOUCH_AREA_SIZE);
        mWidgetCenter.setCustomTouchPosition(348.0f * mScale, 153.0f * mScale);
        mWidgetCenter.oneLineTextDisplay();
        mWidgetCenter.keepComplicationIcon();

        mWidgetRight.setIconDisplayOffset(0, 0.0f, 30, 17.0f);
        mWidgetRight.setRangeAsLine();
        mWidgetRight.setRangeLineDisplayOffset(75.0f, 24.0f);
        mWidgetRight.setCustomTouchSize(80.0f, TOUCH_AREA_SIZE);
        mWidgetRight.setCustomTouchPosition(348.0f * mScale, 221.0f * mScale);
        mWidgetRight.oneLineTextDisplay();
        mWidgetRight.keepComplicationIcon();

        // Setup paints and load some specific bitmaps
        mBgStack1ScaledBitmap = Bitmap.createScaledBitmap(mBgStack1Bitmap, (int) (mBgStack1Bitmap.getWidth() * mScale), (int) (mBgStack1Bitmap.getHeight() * mScale), true);

        // The stack picture is scaled by mScale alone. The watch and phone icons are also scaled
        // by 0.7: a 60-pixel icon at scale 0.667 becomes (int)(60 × 0.667 × 0.7) = 28 pixels.
        Drawable battW = resources.getDrawable(R.drawable.watch);
        Drawable battM = resources.getDrawable(R.drawable.phone);

        Bitmap bitmapW = ((BitmapDrawable) battW).getBitmap();
        mWatchSmallScaledBitmap = Bitmap.createScaledBitmap(bitmapW, (int) (bitmapW.getWidth() * mScale * 0.7f), (int) (bitmapW.getHeight() * mScale * 0.7f), true);
        Bitmap bitmapM = ((BitmapDrawable) battM).getBitmap();
        mPhoneSmallScaledBitmap = Bitmap.createScaledBitmap(bitmapM, (int) (bitmapM.getWidth() * mScale * 0.7f), (int) (bitmapM.getHeight() * mScale * 0.7f), true);

        // The TypedArray is recycled once the chosen drawable has been fetched. generateBackground
        // repeats this load after a BACKGROUND_IDX change.
        TypedArray ar = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
        BitmapDrawable bgD = (BitmapDrawable) ar.getDrawable(mBgIdx);
        ar.recycle();
        Bitmap bg = bgD.getBitmap();
        mBgScaledBitmap = Bitmap.createScaledBitmap(bg, (int) (bg.getWidth() *  mScale), (int) (bg.getHeight() * mScale), true);

        // Six design units at the current scale, so ticks and dots keep their proportion on any
        // surface.
        mTickColoredBattBigPaint.setStrokeWidth(6.f * mScale);
        mTickUnColoredBattBigPaint.setStrokeWidth(6.f * mScale);
        mSecondPaint.setStrokeWidth(6.f * mScale);
        mSecondSubPaint.setStrokeWidth(6.f * mScale);

        // Compute ratio to correctly display the text with a proper font size for all screen resolution / size
        float ratio = mWidth/320.f;
        // Text sizes scale against a 320-pixel reference width, separate from mScale. A 400-pixel
        // surface gives a ratio of 1.25, so a 20-pixel dimension becomes 25 pixels.
        Logger.d(TAG, "changeSurface: ratio = " + ratio);
        mDigitalSecondsPaint.setTextSize(ratio * resources.getDimension(R.dimen.mDigitalSecondsPaint));
        mDigitalTwelveTipsPaint.setTextSize(ratio * resources.getDimension(R.dimen.mDigitalTwelveTipsPaint));
        mTextBatteryPaint.setTextSize(ratio * resources.getDimension(R.dimen.mTextBatteryPaint));
        mDigitalMinutesPaint.setTextSize(ratio * resources.getDimension(R.dimen.mDigitalMinutesPaint));
        // This is the size without a second time zone. The TIMEZONE key in updateUiForKey switches
        // hours and minutes between this size and the WithTz dimension.
        mDigitalHourPaint.setTextSize(ratio * resources.getDimension(R.dimen.mDigitalHourPaint));
        mDatePaint.setTextSize(ratio * resources.getDimension(R.dimen.mDatePaint));
        mDatePaint2.setTextSize(ratio * resources.getDimension(R.dimen.mDatePaint2));
        mTzPaint.setTextSize(ratio * resources.getDimension(R.dimen.mTzPaint));
        mWidgetTextPaint.setTextSize(ratio * resources.getDimension(R.dimen.mWidgetTextPaint));
        mWidgetSubTextPaint.setTextSize(ratio * resources.getDimension(R.dimen.mWidgetSubTextPaint));
        mTitlePaint.setTextSize(ratio * resources.getDimension(R.dimen.mTitlePaint));
        mSecondTitlePaint.setTextSize(ratio * resources.getDimension(R.dimen.mSecondTitlePaint));
        mShortcutPaint.setTextSize(ratio * resources.getDimension(R.dimen.mShortcutPaint));
    }


    /**
     * A filter that multiplies by white changes no pixel, so white removes the filter instead of
     * building one. mBackgroundDigitalPaint is read only by generateBackground, so the new tint
     * appears once the cached background is rebuilt.
     */
    private void setBgBlenderColor()
    {
        if (mInteractiveBlendBgColor == Color.WHITE)
            mBackgroundDigitalPaint.setColorFilter(null);
        else
        {
            LightingColorFilter lcf = new LightingColorFilter(mInteractiveBlendBgColor, 0);
            mBackgroundDigitalPaint.setColorFilter(lcf);
        }
    }

    /**
     * Colours the day-of-month and seconds paints. Like the other setters below, it chooses by
     * isInAmbientMode() and treats ambient-full mode 2 as interactive. A colour stored while in
     * plain ambient reaches the paint when updateForAmbientMode(false) runs this setter again.
     */
    private void setBgColor()
    {
        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2)
        {
            mDatePaint2.setColor(mInteractiveColor);
            mDigitalSecondsPaint.setColor(mInteractiveColor);
        }
        else
        {
            mDatePaint2.setColor(mAmbientColor);
            mDigitalSecondsPaint.setColor(mAmbientColor);
        }
    }

    /**
     * The faint dot paint is rebuilt from the same colour with the 0x44 alpha mask, so it keeps
     * following the digit colour.
     */
    private void setDigitalTextColor()
    {
        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2)
        {
            mSecondPaint.setColor(mDigitalTextColor);
            mSecondSubPaint.setColor(mDigitalTextColor & 0x44ffffff);
            mDigitalMinutesPaint.setColor(mDigitalTextColor);
            mDigitalHourPaint.setColor(mDigitalTextColor);
            mTzPaint.setColor(mDigitalTextColor);
        }
        else
        {
            mSecondPaint.setColor(mAmbientColor);
            mSecondSubPaint.setColor(mAmbientColor & 0x44ffffff);
            mDigitalMinutesPaint.setColor(mAmbientColor);
            mDigitalHourPaint.setColor(mAmbientColor);
            mTzPaint.setColor(mAmbientColor);
        }
    }

    /**
     * Both picture paints share one new filter object per call. Tick, text and battery paints
     * follow the widget colour, or the ambient colour in plain ambient mode.
     */
    private void setWidgetsColor()
    {
        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2)
        {
            LightingColorFilter lcf = new LightingColorFilter(mWidgetTextColor, 0);
            mWidgetPicPaint.setColorFilter(lcf);
            mWidgetTextPaint.setColor(mWidgetTextColor);
            mWidgetSubTextPaint.setColor(mWidgetTextColor);
            mTickColoredBattBigPaint.setColor(mWidgetTextColor);
            mTickUnColoredBattBigPaint.setColor(mWidgetTextColor & 0x88ffffff);
            mBattPicPaint.setColorFilter(lcf);
            mTextBatteryPaint.setColor(mWidgetTextColor);
        }
        else
        {
            LightingColorFilter lcf = new LightingColorFilter(mAmbientColor, 0);
            mWidgetTextPaint.setColor(mAmbientColor);
            mWidgetSubTextPaint.setColor(mAmbientColor);
            mWidgetPicPaint.setColorFilter(lcf);
            mTickColoredBattBigPaint.setColor(mAmbientColor);
            mTickUnColoredBattBigPaint.setColor(mAmbientColor & 0x88ffffff);
            mBattPicPaint.setColorFilter(lcf);
            mTextBatteryPaint.setColor(mAmbientColor);
        }
    }

    private void setElementsColor()
    {
        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2)
        {
            mDatePaint.setColor(mElementsColor);
            mDigitalTwelveTipsPaint.setColor(mElementsColor);
        }
        else
        {
            mDatePaint.setColor(mAmbientColor);
            mDigitalTwelveTipsPaint.setColor(mAmbientColor);
        }
    }

    /**
     * mBackgroundPaint is only read in generateBackground, so the cached backgrounds show the
     * colour that was in place when they were built.
     */
    private void setBgPlainColor()
    {
        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2)
            mBackgroundPaint.setColor(mBgPlainColor);
        else
            mBackgroundPaint.setColor(Color.BLACK);
    }

    /**
     * Handles this face's own keys and returns true for each one it claims. Other keys go to the
     * superclass, whose result is returned. Colour keys compare with the current value and skip
     * paint updates when the same colour arrives again.
     */
    public boolean updateUiForKey(IInteractiveAreaUser user, String key, int value)
    {
        if (key.equals("BACKGROUND_SW"))
        {
            // Only value 1 selects the plain colour; any other value selects the picture.
            mBgIsPlainColor = value == 1;
            return true;
        }

        if (key.equals("BACKGROUND_COL"))
        {
            if (value !=  mBgPlainColor)
            {
                Logger.d(TAG, "updateUiForKey: mBgPlainColor value=" + value);
                mBgPlainColor = value;
                setBgPlainColor();
            }
            return true;
        }

        if (key.equals("BACKGROUND_IDX"))
        {
            // mNeedRecycleBg is consumed in generateBackground, which frees the old scaled picture
            // and loads the new index.
            if (mBgIdx != value)
            {
                mBgIdx = value;
                mNeedRecycleBg = true;
                Logger.d(TAG, "updateUiForKey: Update Bg");
            }
            return true;
        }

        if (key.equals("BG_COLOR"))
        {
            if (value != mInteractiveColor)
            {
                Logger.d(TAG, "updateUiForKey: mInteractiveColor value=" + value);
                mInteractiveColor = value;
                setBgColor();
            }
            return true;
        }

        if (key.equals("DIGIT_TEXT_COLOR"))
        {
            if (value != mDigitalTextColor)
            {
                Logger.d(TAG, "updateUiForKey: mDigitalTextColor value=" + value);
                mDigitalTextColor = value;
                setDigitalTextColor();
            }
            return true;
        }

        if (key.equals("WIDGETS_COLOR"))
        {
            if (value != mWidgetTextColor)
            {
                Logger.d(TAG, "updateUiForKey: mWidgetTextColor value=" + value);
                mWidgetTextColor = value;
                setWidgetsColor();
            }
            return true;
        }

        if (key.equals("ELEMENTS_COLOR"))
        {
            if (value != mElementsColor)
            {
                Logger.d(TAG, "updateUiForKey: mElementsColor value=" + value);
                mElementsColor = value;
                setElementsColor();
            }
            return true;
        }

        if (key.equals("BG_BLEND_COLOR"))
        {
            if (value != mInteractiveBlendBgColor)
            {
                Logger.d(TAG, "updateUiForKey: mInteractiveBlendBgColor value=" + value);
                mInteractiveBlendBgColor = value;
                setBgBlenderColor();
            }
            return true;
        }

        if (key.equals("SHORTCUT_TLEFT"))
        {
            mShortcutTLeft.setType(value);
            // Changing a shortcut type asks the user object to recompute the face style.
            user.computeWatchFaceStyle();
            return true;
        }

        if (key.equals("SHORTCUT_TRIGHT"))
        {
            mShortcutTRight.setType(value);
            user.computeWatchFaceStyle();
            return true;
        }

        if (key.equals("SHORTCUT_BRIGHT"))
        {
            mShortcutBRight.setType(value);
            user.computeWatchFaceStyle();
            return true;
        }

        if (key.equals("SHORTCUT_BLEFT"))
        {
            mShortcutBLeft.setType(value);
            user.computeWatchFaceStyle();
            return true;
        }

        // Value 0 means no second time zone. This branch does not return, so the key also reaches
        // super.updateUiForKey below.
        if (key.equals("TIMEZONE"))
        {
            Resources resources = mContext.getResources();
            float ratio = mWidth/320.f;

            if (value == 0) // None
            {
                float size = ratio * resources.getDimension(R.dimen.mDigitalHourPaint);
                mDigitalHourPaint.setTextSize(size);
                mDigitalMinutesPaint.setTextSize(size);
            }
            else
            {
                float sizeWithTz = ratio * resources.getDimension(R.dimen.mDigitalHourPaintWithTz);
                mDigitalHourPaint.setTextSize(sizeWithTz);
                mDigitalMinutesPaint.setTextSize(sizeWithTz);
            }
        }
        else if (!mIsWidget)
        {
            // Slot keys are matched only when not running as a widget. In widget mode they fall
            // through to the superclass.
            if (key.equals("WIDGET_LEFT"))
            {
                mWidgetLeft.setType(value);
                return true;
            }

            if (key.equals("WIDGET_CENTER"))
            {
                mWidgetCenter.setType(value);
                return true;
            }

            if (key.equals("WIDGET_RIGHT"))
            {
                mWidgetRight.setType(value);
                return true;
            }
        }

        return super.updateUiForKey(user, key, value);
    }

    /**
     * Both branches call the same colour setters, and those decide from isInAmbientMode(), not
     * from isAmbient. isInAmbientMode() must therefore already report the new mode when this runs.
     */
    public void updateForAmbientMode(boolean isAmbient)
    {
        // Change colors, disable anti aliasing in low bit mode and use a lighter font for burn in protection
        if (isAmbient)
        {
            setElementsColor();
            setDigitalTextColor();
            setWidgetsColor();
            setBgColor();
            setBgPlainColor();
            // The shortcut paint takes the ambient colour whatever the ambient-full mode, and goes
            // back to gray on exit.
            mShortcutPaint.setColor(mAmbientColor);

            if (mLowBitAmbient)
            {
                mTickColoredBattBigPaint.setAntiAlias(false);
                mTickUnColoredBattBigPaint.setAntiAlias(false);
                mBackgroundPaint.setAntiAlias(false);
                mWidgetTextPaint.setAntiAlias(false);
                mWidgetSubTextPaint.setAntiAlias(false);
                mWidgetPicPaint.setAntiAlias(false);
                mTextBatteryPaint.setAntiAlias(false);
                mDigitalHourPaint.setAntiAlias(false);
                mDigitalMinutesPaint.setAntiAlias(false);
                mDigitalSecondsPaint.setAntiAlias(false);
                mDigitalTwelveTipsPaint.setAntiAlias(false);
                mDatePaint.setAntiAlias(false);
                mDatePaint2.setAntiAlias(false);
                mTitlePaint.setAntiAlias(false);
                mSecondTitlePaint.setAntiAlias(false);
                mShortcutPaint.setAntiAlias(false);
                mSecondPaint.setAntiAlias(false);
                mSecondSubPaint.setAntiAlias(false);
            }
            if (mBurnIn)
            {
                // The Black and Bold typefaces are set back in the branch below when ambient ends.
                mDigitalHourPaint.setTypeface(mRegularTypeface);
                mDigitalMinutesPaint.setTypeface(mRegularTypeface);
                mDatePaint2.setTypeface(mRegularTypeface);
            }
        }
        else
        {
            // Restore colors
            setElementsColor();
            setDigitalTextColor();
            setWidgetsColor();
            setBgColor();
            setBgPlainColor();
            mShortcutPaint.setColor(Color.GRAY);

            // Restore antialiasing
            mTickColoredBattBigPaint.setAntiAlias(true);
            mTickUnColoredBattBigPaint.setAntiAlias(true);
            mBackgroundPaint.setAntiAlias(true);
            mWidgetTextPaint.setAntiAlias(true);
            mWidgetSubTextPaint.setAntiAlias(true);
            mWidgetPicPaint.setAntiAlias(true);
            mDigitalSecondsPaint.setAntiAlias(true);
            mDigitalTwelveTipsPaint.setAntiAlias(true);
            mTextBatteryPaint.setAntiAlias(true);
            mDigitalHourPaint.setAntiAlias(true);
            mDigitalMinutesPaint.setAntiAlias(true);
            mDatePaint.setAntiAlias(true);
            mDatePaint2.setAntiAlias(true);
            mTzPaint.setAntiAlias(true);
            mTitlePaint.setAntiAlias(true);
            mSecondTitlePaint.setAntiAlias(true);
            mShortcutPaint.setAntiAlias(true);
            mSecondPaint.setAntiAlias(true);
            mSecondSubPaint.setAntiAlias(true);
            mDigitalHourPaint.setTypeface(mBlackTypeface);
            mDigitalMinutesPaint.setTypeface(mBlackTypeface);
            mDatePaint2.setTypeface(mBoldTypeface);
        }
    }

    /**
     * Places the four corner shortcuts and loads the overlays that depend on shape. Round faces
     * inset shortcuts 110 units from each corner, square ones 79, mirrored through mWidth and
     * mHeight. At scale 0.667 on a 400 × 400 surface, the round top-right shortcut sits at (400 −
     * 73.3, 73.3). Uses mScale, so the scale must already be set.
     */
    public void setRound(boolean round)
    {
        super.setRound(round);

        // Extract needed bitmap and compute the representation relative to screen size
        Drawable bgOverlay, bgAmb, battM, battW;
        if (round)
        {
            mShortcutTLeft.setAreaParameters(110.f * mScale, 110.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutTRight.setAreaParameters(mWidth - 110.f * mScale, 110.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBLeft.setAreaParameters(110.f * mScale, mHeight - 110.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBRight.setAreaParameters(mWidth - 110.f * mScale, mHeight - 110.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        }
        else
        {
            mShortcutTLeft.setAreaParameters(79.f * mScale, 79.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutTRight.setAreaParameters(mWidth - 79.f * mScale, 79.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBLeft.setAreaParameters(79.f * mScale, mHeight - 79.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBRight.setAreaParameters(mWidth - 79.f * mScale, mHeight - 79.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        }

        Resources resources = mContext.getResources();

        // Only the overlay drawable differs between shapes; the ambient and battery backgrounds
        // are the same in both. This choice reads mIsRound, while the shortcut placement above
        // reads the parameter.
        if (mIsRound)
        {
            bgOverlay = resources.getDrawable(R.drawable.bgoverlay);
            bgAmb = resources.getDrawable(R.drawable.bgambient);
            battM = resources.getDrawable(R.drawable.battmbg);
            battW = resources.getDrawable(R.drawable.battwbg);
        }
        else
        {
            bgOverlay = resources.getDrawable(R.drawable.bgoverlaysq);
            bgAmb = resources.getDrawable(R.drawable.bgambient);
            battM = resources.getDrawable(R.drawable.battmbg);
            battW = resources.getDrawable(R.drawable.battwbg);
        }

        Bitmap bitmap = ((BitmapDrawable) bgOverlay).getBitmap();
        // Each overlay is scaled by mScale alone, matching the positions in generateBackground
        // that are multiplied by mScale.
        mBg2ScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);

        bitmap = ((BitmapDrawable) bgAmb).getBitmap();
        mBgAmbScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);

        bitmap = ((BitmapDrawable) battW).getBitmap();
        mBattWOverlayScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);

        bitmap = ((BitmapDrawable) battM).getBitmap();
        mBattMOverlayScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale), (int) (bitmap.getHeight() * mScale), true);
    }

    /**
     * Frees the cached ambient background. drawNow rebuilds it on the next ambient frame with the
     * colours and settings current at that time.
     */
    public void needGenerateBackgroundAmbient()
    {
        if (mGenBgAmbient != null)
        {
            mGenBgAmbient.recycle();
            mGenBgAmbient = null;
        }
    }

    /**
     * Same for the interactive cache. A colour or background change shows in the background only
     * after this is called.
     */
    public void needGenerateBackgroundInteractive()
    {
        if (mGenBgInteractive != null)
        {
            mGenBgInteractive.recycle();
            mGenBgInteractive = null;
        }
    }

    /**
     * Background caches: null until drawNow first needs them, and again after the needGenerate
     * methods free them. Each holds a full-screen ARGB_8888 bitmap.
     */
    private Bitmap mGenBgInteractive, mGenBgAmbient;

    /**
     * Draws one frame in this order: background, time, date, second dots, complications,
     * shortcuts, locker and batteries, each gated on mode and config. Ambient-full 2 shows the
     * full face in ambient. Any other non-zero value adds complications and battery icons to the
     * reduced face. With 0, only items whose own ambient flag is set are drawn.
     */
    protected void drawNow(Canvas canvas)
    {
        int ambientFull = mConfig.getAmbientFull();
        boolean interactive = !isInAmbientMode();

        if (interactive)
        {
            if (mGenBgInteractive == null)
                mGenBgInteractive = generateBackground(true);
            canvas.drawBitmap(mGenBgInteractive, 0, 0, null);
        }
        else
        {
            // In ambient-full mode 2 the ambient cache is built as the full background, the same
            // picture as the interactive one.
            if (mGenBgAmbient == null)
                mGenBgAmbient = generateBackground(ambientFull == 2);
            canvas.drawBitmap(mGenBgAmbient, 0, 0, null);
        }

        // Prepare objects and data shared by all conditionals
        int w = mWidth;
        int h = mHeight;
        float centerX = w / 2f;
        float centerY = h / 2f;
        int hour = mTime.getHours();
        int minutes = mTime.getMinutes();
        int twelveHour = hour;
        int seconds = mTime.getSeconds();
        String digitalHour = "%d";
        String digitalMins = "%02d";
        String digitalSeconds = "%02d";
        String digitalFormat = "%d:%02d";
        // The leading-zero option pads the hour to two digits. Minutes and seconds always use two.
        boolean use2Dig = mConfig.getLeadingZero();

        if (use2Dig)
        {
            digitalFormat = "%02d:%02d";
            digitalHour = "%02d";
        }

        // A setting of 0 means no second zone. Other values are 1-based indexes into the timezones
        // array.
        boolean useDual = (mConfig.getSecondTimezone() != 0);

        // Render digital time
        if (interactive || mConfig.getAmbientFull() == 2 || mConfig.getDigitalAmb())
        {
            // Time is drawn when interactive, in ambient-full mode 2, or when the
            // digital-in-ambient flag is set. A second zone moves the main digits up from y 388 to
            // 352 and puts the zone line at y 392.
            if (useDual)
            {
                String[] timezones = mContext.getResources().getStringArray(R.array.timezones);
                // Setting 1 reads timezones[0], hence the minus one.
                TimeZone secondTimeZone = TimeZone.getTimeZone(timezones[mConfig.getSecondTimezone() - 1]);
                Calendar calendar = Calendar.getInstance(secondTimeZone);
                int hoursFromCal = calendar.get(Calendar.HOUR_OF_DAY);
                int minutesFromCal = calendar.get(Calendar.MINUTE);
                // The label is the last part of the zone ID, with spaces for underscores, cut to 8
                // characters. "America/Los_Angeles" becomes "Los_Angeles", then "Los Angeles",
                // then "Los Ange".
                String tzName = secondTimeZone.getID();
                String[] tzIdParts = tzName.split("/");
                tzName = tzIdParts[tzIdParts.length-1];
                tzName = tzName.replace("_", " ");
                if (tzName.length() > 8)
                    tzName = tzName.substring(0, 8);

                String tzTime;
                // Twelve-hour form maps 0 to 12, takes 12 from 13–23, and leaves 1–12 as they are;
                // hours below 12 are AM. For example, 0:05 gives "12:05 AM", 12:30 gives "12:30
                // PM", and 18:07 gives "6:07 PM" without leading zeros.
                if (mConfig.getTwelveMode())
                {
                    if (hoursFromCal == 0)
                        tzTime = String.format(digitalFormat, 12, minutesFromCal);
                    else if (hoursFromCal > 12)
                        tzTime = String.format(digitalFormat, hoursFromCal-12, minutesFromCal);
                    else
                        tzTime = String.format(digitalFormat, hoursFromCal, minutesFromCal);
                    if (hoursFromCal < 12)
                        tzTime += " AM";
                    else
                        tzTime += " PM";
                }
                else
                    tzTime = String.format(digitalFormat, hoursFromCal, minutesFromCal);

                canvas.drawText(tzTime + " - " + tzName.toUpperCase(), centerX, 392.f * mScale, mTzPaint);
            }

            // Same twelve-hour mapping for local time; the AM/PM label is drawn separately below
            // the minutes.
            if (mConfig.getTwelveMode())
            {
                if (twelveHour == 0)
                {
                    String s = String.format(digitalHour, 12);
                    canvas.drawText(s, 268.f * mScale, useDual ? 352.f * mScale : 388.f * mScale, mDigitalHourPaint);
                }
                else if (twelveHour > 12)
                {
                    String s = String.format(digitalHour, twelveHour - 12);
                    canvas.drawText(s, 268.f * mScale, useDual ? 352.f * mScale : 388.f * mScale, mDigitalHourPaint);
                }
                else
                {
                    String s = String.format(digitalHour, twelveHour);
                    canvas.drawText(s, 268.f * mScale, useDual ? 352.f * mScale : 388.f * mScale, mDigitalHourPaint);
                }
            }
            else
            {
                String s = String.format(digitalHour, hour);
                canvas.drawText(s, 268.f * mScale, useDual ? 352.f * mScale : 388.f * mScale, mDigitalHourPaint);
            }

            String s = String.format(digitalMins, minutes);
            canvas.drawText(s, 334.f * mScale, useDual ? 352.f * mScale : 388.f * mScale, mDigitalMinutesPaint);

            if (mConfig.getTwelveMode())
            {
                String amPm = "AM";
                // Hours 12–23 are PM. The label takes y 452 under the minutes, which is why
                // seconds move down to y 511 in twelve-hour mode.
                if (hour > 11)
                    amPm = "PM";
                canvas.drawText(amPm, 334.f * mScale, 452.f * mScale, mDigitalTwelveTipsPaint);
            }

            // Seconds are drawn only on the interactive face and never when running as a widget.
            if (interactive && !mIsWidget)
            {
                s = String.format(digitalSeconds, seconds);
                canvas.drawText(s, 334.f * mScale, mConfig.getTwelveMode() ? 511.f * mScale : 452.f * mScale, mDigitalSecondsPaint);
            }

        }

        // Render date
        if (interactive || mConfig.getAmbientFull() == 2 || mConfig.getDateAmb())
        {
            // Drawn when interactive, in ambient-full mode 2, or when the date-in-ambient flag is
            // set. The weekday ends at x 262, y 227; the bold day of month ends at x 266, y 171.
            String weekDay = Utils.getWatchDate(mConfig.getSmallDate(), mConfig.getForcedUsDate(), true);
            String dayOfMonth = Utils.getWatchJustDay();
            canvas.drawText(weekDay, 262.f * mScale, 227.f * mScale, mDatePaint);
            canvas.drawText(dayOfMonth, 266.f * mScale, 171.f * mScale, mDatePaint2);
        }

        if (mConfig.getDisplaySecondDots())
        {
            if (interactive || mConfig.getAmbientFull() == 2)
            {
                // Lights (seconds mod 10) dots, with 0 shown as 10, so each ten-second group fills
                // the row. For example, second 37 lights 7 dots and second 40 lights all 10.
                // Outside interactive mode, or as a widget, the count is 0.
                int iCount  = (interactive && !mIsWidget) ? (((seconds % 10) == 0) ? 10 : (seconds % 10)) : 0;
                // The dots run from x 210 to 390 at y 523, over the ten faint dots that
                // generateBackground draws at the same places.
                for (int i=0; i<iCount; i++)
                    canvas.drawCircle((210 + i * 20) * mScale, 523.f * mScale, 5.f * mScale, mSecondPaint);
            }
        }

        // Widgets needed ?
        if (interactive || ambientFull != 0)
        {
            // Slots are drawn only when they have a type and the shared data is ready. The boolean
            // passed to display is true for full-colour rendering: interactive or ambient-full
            // mode 2.
            if (!mWidgetRight.isNone() && mDataReady.get())
            {
                mWidgetRight.display(canvas, mWidgetFormatter,
                        (interactive || ambientFull == 2), mWidgetTextPaint,
                        mWidgetSubTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);
            }

            if (!mWidgetCenter.isNone() && mDataReady.get())
            {
                mWidgetCenter.display(canvas, mWidgetFormatter,
                        (interactive || ambientFull == 2), mWidgetTextPaint,
                        mWidgetSubTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);
            }

            if (!mWidgetLeft.isNone() && mDataReady.get())
            {
                mWidgetLeft.display(canvas, mWidgetFormatter,
                        (interactive || ambientFull == 2), mWidgetTextPaint,
                        mWidgetSubTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);
            }
        }

        // Shortcuts needed ?
        if (!mConfig.getShortcutHide() && (interactive || mConfig.getAmbientFull() == 2 || mConfig.getAmbientDeco()))
        {
            // Shortcuts are drawn unless hidden, and only when interactive, in mode 2, or with
            // ambient decoration on. Square screens use negative insets, so the arc circles grow
            // past the screen edge and the text sits nearer the corners.
            float topInset = 22.f * mScale;
            float bottomInset = 8.f * mScale;

            if (!mIsRound)
            {
                topInset = -10.f * mScale;
                bottomInset = -24.f * mScale;
            }

            // The top arc spans −20° to +20°, centred on 3 o'clock. Both circles use the screen
            // width for both dimensions.
            Path topArc = new Path();
            RectF topArcBounds = new RectF(topInset, topInset, w - topInset, w - topInset);
            topArc.addArc(topArcBounds, -20, 40);

            // The bottom arc runs from 200° back to 160°, centred on 9 o'clock. Its negative sweep
            // makes it run the opposite way round from the top arc.
            Path bottomArc = new Path();
            RectF bottomArcBounds = new RectF(bottomInset, bottomInset, w - bottomInset, w - bottomInset);
            bottomArc.addArc(bottomArcBounds, 200, -40);

            canvas.save();
            // Turning the canvas by −135° carries 3 o'clock to the top-left and 9 o'clock to the
            // bottom-right. The later +90° gives a net −45°, which moves them to the top-right and
            // bottom-left. save and restore keep the rotation away from the locker and batteries
            // drawn afterwards.
            canvas.rotate(-135.0f, centerX, centerY);
            mShortcutTLeft.displayAsTextOnPath(canvas, topArc, 0, 0, mShortcutPaint);
            mShortcutBRight.displayAsTextOnPath(canvas, bottomArc, 0, 0, mShortcutPaint);
            canvas.rotate(90.0f, centerX, centerY);
            mShortcutTRight.displayAsTextOnPath(canvas, topArc, 0, 0, mShortcutPaint);
            mShortcutBLeft.displayAsTextOnPath(canvas, bottomArc, 0, 0, mShortcutPaint);
            canvas.restore();
        }

        // The locker is tinted through the widget picture paint, so it follows the widget colour
        // and the ambient colour.
        if (mConfig.getLockerActivated())
            mLocker.display(canvas, mWidgetPicPaint);

        // Render battery if allowed
        if (interactive || ambientFull == 2 || mConfig.getBatteryAmb())
        {
            // Batteries show when interactive, in mode 2, or with the battery-in-ambient flag.
            // Watch battery text needs only that gate, but its icon and gauge also need
            // interactive mode or a non-zero ambient-full mode. The mobile readout further waits
            // for shared data.
            if (!mConfig.getHideBattW())
            {
                canvas.drawText(mWBatteryWatch.getAsText(mWidgetFormatter), 262.f * mScale, 500.f * mScale, mTextBatteryPaint);
                if (interactive || ambientFull != 0)
                {
                    // The icon is centred on (292, 488) by taking half its pixel size off that
                    // point.
                    canvas.drawBitmap(mWatchSmallScaledBitmap, 292.f * mScale - mWatchSmallScaledBitmap.getWidth() / 2, 488.f * mScale - mWatchSmallScaledBitmap.getHeight() / 2, mBattPicPaint);
                    Bitmap bp = ((BridgeBattery) mWBatteryWatch.getBridgeData()).getBitmapBattery();
                    // The gauge picture may be null; in that case only the text and icon are
                    // drawn.
                    if (bp != null)
                        canvas.drawBitmap(bp, 171.f * mScale, 505.f * mScale, mBattPicPaint);
                }
            }

            if (!mConfig.getHideBattM() && mDataReady.get())
            {
                if (interactive || ambientFull != 0)
                {
                    canvas.drawText(mWBatteryMobile.getAsText(mWidgetFormatter), 262.f * mScale, 443.f * mScale, mTextBatteryPaint);
                    canvas.drawBitmap(mPhoneSmallScaledBitmap, 292.f * mScale - mPhoneSmallScaledBitmap.getWidth() / 2, 430.f * mScale - mPhoneSmallScaledBitmap.getHeight() / 2, mBattPicPaint);
                    Bitmap bp = ((BridgeBattery) mWBatteryMobile.getBridgeData()).getBitmapBattery();
                    if (bp != null)
                        canvas.drawBitmap(bp, 171.f * mScale, 448.f * mScale, mBattPicPaint);
                }
            }
        }
    }

    /**
     * Renders and returns a new full-screen bitmap, which drawNow keeps as its cache.
     * fullBackground selects the decorated face over the ambient one, but ambient-full mode 2
     * always gets the decorated face. Colours and pictures are fixed at the moment it runs.
     */
    private Bitmap generateBackground(boolean fullBackground)
    {
        int w = mWidth;
        int h = mHeight;

        Bitmap background = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        Logger.d(TAG, "generateBackground: ");

        // After a BACKGROUND_IDX change, the old scaled picture is freed and reloaded from
        // bg_arrays at the new index.
        if (mNeedRecycleBg)
        {
            if (mBgScaledBitmap != null)
                mBgScaledBitmap.recycle();
            mBgScaledBitmap = null;
            mNeedRecycleBg = false;
        }

        if (mBgScaledBitmap == null)
        {
            TypedArray ar = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
            BitmapDrawable bgD = (BitmapDrawable) ar.getDrawable(mBgIdx);
            ar.recycle();
            Bitmap bg = bgD.getBitmap();
            mBgScaledBitmap = Bitmap.createScaledBitmap(bg, (int) (bg.getWidth() *  mScale), (int) (bg.getHeight() * mScale), true);
        }

        // Prepare objects and data shared by all conditionals
        float centerX = w / 2f;
        float centerY = h / 2f;

        // The fill is the plain colour, or black in plain ambient as set by setBgPlainColor. It
        // shows wherever the pictures drawn over it leave gaps, and everywhere when the plain
        // colour is chosen. In the ambient branch that follows, the ambient picture is tinted
        // through the widget picture paint.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBackgroundPaint);

        // Render background
        if (!fullBackground && mConfig.getAmbientFull() != 2)
        {
            // Display ambient background
            if (mConfig.getAmbientDeco())
                canvas.drawBitmap(mBgAmbScaledBitmap, 0, 0, mWidgetPicPaint);

            // Display battery overlays only in ambient mode 1 with ambient battery enabled
            if (mConfig.getAmbientFull() == 1)
            {
                // In ambient-full mode 1 with battery-in-ambient on, the gauge backgrounds go at
                // (171, 448) and (171, 505), the same points where drawNow draws the gauges.
                if (mConfig.getBatteryAmb())
                {
                    // Battery display
                    if (!mConfig.getHideBattM())
                        canvas.drawBitmap(mBattMOverlayScaledBitmap, 171.f * mScale, 448.f * mScale, mBattPicPaint);
                    if (!mConfig.getHideBattW())
                        canvas.drawBitmap(mBattWOverlayScaledBitmap, 171.f * mScale, 505.f * mScale, mBattPicPaint);
                }
            }
        }
        else
        {
            // Draw background, with plain color if needed
            if (!mBgIsPlainColor)
                canvas.drawBitmap(mBgScaledBitmap, 0, 0, mBlenderBgPaint);

            // Battery display
            if (!mConfig.getHideBattM())
                canvas.drawBitmap(mBattMOverlayScaledBitmap, 171.f * mScale, 448.f * mScale, mBattPicPaint);
            if (!mConfig.getHideBattW())
                canvas.drawBitmap(mBattWOverlayScaledBitmap, 171.f * mScale, 505.f * mScale, mBattPicPaint);

            // The stack picture is centred and tinted through mBackgroundDigitalPaint, then the
            // shape overlay is drawn over it without a paint.
            canvas.drawBitmap(mBgStack1ScaledBitmap, centerX - mBgStack1ScaledBitmap.getWidth() / 2, centerY - mBgStack1ScaledBitmap.getWidth() / 2, mBackgroundDigitalPaint);
            // The name, brand line and faint dots after this sit at y 550, 570 and 523. The dots
            // match drawNow's lit ones, so the seconds not yet reached show faint.
            canvas.drawBitmap(mBg2ScaledBitmap, centerX - mBg2ScaledBitmap.getWidth() / 2, centerY - mBg2ScaledBitmap.getWidth() / 2, null);

            // Draw watchface name
            if (mConfig.getWfName().length() > 0)
                canvas.drawText(mConfig.getWfName(), 300.f * mScale, 550.f * mScale, mTitlePaint);

            // Draw brand name
            if (mConfig.getBrandName())
                canvas.drawText("BY WATCHMAKER", 300.f * mScale, 570.f * mScale, mSecondTitlePaint);

            // Display second dots background if activated
            if (mConfig.getDisplaySecondDots())
                for (int i=0; i<10; i++)
                    canvas.drawCircle((210 + i * 20) * mScale, 523.f * mScale, 5.f * mScale, mSecondSubPaint);
        }
        return background;
    }
}
