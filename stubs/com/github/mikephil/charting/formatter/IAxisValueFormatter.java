package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Replacement for MPAndroidChart: turns a position on an axis into its label. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
