/*
 * Draws an ImageView that the user can pinch to zoom and drag to pan. onTouchEvent feeds every
 * event to a ScaleGestureDetector whose listener multiplies scaleFactor. While a scale is in
 * progress, moves pan by the change in the focal point; otherwise they pan by the active finger's
 * movement. onDraw applies the accumulated translation first, then scales around the current or
 * last focal point. The pointer id and the last touch and focus positions are kept between events
 * so that each move adds only its delta.
 */
package com.lanmedex.saadfollowapp.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class mImageView extends ImageView {


    private ScaleGestureDetector scaleDetector;
    /**
     * scaleFactor starts at 1 (no zoom) and is cumulative with no limit. lastFocusX and lastFocusY
     * are the focal point used as the scale pivot once a pinch ends.
     */
    private float scaleFactor = 1.f,lastFocusX,lastFocusY;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * Total pan offset in pixels, added to by both drag and pinch moves.
     */
    private float translateX ;
    private float translateY ;


    /**
     * Holds -1 until the first ACTION_DOWN records a real pointer id.
     */
    private int activePointerId;

    public mImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        activePointerId = -1;
        scaleDetector = new ScaleGestureDetector(getContext(),new ScaleListener());
    }

    public mImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activePointerId = -1;
        scaleDetector = new ScaleGestureDetector(context,new ScaleListener());
    }

    @Override
    public void onDraw(Canvas canvas){
        canvas.save();
        canvas.translate(translateX, translateY);
        float focusX;
        float focusY;
        if (scaleDetector.isInProgress()) {
            focusX = scaleDetector.getFocusX();
            focusY = scaleDetector.getFocusY();
        } else {
           focusX = lastFocusX;
           focusY = lastFocusY;
        }
        // Scaling keeps the pivot fixed. With scaleFactor 2 and focus (100,50), the image point
        // (100,50) stays put and (150,50) is drawn at (200,50), before the translation is applied.
        canvas.scale(scaleFactor, scaleFactor, focusX, focusY);
        super.onDraw(canvas);
        // Restoring the canvas stops the transform from reaching anything drawn after this view's
        // content.
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees the event first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        int pointerIndex = 0;
        float x = 0;
        float y = 0;

        // The mask strips the pointer index bits so multi-touch actions match their base action
        // codes.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if (scaleDetector.isInProgress())
                    return true;
                x = ev.getX();
                y = ev.getY();
                lastTouchX = x;
                lastTouchY = y;
                activePointerId = ev.getPointerId(pointerIndex);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (scaleDetector.isInProgress()) {
                    // If the scale is in progress, pan the canvas according to how the focal point moves
                    float focusX = scaleDetector.getFocusX();
                    float focusY = scaleDetector.getFocusY();
                    float deltaX = focusX - lastFocusX;
                    float deltaY = focusY - lastFocusY;
                    translateX += deltaX;
                    translateY += deltaY;
                    invalidate();
                    lastFocusX = focusX;
                    lastFocusY = focusY;
                    return true;
                }

                // A single-finger drag moving from x 100 to x 130 adds 30 to translateX, and the
                // new position becomes the baseline for the next move.
                pointerIndex = ev.findPointerIndex(activePointerId);
                x = ev.getX(pointerIndex);
                y = ev.getY(pointerIndex);

                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;

                translateX += dx;
                translateY += dy;

                invalidate();

                lastTouchX = x;
                lastTouchY = y;

                break;
            }


            case MotionEvent.ACTION_POINTER_UP: {
                // For ACTION_POINTER_UP the lifted pointer's index is packed into the action
                // value.
                pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                } else {
                    final int tempPointerIndex = ev.findPointerIndex(activePointerId);
                    lastTouchX = ev.getX(tempPointerIndex);
                    lastTouchY = ev.getY(tempPointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                if (scaleDetector.isInProgress())
                    return true;

                // The focus at the moment a second finger lands becomes the baseline, so the first
                // pinch move pans only by real focal movement.
                float focusX = scaleDetector.getFocusX();
                float focusY = scaleDetector.getFocusY();
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            }
        }
        return true;
    }

    /**
     * Each scale step multiplies the running factor: two steps of 1.1 from 1.0 give 1.21.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            invalidate();
            return true;
        }
    }
}
