/*
 * Draws a vertical battery icon scaled to the view's current size: a filled cap centred at the
 * top, a stroked rounded body beneath it, and up to four bars stacked upward from the bottom of
 * the body. The only state is the level stored by setBatteryLevel, which also triggers a redraw.
 * onDraw works out every coordinate from width and height on each pass, so the icon follows
 * whatever size layout gives it.
 */
package com.fenrozo.smartwatch.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * <b>竖向电池图形组件</b>
 *
 * 顶部为电池头，下方为圆角边框，内部按电量绘制 0~4 个电量格。
 */
class BatteryVerticalView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#0D0B0B")
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }

    private val levelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#0D0B0B")
        style = Paint.Style.FILL
    }

    private val tipPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#0D0B0B")
        style = Paint.Style.FILL
    }

    /**
     * Percentage kept within 0..100 by setBatteryLevel; the starting 0 draws only the cap and
     * outline.
     */
    private var batteryLevel = 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        val width = width.toFloat()
        val height = height.toFloat()

        // 电池头：居中，宽度为 30%，高度为 12%
        val tipWidth = width * 0.3f
        val tipHeight = height * 0.12f
        
        val tipLeft = (width - tipWidth) / 2f
        val tipRight = tipLeft + tipWidth
        val tipTop = 0f
        val tipBottom = tipHeight
        
        canvas.drawRect(tipLeft, tipTop, tipRight, tipBottom, tipPaint)

        // 主体边框
        val left = width * 0.15f
        val top = tipBottom
        val right = width * 0.85f
        val bottom = height * 0.92f

        canvas.drawRoundRect(left, top, right, bottom, 8f, 8f, outlinePaint)

        // 电量格
        if (batteryLevel > 0) {
            val padding = 4f
            val innerLeft = left + padding
            val innerRight = right - padding
            val innerBottom = bottom - padding
            // For a view 100 px tall the body spans 12..92, which leaves 68 px of available height
            // and 17 px per bar.
            val availableHeight = bottom - top - 12f
            
            val segmentHeight = availableHeight / 4f
            val gap = 1f
            
            // Each bar stands for a full 20-point band above 20, so 85 gives four bars, 61 gives
            // three, and any level of 20 or less draws none.
            val levelCount = when {
                batteryLevel > 80 -> 4
                batteryLevel > 60 -> 3
                batteryLevel > 40 -> 2
                batteryLevel > 20 -> 1
                else -> 0
            }

            for (i in 0 until levelCount) {
                // Bar i is raised by i bar heights plus i gaps from the inner bottom, so bar 0
                // sits lowest.
                val segBottom = innerBottom - (i * (segmentHeight + gap))
                val segTop = segBottom - segmentHeight
                canvas.drawRect(innerLeft, segTop, innerRight, segBottom, levelPaint)
            }
        }
    }

    fun setBatteryLevel(level: Int) {
        this.batteryLevel = level.coerceIn(0, 100)
        invalidate()
    }
}
