package com.github.mikephil.charting.data;

import java.util.List;

/** Replacement for MPAndroidChart: the bars of a bar chart. */
public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
