/*
 * Turns raw touches on a RecyclerView into row taps. Every event is fed to a gesture detector, and
 * on a single tap the row under the finger and its adapter position go to the listener.
 */
package com.valletra.xcel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a row as onClick(row, adapter position). It never consumes the touch, so
 * the row's own click listeners still fire.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    private onItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerClickListener(Context context, final RecyclerView recyclerView, onItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // getChildAdapterPosition can give RecyclerView.NO_POSITION for a row whose
                    // data is changing, and that value is passed on as it is.
                    RecyclerClickListener.this.listener.onClick(child, recyclerView.getChildAdapterPosition(child));
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the gesture to the rows, so onTouchEvent below is not called for
        // it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
