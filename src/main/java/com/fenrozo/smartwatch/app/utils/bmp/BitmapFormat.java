/*
 * Lists the bit depths BitmapConverter accepts; getValue returns 8, 16 or 24, which sets the
 * palette size and bytes per pixel.
 */
package com.fenrozo.smartwatch.app.utils.bmp;

public enum BitmapFormat {
    BITMAP_8_BIT_COLOR(8),
    BITMAP_16_BIT_COLOR(16),
    BITMAP_24_BIT_COLOR(24);
    private int value;

    BitmapFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
