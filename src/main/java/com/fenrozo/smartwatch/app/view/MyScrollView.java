/*
 * A ScrollView that stops intercepting once a drag turns horizontal, so its children get
 * horizontal gestures while vertical drags still scroll. Both touch callbacks feed a
 * VelocityTracker and clear it on up or cancel. The tracker is obtained at construction, recycled
 * on detach and obtained again on reattach.
 */
package com.fenrozo.smartwatch.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;
    /**
     * Set by the first move that is more horizontal than vertical and cleared only by the next
     * ACTION_DOWN.
     */
    private boolean horizontalDrag = false;

    public MyScrollView(Context context) {
        super(context);
        initVelocityTracker();
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVelocityTracker();
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVelocityTracker();
    }

    private void initVelocityTracker() {
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (velocityTracker == null) {
            initVelocityTracker();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulled after recycling so onAttachedToWindow knows to obtain a new one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        velocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                // E.g. 30 px across and 10 px down sets the flag; from then on even vertical moves
                // return false until a new gesture starts.
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                    horizontalDrag = true;
                }
                if (horizontalDrag) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.clear();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.clear();
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        velocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.clear();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.clear();
                break;
        }

        return super.onTouchEvent(ev);
    }

}
