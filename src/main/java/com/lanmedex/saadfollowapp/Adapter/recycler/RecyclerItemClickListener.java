/*
 * Turns touches on a RecyclerView into row clicks. onInterceptTouchEvent feeds events to a
 * GestureDetector and reports a tap as onItemClick, while the detector's onLongPress reports
 * onItemLongClick. Both callbacks get the row under the touch and its adapter position.
 */
package com.lanmedex.saadfollowapp.Adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener){
        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            /*
            *
            * onSingleTapUp returns true so that gestureDetector.onTouchEvent
            * reports a finished tap
            *
             */

            @Override
            public void onLongPress(MotionEvent e) {

                // A long press over empty space finds no child, so nothing is called.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if(childView != null && listener!=null){

                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1), so the
                    // listener may receive -1.
                    listener.onItemLongClick(childView,recyclerView.getChildAdapterPosition(childView));

                }

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {



    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {

        View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());

        // The && stops at the first false, so events over empty space, or when there is no
        // listener, never reach the detector.
        if(childView != null && listener!=null && gestureDetector.onTouchEvent(event)){

            listener.onItemClick(childView,recyclerView.getChildAdapterPosition(childView));

        }

        // Returning false lets the RecyclerView keep scrolling and lets its children keep getting
        // touches.
        return false;
    }

}
