/*
 * A RecyclerViewPager that does not intercept touch moves that are more vertical than horizontal,
 * leaving them to its children, and otherwise uses the pager's own interception. The down point is
 * stored on ACTION_DOWN and each move is compared against it.
 */
package com.fenrozo.smartwatch.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenrozo.smartwatch.app.logging.AppLog;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class MyLoopRecyclerViewPager extends RecyclerViewPager {

    private final String tag = MyLoopRecyclerViewPager.class.getSimpleName();
    private float downX;
    private float downY;
    private int loopCount = 10;

    public MyLoopRecyclerViewPager(Context context) {
        super(context);
    }

    public MyLoopRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float moveX = e.getX();
        float moveY = e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = moveX;
                downY = moveY;
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断是否为 上下方向滑动
                if (Math.abs(moveX - downX) < Math.abs(moveY - downY)) {
                    AppLog.i(tag, "=============向下滑动");
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

}
