package com.jaldalix.stylist.view.custom;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns mostly horizontal flings into onSwipeLeft/onSwipeRight calls on the target. Vertical or
 * short flings are left alone.
 */
public class HorizontalSwipeGesture extends GestureDetector.SimpleOnGestureListener {

    /**
     * Minimum horizontal travel, in pixels, for a fling to count as a swipe.
     */
    public static final int SWIPE_DISTANCE_THRESHOLD = 100;
    /**
     * Minimum horizontal speed, in pixels per second, for a fling to count as a swipe.
     */
    public static final int SWIPE_VELOCITY_THRESHOLD = 100;

    public HorizontallySwipeable target;

    public HorizontalSwipeGesture(HorizontallySwipeable target) {
        this.target = target;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true keeps the detector tracking the gesture, so the fling can be reported.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The start event can be missing when the DOWN was consumed elsewhere.
        if (e1 == null || e2 == null || target == null) {
            return false;
        }

        float distanceX = e2.getX() - e1.getX();
        float distanceY = e2.getY() - e1.getY();

        // Only a fling that travels further sideways than up or down is a horizontal swipe.
        if (Math.abs(distanceX) > Math.abs(distanceY)
                && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
                && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
            if (distanceX < 0) {
                target.onSwipeLeft();
            } else {
                target.onSwipeRight();
            }
            return true;
        }

        return false;
    }
}
