/*
 * Measures text for drawing on a canvas.
 */
package com.fenrozo.smartwatch.app.utils;

import android.graphics.Paint;
import android.graphics.Rect;

import com.blankj.utilcode.util.StringUtils;

public class CanvasPaintTextUtils {

    /**
     * Returns {0, 0} for null or empty text. Width comes from the tight glyph bounds of this text.
     * Height is the font's bottom minus top, so it is the same for any text drawn with this paint.
     */
    public static int[] getTextWH(Paint paint, String text) {
        int[] wh = {0, 0};
        if(StringUtils.isEmpty(text)) {
            return wh;
        }
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        wh[0] = bounds.right - bounds.left;
        // 计算单行文字高度
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        wh[1] = fontMetrics.bottom - fontMetrics.top;
        return wh;
    }
}
