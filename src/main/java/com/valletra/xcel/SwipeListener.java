package com.valletra.xcel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/*SWIPE DETECTION CLASS TO READ AND PROCESS COMPLEX TOUCH  OPERATIONS */

public class SwipeListener implements View.OnTouchListener {

    /**
     * Touches are passed to this detector. Subclasses react by overriding the empty hook methods
     * below.
     */
    private final GestureDetector gestureDetector;

    public SwipeListener (Context ctx){
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /*
         * Set values for SWIPES SWIPE_THRESHOLD, SWIPE_VELOCITY_THRESHOLD applied to intended view
         *
         * */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // DEFINING SWIPE OPERATIONS
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // The larger axis decides the direction. For example, diffX 150 with diffY -120 is a
            // right swipe and never a top swipe.
            if (Math.abs(diffX) > Math.abs(diffY)) {              //DETECT HORIZONTAL SWIPES ONLY
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) { //SENSE  HORIZONTAL SWIPES
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                }
            } else {
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) { //DETECT VERTICAL SWIPES
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                }
            }
            // Every fling is reported as handled, even when it is below the thresholds.
            return true;
        }

        //DEFINING LONG PRESS EVENTS
        @Override
        public void onLongPress(MotionEvent e)
        {
            onHold();
            super.onLongPress(e);
        }

        //DEFINFING SINGLE TAP EVENT
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            onClick();
            return super.onSingleTapUp(e);
        }

    }
    //INITIALIZING TOUCH LISTENER
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    //DEFINING SWIPE EVENT FUNCTIONS FOR INHERIT ACTIVITIES
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    //DEFINING LONG PRESS EVENT FUNCTION
    public void onHold(){

    }

    //DEFINING CLICK EVENT FUNCTION
    public void onClick(){

    }
}
