package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Replacement for MPAndroidChart's bar chart: one bar per entry of the first data set, its height scaled to the
 * largest value, with the x axis label of each bar under it.
 */
public class BarChart extends Chart<BarData> {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        labelPaint.setColor(0xFF333333);
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData data = getData();
        // Only the first data set is drawn here, with no legend, whereas MPAndroidChart's BarChart
        // draws every data set of the BarData.
        BarDataSet set = data != null ? data.getDataSetByIndex(0) : null;
        if (set == null || set.getEntryCount() == 0) {
            return;
        }
        float labelHeight = labelPaint.getTextSize() * 1.5f;
        float plotHeight = getHeight() - getPaddingTop() - getPaddingBottom() - labelHeight;
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) set.getEntryCount();
        float max = set.getYMax() > 0 ? set.getYMax() : 1f;
        float bottom = getPaddingTop() + plotHeight;
        barPaint.setColor(set.getColor());
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry entry = set.getValues().get(i);
            float left = getPaddingLeft() + i * slot + slot * 0.15f;
            float right = left + slot * 0.7f;
            // Negative values get no height here, whereas MPAndroidChart draws them as bars below
            // the zero line.
            float top = bottom - plotHeight * Math.max(0f, entry.getY()) / max;
            canvas.drawRect(left, top, right, bottom, barPaint);
            canvas.drawText(getXAxis().getFormattedLabel(entry.getX()), (left + right) / 2, bottom + labelPaint.getTextSize(),
                    labelPaint);
        }
    }
}
