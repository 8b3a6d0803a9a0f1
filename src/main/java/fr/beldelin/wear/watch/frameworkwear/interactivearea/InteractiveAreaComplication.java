/*
 * Shows Wear OS complication data inside an interactive area, and handles taps on it. A new
 * ComplicationData goes to onComplicationDataUpdate, which waits 500 ms on a Handler, stores the
 * data and picks an Icon by type. The icon loads asynchronously into mDrawableComplications
 * through the listener, which marks the cached bitmap for recycling. initVisualContent later reads
 * text, titles and ranged values from the stored data. It then calls setComplicationIcon, which
 * turns the drawable into a cached bitmap with drawableToBitmap or getCroppedBitmap. Two static
 * collections, shared by every instance, map each constructed area's config key to its
 * complication ID.
 */
package fr.beldelin.wear.watch.frameworkwear.interactivearea;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationText;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.framework.utils.WidgetFormatter;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.activity.ComplicationRequestActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.RequestPermissionOnPhoneActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles the interactive area dedicated to complications.
 * This object customizes the visual content drawn on the interactive area, according to the kind
 * of data to be fetched from the data source.
 */
public class InteractiveAreaComplication extends InteractiveAreaWidgetWear
{

  /**
   * Logcat tag for debug
   */
  private static final String TAG = "InteractiveAreaComplication";

  /**
   * Max string length for given complication
   */
  private static final int COMPLICATION_TEXT_MAX_LENGTH = 7 ;

  /**
   * List of the complication IDs to be used
   */
  private static final HashMap<String, Integer> mComplicationIdAssociation = new HashMap<>();
  /**
   * Every constructor call appends its key here, so the same key can appear more than once;
   * isConfigKey only checks for membership.
   */
  private static final ArrayList<String> mConfigKeys = new ArrayList<>() ;

  /**
   * Tells whether the current complication should be rendered with a rounded rectangle shape
   * instead of a circle
   */
  private boolean mRoundRectPicture = false ;

  /**
   * Current complication data to be fetched
   */
  private ComplicationData mComplicationData = null ;

  /**
   * Associated complication ID for the current interactive area
   */
  private final int mComplicationId ;

  /**
   * Last drawable delivered by the async icon load, or null when the latest update carried no
   * icon; setComplicationIcon builds the cached bitmap from it.
   */
  Drawable mDrawableComplications = null ;
  /**
   * Bitmap built from mDrawableComplications and reused on each redraw until
   * needRecycleCachedComplications forces a rebuild.
   */
  Bitmap cachedComplications = null ;
  /**
   * Set when the drawable changes, when the tint setting changes (freeForTint) or when icons are
   * renewed; the next setComplicationIcon recycles the cache before rebuilding it.
   */
  boolean needRecycleCachedComplications = false ;

  /**
   * Created lazily on the first update, so it is bound to the Looper of the thread that first
   * calls onComplicationDataUpdate.
   */
  Handler mHandlerComplication = null ;
  /**
   * One listener instance serves every async icon load of this area.
   */
  ComplicationDrawableLoadedListener mDrawableComplicationListeners = new ComplicationDrawableLoadedListener();

  class ComplicationDrawableLoadedListener implements Icon.OnDrawableLoadedListener {
    @Override
    public void onDrawableLoaded(Drawable drawable) {
      Logger.d(TAG, "onDrawableLoaded: ");
      // A drawable whose constant state equals the current one keeps the existing cache, so an
      // unchanged image is not redrawn; any other result, including a null drawable, replaces the
      // drawable and flags the cache for recycling.
      if (drawable != null && mDrawableComplications != null
              && drawable.getConstantState().equals(mDrawableComplications.getConstantState())) {
        Logger.d(TAG, "onDrawableLoaded: Same drawable!");
      } else {
        needRecycleCachedComplications = true;
        mDrawableComplications = drawable;
      }
    }
  }

  /**
   * Returns the ID of the given complication, identified by its config key
   * @param configKey the config key identifying the interactive area
   * @return the corresponding complication ID
   */
  public static int getComplicationIdByKey(String configKey)
  {
    // Returns -1 for a key that no instance registered; the constructor stores a boxed int, so the
    // null-to-0 branch is reached only if null is put by other means.
    if (mComplicationIdAssociation.containsKey(configKey))
    {
      Integer res = mComplicationIdAssociation.get(configKey);
      if(res == null) return 0 ;
      return res ;
    }
    return -1 ;
  }

  /**
   * Tells whether the given configuration key is defined as a complication
   * @param key the key to query
   * @return true if {@code key} identifies a complication
   */
  public static boolean isConfigKey(String key) {
    return mConfigKeys.contains(key);
  }

  /**
   * Builds a new default complication IA on the given context
   */
  public InteractiveAreaComplication(Context context, IInteractiveAreaUser user, String configKeyString, int idx, int complicationId, PathGiver pathGiver)
  {
    // Registration happens on construction; a later area built with the same key overwrites the
    // stored complication ID.
    super(context, user, configKeyString, idx, pathGiver) ;
    mComplicationId = complicationId ;
    mConfigKeys.add(configKeyString) ;
    mComplicationIdAssociation.put(configKeyString, complicationId) ;
  }

  /**
   * Only changes the mask shape in getCroppedBitmap, from a circle to a rounded rectangle.
   */
  public void setRoundRectComplication() {
    mRoundRectPicture = true ;
  }

  /**
   * Returns the complication id associated with this interactive area
   */
  public int getComplicationId()
  {
    return mComplicationId ;
  }

  /**
   * Tells whether the current complication data should be defined
   *
   * @return true if the complication data should be defined by the user
   *         (should show the complication request activity)
   */
  public boolean shouldDefineComplication() {
    // A null mComplicationData means no update has been stored yet, which counts as needing
    // definition just like TYPE_NOT_CONFIGURED.
    boolean isComplication = isType(BaseConfig.WIDGET_TYPE_COMPLICATION);

    if (isComplication) {
      if (mComplicationData == null) return true ;
      return mComplicationData.getType() == ComplicationData.TYPE_NOT_CONFIGURED ;
    }

    return false;
  }

  public boolean hasNoPerm() {
    // Without a bridge there is nothing to ask for permission, so this reports false.
    if (mBridge == null) return false;
    return mBridge.hasNoPerm() ;
  }

  /**
   * Entry point called when an interaction happens on this area
   */
  @Override
  public void executeInteractivity() {
    // Complication areas are checked first: missing or unconfigured data opens the request
    // activity with this area's ID, active data fires the tap, and inactive data does nothing.
    // Other areas open the phone permission request when the bridge lacks permission, otherwise
    // they run the parent's tap.
    if (mType == BaseConfig.WIDGET_TYPE_COMPLICATION) {
      // No data -> launch the complication request activity
      if (mComplicationData == null || mComplicationData.getType() == ComplicationData.TYPE_NOT_CONFIGURED) {
        Intent intent = new Intent(mContext, ComplicationRequestActivity.class);
        // NEW_TASK is needed because mContext is not necessarily an Activity, and starting an
        // activity from a non-Activity context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("COMPLICATION_ID", mComplicationId);
        mContext.startActivity(intent);
      } else if (mComplicationData.isActive(System.currentTimeMillis())) {
        onComplicationTap() ;
      }
    } else if (hasNoPerm()) {
      Intent intent = new Intent(mContext, RequestPermissionOnPhoneActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("widget_id", mType);
      mContext.startActivity(intent);
    } else {
      // Classic tap action
      super.executeInteractivity();
    }
  }

  /**
   * Called when a complication has been tapped. Retrieves the pending intent for that complication
   * and sends it if not null.
   */
  private void onComplicationTap() {
    Logger.d(TAG, "onComplicationTap: idx = " + mComplicationId);
    Logger.d(TAG, "onComplicationTap: complicationData = " + mComplicationData);
    // The complication's own tap action takes priority; only when there is none and the type is
    // TYPE_NO_PERMISSION does it launch the helper's permission request for the watch face class.
    if (mComplicationData != null) {
      if (mComplicationData.getTapAction() != null) {
        try {
          mComplicationData.getTapAction().send();
        } catch (PendingIntent.CanceledException e) {
          Logger.e(TAG, "onComplicationTap: tap action error", e) ;
        }
      } else if (mComplicationData.getType() == ComplicationData.TYPE_NO_PERMISSION) {
        ComponentName componentName = new ComponentName(mContext.getApplicationContext(), AbstractWearApplication.getInstance().getWatchFaceClass()) ;
        Intent permissionRequestIntent = ComplicationHelperActivity.createPermissionRequestHelperIntent(mContext.getApplicationContext(), componentName);
        try {
          mContext.startActivity(permissionRequestIntent);
        } catch (Exception e) {
          Logger.d(TAG, "onComplicationTap: Unable to start activity for complication " + mComplicationId + ".");
        }
      }
    } else {
      Logger.d(TAG, "onComplicationTap: No PendingIntent for complication " + mComplicationId + ".");
    }
  }

  /**
   * Returns the next visible widget
   * @return the widget
   */
  public int getNext() {
    int widgetIndex = BaseConfig.getWidgetIndex(mType) ;

    // Steps cyclically through the widget list: with 4 widgets and current index 3, next is 0. A
    // complication found on a device below Android N is skipped once more; from index 1, next is
    // 2, and if that is a complication it becomes 3.
    int next = (widgetIndex + 1) % BaseConfig.getWidgetsCount() ;
    int wrapped = BaseConfig.getWrappedWidget(next);

    // In case user is using version under android N
    if (wrapped == BaseConfig.WIDGET_TYPE_COMPLICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      next++ ;
      wrapped = BaseConfig.getWrappedWidget(next % BaseConfig.getWidgetsCount());
    }
    return wrapped ;
  }

  /**
   * We need to assign a fixed width for runner display (as we can show HR image which could be
   * large)
   *
   * @return the width in pixels
   */
  private int getFakeRunnerWidth() {
    // Fixed square edge the icon is fitted into; for example, mIconFactor 1 and mScale 2 give 170
    // px.
    return (int) (mIconFactor * 85.0F * mScale);
  }

  public Bitmap drawableToBitmap(Drawable icon) {
    if (icon == null) return null ;
    Bitmap bitmap;

    // The longer side is scaled to the fixed edge, keeping the aspect ratio: a 100x50 icon with
    // edge 170 gives 170x85. A zero or negative intrinsic size, or an integer division that
    // reaches 0, falls back to a 1x1 bitmap.
    int width = icon.getIntrinsicWidth();
    int height = icon.getIntrinsicHeight();
    int computedWidth = getFakeRunnerWidth() ;

    if (width > 0 && height > 0 && computedWidth > 0) {
      int dw = computedWidth;
      int dh = computedWidth;

      if (width > height)
      {
        dh = height * computedWidth / width;
      }
      else
      {
        dw = width * computedWidth / height;
      }

      if (dw > 0 && dh > 0) {
        bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
      } else {
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      }
    } else {
      bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    Canvas canvas = new Canvas(bitmap);
    icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

    // Vector drawables are always tinted white. Small images and photo-style images are greyscaled
    // when complication tinting is enabled and are otherwise left in their own colours. Every
    // other case is tinted white. This branch reads mComplicationData, so it runs only after data
    // has been stored.
    if (icon instanceof VectorDrawable) {
      icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    } else if (mComplicationData.getType() == ComplicationData.TYPE_SMALL_IMAGE
            || mComplicationData.getImageStyle() == ComplicationData.IMAGE_STYLE_PHOTO) {
      if (mConfig.getTintComplication())
      {
        ColorMatrix cfcc = new ColorMatrix();
        cfcc.setSaturation(0);
        icon.setColorFilter(new ColorMatrixColorFilter(cfcc)); // Black and white
      } else {
        icon.setColorFilter(null);
      }
    } else {
      icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }
    icon.draw(canvas);
    return bitmap;
  }

  public Bitmap getCroppedBitmap(Bitmap bitmap)
  {
    // A mask is painted first, a circle whose diameter is the bitmap width or a rectangle with
    // corner radius width/8 (25 px for a 200 px bitmap). SRC_IN then keeps the source pixels only
    // where the mask was drawn, and the result is scaled to a square of mFullWidgetPictureSize.
    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);
    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);

    int color = 0xff424242;
    paint.setColor(color);
    if (mRoundRectPicture) {
      canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), bitmap.getWidth() / 8f, bitmap.getWidth() / 8f, paint);
    } else {
      canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, bitmap.getWidth() / 2f, paint);
    }
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    // Same greyscale filter as in drawableToBitmap, applied to the photo pixels as they pass
    // through the mask.
    if (mConfig.getTintComplication())
    {
      ColorMatrix cfcc = new ColorMatrix();
      cfcc.setSaturation(0);
      paint.setColorFilter(new ColorMatrixColorFilter(cfcc)); // Black and white
    }
    canvas.drawBitmap(bitmap, rect, rect, paint);
    return Utils.createScaledBitmap(output, mFullWidgetPictureSize, mFullWidgetPictureSize);
  }

  /**
   * Builds the given interactive area's content according to the current data source
   * ie. based on the state of the current complication
   *
   * @param formatter the formatter used by the underlying widget to obtain internal values
   */
  @Override
  protected void initVisualContent(WidgetFormatter formatter, boolean withIcon)
  {
    if (mType == BaseConfig.WIDGET_TYPE_COMPLICATION)
    {
      long now = System.currentTimeMillis();

      // With no data stored yet, the area shows the bridge's own text and icon. Inactive data
      // leaves every field unchanged.
      if (mComplicationData == null) {
        mText = mBridge.getAsText(formatter.getFormatter(mType));
        if (mIcon == null) {
          mIcon = mBridge.getBitmap(mIconFactor * mScale);
        }
        mDisplayedIcon = mIcon ;
      } else if (mComplicationData.isActive(now)) {
        if (mComplicationData.getType() == ComplicationData.TYPE_SHORT_TEXT
                || mComplicationData.getType() == ComplicationData.TYPE_NO_PERMISSION) {
          ComplicationText text = mComplicationData.getShortText();
          ComplicationText title = mComplicationData.getShortTitle();
          if (text != null) {
            mText = text.getText(mContext, now).toString() ;
            // Single-character temperature symbols are replaced by a degree sign plus a letter:
            // "21℃" becomes "21°C".
            if (mText.endsWith("℃")) {
              mText = mText.substring(0, mText.indexOf("℃")) + "°C";
            } else if (mText.endsWith("℉")) {
              mText = mText.substring(0, mText.indexOf("℉")) + "°F";
            }
          }
          Logger.d(TAG, "initVisualContent: " + mText);
          if (title != null) {
            mSubText = title.getText(mContext, now).toString() ;
          }
          if (withIcon) {
            Logger.d(TAG, "initVisualContent: withIcon");
            setComplicationIcon();
          }
        } else if (mComplicationData.getType() == ComplicationData.TYPE_ICON) {
          if (withIcon) {
            Logger.d(TAG, "initVisualContent: withIcon");
            setComplicationIcon();
          }
        } else if (mComplicationData.getType() == ComplicationData.TYPE_RANGED_VALUE) {
          // Min, value and max are stored together so the ranged gauge is drawn from one
          // consistent update.
          mMax = mComplicationData.getMaxValue();
          mMin = mComplicationData.getMinValue();
          mVal = mComplicationData.getValue();
          Logger.d(TAG, "initVisualContent: min = " + mMin);
          Logger.d(TAG, "initVisualContent: val = " + mVal);
          Logger.d(TAG, "initVisualContent: max = " + mMax);

          ComplicationText text = mComplicationData.getShortText();
          ComplicationText title = mComplicationData.getShortTitle();
          if (text != null) {
            mText = text.getText(mContext, now).toString() ;
          }
          Logger.d(TAG, "initVisualContent: text=" + mText);
          if (title != null) {
            mSubText = title.getText(mContext, now).toString() ;
            Logger.d(TAG, "initVisualContent: subtext=" + mSubText);
          }
          if (withIcon) {
            Logger.d(TAG, "initVisualContent: withIcon");
            setComplicationIcon();
          }
        } else if (mComplicationData.getType() == ComplicationData.TYPE_SMALL_IMAGE) {
          if (withIcon) {
            Logger.d(TAG, "initVisualContent: withIcon");
            setComplicationIcon();
            // Blending follows the tint setting, matching the greyscale choice made when the
            // bitmap was built.
            mShouldBlendIcon = mConfig.getTintComplication();
          }
        } else if (mComplicationData.getType() == ComplicationData.TYPE_NOT_CONFIGURED) {
          mText = mBridge.getAsText(formatter.getFormatter(mType));
          if (mIcon == null) {
            mIcon = mBridge.getBitmap(mIconFactor * mScale);
          }
          mDisplayedIcon = mIcon ;
        } else if (mComplicationData.getType() == ComplicationData.TYPE_NO_DATA) {
          // TYPE_NO_DATA shows "--" unless the hide option is set, in which case the previous text
          // stays.
          if (!mConfig.getHideComplication()) {
            mText = "--";
          }
        }

        // Trim string to max 7, add a dot
        if (mText.length() > COMPLICATION_TEXT_MAX_LENGTH) mText = mText.substring(0, COMPLICATION_TEXT_MAX_LENGTH) + ".";
        if (mSubText.length() > COMPLICATION_TEXT_MAX_LENGTH)
          mSubText = mSubText.substring(0, COMPLICATION_TEXT_MAX_LENGTH) + ".";
      }
    }
    else
    {
      super.initVisualContent(formatter, withIcon);
    }
  }

  /**
   * Only flags the cache, so the next setComplicationIcon rebuilds it with the current tint
   * setting.
   */
  public void freeForTint() {
    needRecycleCachedComplications = true ;
  }

  @Override
  protected void freeIconForRenew() {
    super.freeIconForRenew();
    // Also drops the complication bitmap, so a renewal of icons rebuilds it as well.
    needRecycleCachedComplications = true ;
  }

  private void setComplicationIcon()
  {
    // The flagged cache is recycled before anything else, so a stale bitmap is never shown once a
    // new drawable has arrived.
    if (needRecycleCachedComplications) {
      // Always recycle if possible then !
      if (cachedComplications != null) {
        cachedComplications.recycle();
        cachedComplications = null ;
      }
      needRecycleCachedComplications = false ;
    }
    if (cachedComplications == null)
    {

      // With no drawable, the cache is left empty and the area either shows the bridge's typed
      // icon (mKeepComplicationIcon) or no icon at all.
      if (mDrawableComplications == null) {
        if (mKeepComplicationIcon) {
          if (mIcon == null) {
            mIcon = mBridge.getBitmap(mIconFactor * mScale);
          }

          mDisplayedIcon = mIcon; // fetch typed icon
        } else {
          mDisplayedIcon = null ;
        }
        return ;
      }

      Logger.d(TAG, "setComplicationIcon: GENERATE IMAGE OF TYPE " + mComplicationData.getType() + " STYLE " + mComplicationData.getImageStyle());

      // Small images in a bitmap are handled by style: icon style is tinted via drawableToBitmap,
      // while any other style is treated as a photo and cropped to the area shape. Non-bitmap
      // drawables and all other types go through drawableToBitmap.
      if (mComplicationData.getType() == ComplicationData.TYPE_SMALL_IMAGE) {

        if (mDrawableComplications instanceof BitmapDrawable) {
          BitmapDrawable b = (BitmapDrawable) mDrawableComplications;
          if (mComplicationData.getImageStyle() == ComplicationData.IMAGE_STYLE_ICON) {
            cachedComplications = drawableToBitmap(mDrawableComplications);
          } else {
            // Photo -> cropped to the widget shape
            cachedComplications = getCroppedBitmap(b.getBitmap());
          }
        } else {
          cachedComplications = drawableToBitmap(mDrawableComplications);
        }
      } else {
        cachedComplications = drawableToBitmap(mDrawableComplications);
      }
    }
    mDisplayedIcon = cachedComplications ;
  }

  public void onComplicationDataUpdate(final ComplicationData complicationData)
  {
    if (mHandlerComplication == null) mHandlerComplication = new Handler();

    // Dropping pending callbacks debounces updates: of several updates arriving within 500 ms,
    // only the last one is applied.
    mHandlerComplication.removeCallbacksAndMessages(null);
    mHandlerComplication.postDelayed(() -> {
      Icon iconToBeProcessed = null ;
      switch (complicationData.getType()) {

        case ComplicationData.TYPE_SMALL_IMAGE:
          iconToBeProcessed = complicationData.getSmallImage() ;
          break ;
        // Ranged values prefer the icon and fall back to the small image when there is no icon.
        case ComplicationData.TYPE_RANGED_VALUE:
          // Can also have an image drawn instead of an icon
          if (complicationData.getIcon() != null) {
            Logger.d(TAG, "run: GOT AN ICON!!");
            iconToBeProcessed = complicationData.getIcon() ;
          } else if (complicationData.getSmallImage() != null) {
            Logger.d(TAG, "run: GOT A SMALL_IMAGE!!");
            iconToBeProcessed = complicationData.getSmallImage() ;
          }
          break ;

        case ComplicationData.TYPE_SHORT_TEXT:
        case ComplicationData.TYPE_NO_PERMISSION:
          iconToBeProcessed = complicationData.getIcon();
          break ;

        case ComplicationData.TYPE_ICON:
          iconToBeProcessed = complicationData.getIcon();
          break ;

        default:
          break;
      }
      // When there is no icon, the drawable and cache are cleared at once, so the next
      // setComplicationIcon takes the no-drawable path.
      if (iconToBeProcessed == null) {
        mDrawableComplications = null ;
        if (cachedComplications != null) {
          cachedComplications.recycle();
          cachedComplications = null ;
        }
      } else {
        Logger.d(TAG, "run: Load drawable");
        // The new Handler is created inside the delayed Runnable, so the listener callback is
        // posted on that same thread's Looper and arrives after mComplicationData has been
        // assigned below.
        iconToBeProcessed.loadDrawableAsync(mContext, mDrawableComplicationListeners, new Handler()) ;
      }

      mComplicationData = complicationData;
    }, 500);

  }

  @Override
  public boolean isNone() {
    // An area the parent already treats as none stays none; beyond that, a complication area also
    // counts as none when its data is TYPE_EMPTY.
    if (!super.isNone()) {
      if (mType == BaseConfig.WIDGET_TYPE_COMPLICATION) {
        if (mComplicationData != null) {
          if (mComplicationData.getType() == ComplicationData.TYPE_EMPTY) return true;
        }
      }
      return false;
    }
    return true ;
  }
}
