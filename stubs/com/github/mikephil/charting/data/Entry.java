package com.github.mikephil.charting.data;

/**
 * Replacement for MPAndroidChart (not served by any registry here): one point of a chart, at x with the value y,
 * and an optional object that the app hangs on it (a date, a label...).
 */
public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
