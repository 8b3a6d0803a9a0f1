package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

/**
 * Stand-in for the Wear OS support library's {@code WatchFaceStyle}: how the system shows a watch face. The host
 * ({@link WatchFaceHost}) reads it: taps reach the face only when it accepts tap events.
 */
public class WatchFaceStyle {

    private final ComponentName mComponent;
    private final boolean mAcceptsTapEvents;

    private WatchFaceStyle(ComponentName component, boolean acceptsTapEvents) {
        mComponent = component;
        mAcceptsTapEvents = acceptsTapEvents;
    }

    public ComponentName getComponent() {
        return mComponent;
    }

    public boolean getAcceptsTapEvents() {
        return mAcceptsTapEvents;
    }

    /** Builds a style for a watch face service. */
    public static class Builder {
        private final ComponentName mComponent;
        private boolean mAcceptsTapEvents;

        public Builder(Service service) {
            mComponent = new ComponentName(service, service.getClass());
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            mAcceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(mComponent, mAcceptsTapEvents);
        }
    }
}
