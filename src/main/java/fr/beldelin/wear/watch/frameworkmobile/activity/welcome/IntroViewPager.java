/*
 * A ViewPager whose forward swiping can be switched off with canSwipe. While swiping is blocked,
 * rightward drags, which go back, still reach the normal handling. Other drags become a throttled
 * onRequestedNextPageBlocked callback so the host can react. The X position stored on ACTION_DOWN
 * is the reference for both the direction test and the drag distance.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import fr.beldelin.wear.watch.framework.utils.Logger;

public class IntroViewPager extends ViewPager {

    private static final String TAG = "IntroViewPager";

    /**
     * X of the last ACTION_DOWN, recorded before any blocking decision.
     */
    private float currentTouchDownX;
    private boolean mCanSwipe = true;
    private OnNextPageRequestedListener nextPageRequestedListener;
    /**
     * Time in milliseconds of the last callback, used to space callbacks at least one second
     * apart.
     */
    private long lastRequestedNextPageBlocked = 0;

    public IntroViewPager(Context context) {
        super(context);
    }

    public IntroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNextPageRequestedListener(OnNextPageRequestedListener nextPageRequestedListener) {
        this.nextPageRequestedListener = nextPageRequestedListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // ACTION_DOWN always goes to the base class, so the pager keeps a consistent gesture
            // start.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                currentTouchDownX = ev.getX();
                return super.onInterceptTouchEvent(ev);
            } else if (mCanSwipe || isSwipeToRight(ev)) {
                return super.onInterceptTouchEvent(ev);
            } else {
                // Returning false leaves the event to child views instead of the pager.
                checkRequestedNextPageBlocked(ev);
                return false;
            }
        } catch (IllegalArgumentException e) {
            // Exceptions of this type from the base pager are logged, and the event is reported as
            // not handled.
            Logger.w(TAG, "onInterceptTouchEvent: Something went wrong");
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                currentTouchDownX = ev.getX();
                return super.onTouchEvent(ev);
            } else {
                // A drag whose X is at or past the down point counts as rightward, toward the
                // previous page, and stays allowed while swiping is blocked.
                if (mCanSwipe || isSwipeToRight(ev)) {
                    return super.onTouchEvent(ev);
                } else {
                    checkRequestedNextPageBlocked(ev);
                    return false;
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "onTouchEvent: Something went wrong");
            return false;
        }
    }

    private boolean isSwipeToRight(MotionEvent ev) {
        return ev.getX() - currentTouchDownX >= 0;
    }

    private void checkRequestedNextPageBlocked(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // For example, a down at x 100 and a move to x 70 is 30 pixels away, past the 25
            // threshold, so the listener fires unless it already fired within the last 1000 ms.
            if (Math.abs(ev.getX() - currentTouchDownX) >= 25 && (System.currentTimeMillis() - lastRequestedNextPageBlocked >= 1000)) {
                lastRequestedNextPageBlocked = System.currentTimeMillis();
                if (nextPageRequestedListener != null)
                    nextPageRequestedListener.onRequestedNextPageBlocked();
            }
        }
    }

    public void canSwipe(boolean swipe){
        mCanSwipe = swipe;
    }

    public interface OnNextPageRequestedListener {
        void onRequestedNextPageBlocked();
    }


}
