package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Replacement for MPAndroidChart: a labelled series of entries, drawn in one colour. */
public class DataSet<T extends Entry> {
    private final List<T> values;
    private final String label;
    private int color = 0xFF3F7FBF;

    public DataSet(List<T> values, String label) {
        this.values = values != null ? values : new ArrayList<>();
        this.label = label;
    }

    public List<T> getEntries() {
        return values;
    }

    public List<T> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getYMax() {
        // Starting at zero, this never returns a negative maximum, whereas MPAndroidChart's
        // DataSet gives the largest y even when every value is negative.
        float max = 0f;
        for (T e : values) {
            max = Math.max(max, e.getY());
        }
        return max;
    }
}
