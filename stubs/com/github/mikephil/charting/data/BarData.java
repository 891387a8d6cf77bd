package com.github.mikephil.charting.data;

/** Replacement for MPAndroidChart: the data of a bar chart. */
public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }
}
