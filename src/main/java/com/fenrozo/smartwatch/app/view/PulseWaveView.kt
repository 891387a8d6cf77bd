/*
 * Draws three rings spaced a third of a 1.5 s cycle apart, each growing from the centre to half
 * the smaller side as it fades; onDraw asks for the next frame only while the view is shown.
 */
package com.fenrozo.smartwatch.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/** 录音中提示：从中心向外扩散、逐渐变淡的圆环，可见时持续动画。 */
class PulseWaveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#0D73FD") }
    private val periodMs = 1500L

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val maxR = minOf(width, height) / 2f
        if (maxR <= 0f) return
        // t is the position within the current 1500 ms cycle, from 0 to 1. At 750 ms t = 0.5, so
        // the rings sit at p = 0.5, 0.83 and 0.17, and the first one has alpha 80.
        val t = (SystemClock.uptimeMillis() % periodMs) / periodMs.toFloat()
        for (i in 0 until 3) {
            val p = (t + i / 3f) % 1f
            paint.alpha = ((1f - p) * 160).toInt()
            canvas.drawCircle(width / 2f, height / 2f, maxR * p, paint)
        }
        if (isShown) postInvalidateOnAnimation()
    }
}
