/*
 * Draws one filled rectangle, or a row of them, whose size follows a progress value that a
 * main-thread coroutine sweeps repeatedly from 0 toward 1 over animationDuration. startAnimation
 * launches the loop, and the run functions recompute progress about every 16 ms and call
 * invalidate. onDraw then turns progress into geometry according to animationMode. Attaching
 * starts the loop and detaching cancels it.
 */
package com.fenrozo.smartwatch.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fenrozo.smartwatch.app.skin.SkinManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 动画矩形视图，支持多种动画效果
 * 可设置矩形颜色、动画速度和动画类型
 */
class RectangleAnimationView @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null, 
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 动画模式枚举
    enum class AnimationMode {
        LEFT_TO_RIGHT,      // 从左到右
        RIGHT_TO_LEFT,      // 从右到左
        TOP_TO_BOTTOM,      // 从上到下
        BOTTOM_TO_TOP,      // 从下到上
        CENTER_EXPAND,      // 中心扩展
        WAVE,               // 波浪效果
        MULTIPLE_RECTANGLES // 多个矩形
    }

    // 画笔，默认使用皮肤的文本主色
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        // 使用皮肤系统的文本主色
        color = try {
            // Any failure resolving the skin attribute falls back to opaque white, so a missing
            // theme attribute does not break construction.
            SkinManager.resolveColor(context, com.fenrozo.smartwatch.app.R.attr.skinTextPrimary)
        } catch (e: Throwable) {
            // 如果皮肤解析失败，使用默认的白色
            android.graphics.Color.parseColor("#FFFFFF")
        }
    }

    // 动画进度
    private var progress = 0.0f
    // 动画持续时间
    private var animationDuration = 2000L
    // 动画模式
    private var animationMode = AnimationMode.BOTTOM_TO_TOP
    // 矩形数量（多个矩形动画时使用）
    private var maxRectangles = 5
    // 矩形间距（多个矩形动画时使用）
    private var rectangleSpacing = 10f
    // 矩形圆角
    private var cornerRadius = 0f

    // 动画协程任务
    private var animationJob: Job? = null

    /**
     * 设置动画颜色
     */
    fun setAnimationColor(color: Int) {
        paint.color = color
        invalidate()
    }

    /**
     * 设置动画持续时间(毫秒)
     */
    fun setAnimationDuration(duration: Long) {
        animationDuration = duration
        // Restarting goes through stopAnimation, so progress drops back to 0 and the new duration
        // or mode begins from an empty shape.
        restartAnimation()
    }

    /**
     * 设置动画模式
     */
    fun setAnimationMode(mode: AnimationMode) {
        animationMode = mode
        restartAnimation()
    }

    /**
     * 设置最大矩形数量（用于多个矩形动画）
     */
    fun setMaxRectangles(count: Int) {
        maxRectangles = count
        // Count, spacing and corner radius only request a redraw; the running loop picks them up
        // on the next frame.
        invalidate()
    }

    /**
     * 设置矩形间距（用于多个矩形动画）
     */
    fun setRectangleSpacing(spacing: Float) {
        rectangleSpacing = spacing
        invalidate()
    }

    /**
     * 设置矩形圆角
     */
    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    /**
     * 启动动画
     */
    fun startAnimation() {
        stopAnimation()
        // If the view is not attached yet, the while condition is false at once and the job ends
        // without drawing; onAttachedToWindow starts it again later.
        animationJob = CoroutineScope(Dispatchers.Main).launch {
            // 循环播放动画
            while (isAttachedToWindow) {
                when (animationMode) {
                    AnimationMode.MULTIPLE_RECTANGLES -> runMultipleRectanglesAnimation()
                    else -> runSingleRectangleAnimation()
                }
                // 每轮动画之间添加延迟
                delay(animationDuration)
            }
        }
    }

    /**
     * 停止动画
     */
    fun stopAnimation() {
        animationJob?.cancel()
        animationJob = null
        progress = 0f
        // With progress at 0 every single-rectangle mode yields a zero-size rectangle and the
        // multi-rectangle mode draws none, so a stopped view is blank.
        invalidate()
    }

    /**
     * 重新开始动画
     */
    fun restartAnimation() {
        stopAnimation()
        startAnimation()
    }

    /**
     * 运行单个矩形动画
     */
    private suspend fun runSingleRectangleAnimation() {
        val startTime = System.currentTimeMillis()

        while (isAttachedToWindow) {
            val elapsedTime = System.currentTimeMillis() - startTime
            // The modulo wraps elapsed time into one cycle, e.g. duration 2000 and 2500 ms elapsed
            // give 500 / 2000 = 0.25; a duration of 0 makes the Long modulo throw
            // ArithmeticException.
            progress = (elapsedTime % animationDuration).toFloat() / animationDuration
            invalidate()

            // 约60fps刷新率
            delay(16)
        }
    }

    /**
     * 运行多个矩形动画
     */
    private suspend fun runMultipleRectanglesAnimation() {
        val startTime = System.currentTimeMillis()

        while (isAttachedToWindow) {
            val elapsedTime = System.currentTimeMillis() - startTime
            progress = (elapsedTime % animationDuration).toFloat() / animationDuration
            invalidate()

            delay(16)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        when (animationMode) {
            AnimationMode.MULTIPLE_RECTANGLES -> drawMultipleRectangles(canvas)
            else -> drawAnimationShape(canvas)
        }
    }

    /**
     * 绘制多个矩形
     */
    private fun drawMultipleRectangles(canvas: Canvas) {
        val totalWidth = width.toFloat()
        // The spacing gaps are subtracted before dividing, e.g. width 250, 5 rectangles and
        // spacing 10 give (250 - 40) / 5 = 42 px each.
        val rectangleWidth = (totalWidth - (maxRectangles - 1) * rectangleSpacing) / maxRectangles

        // 计算当前应该显示多少个矩形及其填充程度
        val filledRectangles = progress * maxRectangles

        for (i in 0 until maxRectangles) {
            // Rectangle i is full once progress * count passes i + 1 and partly filled in between,
            // e.g. 0.5 * 5 = 2.5 fills rectangles 0 and 1, half-fills rectangle 2 (104 to 125 px
            // with the numbers above) and leaves 3 and 4 undrawn.
            val rectangleProgress = (filledRectangles - i).coerceIn(0f, 1f)

            if (rectangleProgress > 0) {
                val left = i * (rectangleWidth + rectangleSpacing)
                val right = left + rectangleWidth * rectangleProgress

                val rect = RectF(left, 0f, right, height.toFloat())

                // 绘制矩形（有圆角或无圆角）
                if (cornerRadius > 0) {
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
                } else {
                    canvas.drawRect(rect, paint)
                }
            }
        }
    }

    /**
     * 根据动画模式绘制形状
     */
    private fun drawAnimationShape(canvas: Canvas) {
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()

        // Directional branches anchor the rectangle to the edge it grows from and scale only the
        // opposite side by progress.
        val rect = when (animationMode) {
            AnimationMode.LEFT_TO_RIGHT -> {
                RectF(0f, 0f, viewWidth * progress, viewHeight)
            }

            AnimationMode.RIGHT_TO_LEFT -> {
                RectF(viewWidth * (1 - progress), 0f, viewWidth, viewHeight)
            }

            AnimationMode.TOP_TO_BOTTOM -> {
                RectF(0f, 0f, viewWidth, viewHeight * progress)
            }

            AnimationMode.BOTTOM_TO_TOP -> {
                RectF(0f, viewHeight * (1 - progress), viewWidth, viewHeight)
            }

            AnimationMode.CENTER_EXPAND -> {
                val centerX = viewWidth / 2
                val centerY = viewHeight / 2
                // Half-extents make the rectangle grow symmetrically about the center, e.g. width
                // 200 at progress 0.5 spans 50 to 150.
                val expandedWidth = viewWidth * progress / 2
                val expandedHeight = viewHeight * progress / 2

                RectF(
                    centerX - expandedWidth,
                    centerY - expandedHeight,
                    centerX + expandedWidth,
                    centerY + expandedHeight
                )
            }

            AnimationMode.WAVE -> {
                val waveHeight = viewHeight / 3
                // A band one third of the view tall rises from the bottom edge with its bottom
                // clamped to the view, e.g. height 300 at progress 0.25 gives top 225 and bottom
                // min(300, 325) = 300.
                val waveTop = viewHeight - (viewHeight * progress)
                RectF(0f, waveTop, viewWidth, minOf(viewHeight, waveTop + waveHeight))
            }

            else -> RectF(0f, 0f, viewWidth * progress, viewHeight)
        }

        // 绘制矩形（有圆角或无圆角）
        if (cornerRadius > 0) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        } else {
            canvas.drawRect(rect, paint)
        }
    }
}
