/*
 * Draws a crop frame over the view and lets touch move or resize it. The rectangle crop is shared
 * state: onSizeChanged resets it, onTouchEvent moves or resizes it, and onDraw dims everything
 * outside it. Reads return a copy or fractions of the view size, so callers cannot change the
 * frame.
 */
package com.fenrozo.smartwatch.app.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * 拍照后的裁剪框：框外压暗，拖动四角调整大小、拖动框内移动。
 * [getCropRect] 为视图坐标，[getNormalizedCropRect] 为相对视图宽高的 0..1 比例。
 */
class CropOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val dimPaint = Paint().apply { color = Color.argb(0x99, 0, 0, 0) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        color = Color.WHITE
    }
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val crop = RectF()
    /**
     * A touch within this distance of a corner on both axes grabs that corner.
     */
    private val touchSlop = 24 * density
    /**
     * Resizing never makes either side shorter than this.
     */
    private val minSize = 48 * density
    /**
     * This is an index into corners(): 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, and
     * -1 when no corner is held.
     */
    private var dragCorner = -1
    private var dragMove = false
    private var lastX = 0f
    private var lastY = 0f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Any size change resets the frame and discards earlier edits. For a 1000×2000 view the
        // frame becomes 100,400 to 900,1600.
        crop.set(w * 0.1f, h * 0.2f, w * 0.9f, h * 0.8f)
    }

    fun getCropRect(): RectF = RectF(crop)

    fun getNormalizedCropRect(): RectF {
        // Before layout, the whole view is reported as the crop.
        if (width == 0 || height == 0) return RectF(0f, 0f, 1f, 1f)
        return RectF(crop.left / width, crop.top / height, crop.right / width, crop.bottom / height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val outside = Path().apply {
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            // The inner rectangle is wound the other way, so with the default winding fill it
            // becomes a hole and only the outside is dimmed.
            addRect(crop, Path.Direction.CCW)
        }
        canvas.drawPath(outside, dimPaint)
        canvas.drawRect(crop, framePaint)
        corners().forEach { (x, y) -> canvas.drawCircle(x, y, 6 * density, cornerPaint) }
    }

    private fun corners() = listOf(
        crop.left to crop.top, crop.right to crop.top, crop.left to crop.bottom, crop.right to crop.bottom
    )

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // When several corners are close, the first one in list order wins.
                dragCorner = corners().indexOfFirst { (x, y) -> abs(x - event.x) < touchSlop && abs(y - event.y) < touchSlop }
                dragMove = dragCorner < 0 && crop.contains(event.x, event.y)
                lastX = event.x
                lastY = event.y
                // Returning false for a touch outside the frame and corners means this view gets
                // no MOVE events for that gesture.
                return dragCorner >= 0 || dragMove
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastX
                val dy = event.y - lastY
                lastX = event.x
                lastY = event.y
                if (dragMove) {
                    // Each step is clamped to the space left on each side, so the frame stops at
                    // the view edges without changing size.
                    crop.offset(dx.coerceIn(-crop.left, width - crop.right), dy.coerceIn(-crop.top, height - crop.bottom))
                } else if (dragCorner >= 0) {
                    val x = event.x.coerceIn(0f, width.toFloat())
                    val y = event.y.coerceIn(0f, height.toFloat())
                    // Even indices are left corners and indices below 2 are top corners. For
                    // example, with minSize at 48 px and left at 100, dragging corner 3 to x=50
                    // gives right = 148.
                    if (dragCorner % 2 == 0) crop.left = minOf(x, crop.right - minSize) else crop.right = maxOf(x, crop.left + minSize)
                    if (dragCorner < 2) crop.top = minOf(y, crop.bottom - minSize) else crop.bottom = maxOf(y, crop.top + minSize)
                }
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragCorner = -1
                dragMove = false
            }
        }
        // After UP or CANCEL the drag state is cleared and the event goes to the default View
        // handling.
        return super.onTouchEvent(event)
    }
}
