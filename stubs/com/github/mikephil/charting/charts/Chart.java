package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.ChartData;

/**
 * Replacement for MPAndroidChart (only on JitPack, which this build cannot reach): a View that holds chart data and
 * an x axis, and draws the data (see the subclasses) whenever the data is set.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private final AxisBase xAxis = new AxisBase();

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public AxisBase getXAxis() {
        return xAxis;
    }
}
