/*
 * Holds complication data as a plain record. ComplicationData keeps the Builder that made it, and
 * each getter reads that builder's field. The start time defaults to 0 and the end time to
 * Long.MAX_VALUE, so the data is active at any time unless those are set.
 */
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

/**
 * Stand-in for the Wear OS support library's {@code ComplicationData}: what a complication provider sends to a slot of
 * the watch face. The getters and constants the watch face reads, and a {@link Builder} a host makes data with.
 */
public class ComplicationData {

    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_NO_PERMISSION = 9;
    public static final int TYPE_NO_DATA = 10;

    public static final int IMAGE_STYLE_PHOTO = 1;
    public static final int IMAGE_STYLE_ICON = 2;

    private final Builder mFields;

    private ComplicationData(Builder builder) {
        mFields = builder;
    }

    public int getType() {
        return mFields.mType;
    }

    /** @return true if the data is to be shown at that time. */
    public boolean isActive(long dateTimeMillis) {
        return dateTimeMillis >= mFields.mStartTime && dateTimeMillis <= mFields.mEndTime;
    }

    public ComplicationText getShortText() {
        return mFields.mShortText;
    }

    public ComplicationText getShortTitle() {
        return mFields.mShortTitle;
    }

    public float getValue() {
        return mFields.mValue;
    }

    public float getMinValue() {
        return mFields.mMinValue;
    }

    public float getMaxValue() {
        return mFields.mMaxValue;
    }

    public Icon getIcon() {
        return mFields.mIcon;
    }

    public Icon getSmallImage() {
        return mFields.mSmallImage;
    }

    public int getImageStyle() {
        return mFields.mImageStyle;
    }

    public PendingIntent getTapAction() {
        return mFields.mTapAction;
    }

    @Override
    public String toString() {
        return "ComplicationData{type=" + mFields.mType + ", shortText=" + mFields.mShortText + "}";
    }

    /**
     * Builds complication data of one type. As the provider's side, it keeps a setter for each field a getter returns,
     * though no program code calls them.
     */
    public static class Builder {
        private final int mType;
        private long mStartTime = 0;
        private long mEndTime = Long.MAX_VALUE;
        private ComplicationText mShortText;
        private ComplicationText mShortTitle;
        private float mValue;
        private float mMinValue;
        private float mMaxValue;
        private Icon mIcon;
        private Icon mSmallImage;
        private int mImageStyle = IMAGE_STYLE_PHOTO;
        private PendingIntent mTapAction;

        public Builder(int type) {
            mType = type;
        }

        public Builder setShortText(ComplicationText shortText) {
            mShortText = shortText;
            return this;
        }

        public Builder setShortTitle(ComplicationText shortTitle) {
            mShortTitle = shortTitle;
            return this;
        }

        public Builder setValue(float value) {
            mValue = value;
            return this;
        }

        public Builder setMinValue(float minValue) {
            mMinValue = minValue;
            return this;
        }

        public Builder setMaxValue(float maxValue) {
            mMaxValue = maxValue;
            return this;
        }

        public Builder setIcon(Icon icon) {
            mIcon = icon;
            return this;
        }

        public Builder setSmallImage(Icon smallImage) {
            mSmallImage = smallImage;
            return this;
        }

        public Builder setImageStyle(int imageStyle) {
            mImageStyle = imageStyle;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            mTapAction = tapAction;
            return this;
        }

        public Builder setStartTime(long startTime) {
            mStartTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            mEndTime = endTime;
            return this;
        }

        /**
         * Required fields are not checked here, unlike the support library, whose build() throws
         * IllegalStateException when a field that the type needs is missing.
         */
        public ComplicationData build() {
            return new ComplicationData(this);
        }
    }
}
