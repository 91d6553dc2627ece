/*
 * Wraps a GestureDetector. onTouch passes every event to the detector, and the inner
 * GestureListener maps the detector's callbacks onto the outer class's overridable methods. A
 * subclass is attached to a view as its touch listener and overrides only the gestures it wants.
 */
package com.pellefen.music.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a view into taps, double taps, long presses and swipes in four directions.
 * Every callback does nothing by default, so callers override only what they need. A single tap
 * is reported once it is clear that no second tap follows.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Measured in raw pixels rather than dp, so the physical distance needed shrinks on denser
     * screens.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event, the down included, has to reach the detector for taps, long presses and
        // flings to be recognised.
        return gestureDetector.onTouchEvent(event);
    }

    public void onClick() {
    }

    public void onDoubleClick() {
    }

    public void onLongClick() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is what lets the rest of the gesture arrive.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleClick();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Runs while the finger is still down, once the press has lasted long enough; nothing
            // is returned, so it cannot consume the event.
            onLongClick();
        }

        /**
         * The longer axis of the movement decides between horizontal and vertical. A swipe needs
         * to travel at least 100px at 100px/s or faster.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling whose start event is null is not treated as a swipe.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Moving 150px right and 40px down with velocityX 800 is a right swipe. The same move
            // at velocityX 50 reports nothing and returns false. When both axes moved equally, the
            // vertical branch decides.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeDown();
                } else {
                    onSwipeUp();
                }
                return true;
            }
            // False means the move was too short or too slow, and no swipe callback ran.
            return false;
        }
    }
}
