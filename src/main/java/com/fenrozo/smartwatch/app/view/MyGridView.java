/*
 * A GridView whose height is measured with an AT_MOST spec of a huge size, so it reports the
 * height of all its rows instead of scrolling them itself.
 */
package com.fenrozo.smartwatch.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    @SuppressWarnings("unused")
    public MyGridView(android.content.Context context,
                      android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public MyGridView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // Shifted by two because a measure spec keeps its mode in the top two bits.
        int mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        /**
         * 重新计算控件的高、宽
         */
        super.onMeasure(widthMeasureSpec, mExpandSpec);
    }
}
