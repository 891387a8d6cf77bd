package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** Replacement for MPAndroidChart: the data sets that one chart shows. */
public class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> dataSets;

    @SafeVarargs
    public ChartData(T... dataSets) {
        // Fixed-size list, unlike MPAndroidChart's, so adding a set to it throws.
        this.dataSets = Arrays.asList(dataSets);
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }
}
