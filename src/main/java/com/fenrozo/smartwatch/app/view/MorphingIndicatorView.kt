/*
 * Draws a row of rounded dots in which one wider pill marks the current page and stretches toward
 * the next page as a ViewPager2 scrolls. Sizes and colours come from XML attributes in init, with
 * dp defaults. The count and position arrive through setCount, setPageProgress or the callback
 * that setupWithViewPager2 registers, and each of these only stores state and asks for a redraw or
 * a new layout. onMeasure and onDraw use the same width formula, so the row fills its measured
 * size and is centred between the paddings.
 */
package com.fenrozo.smartwatch.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ConvertUtils
import com.fenrozo.smartwatch.app.R

/**
 * 自定义指示器（胶囊形态的 MorphingIndicator）
 *
 * 一组圆角矩形的小圆点，通过 ViewPager2 的滚动回调实时改变「拉伸」效果：
 * 当前选中的圆点会随着翻页动画逐渐被「拉长」与「收缩」。
 *
 * 支持在 XML 中配置：
 *  - miv_count
 *  - miv_selected_color / miv_unselected_color
 *  - miv_dot_size / miv_selected_width / miv_dot_gap / miv_corner_radius
 *
 * 通过 [setupWithViewPager2] 绑定时, 从 Adapter 读取数量。
 */
class MorphingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** 圆点总个数 */
    private var dotCount: Int = 2

    /** 选中点状态下的宽度 */
    private var selectedWidth: Float = ConvertUtils.dp2px(24f).toFloat()
    /** 普通小圆点的高度（直径） */
    private var dotSize: Float = ConvertUtils.dp2px(6f).toFloat()
    /** 圆点之间的间距 */
    private var dotGap: Float = ConvertUtils.dp2px(10f).toFloat()
    /** 圆点的圆角半径 */
    private var cornerRadius: Float = ConvertUtils.dp2px(3f).toFloat()

    @ColorInt private var selectedColor: Int = Color.WHITE
    @ColorInt private var unselectedColor: Int = Color.parseColor("#555555")

    private val unselectedPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val selectedPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    /** 当前选中位置 (整数部分) 与 偏移进度(0~1) */
    private var pagePosition: Int = 0
    private var pageOffset: Float = 0f

    private val dotRect: RectF = RectF()

    init {
        if (attrs != null) {
            // Any attribute missing from the XML keeps the dp default above, because each getter
            // falls back to the field's current value.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.MorphingIndicatorView, defStyleAttr, 0)
            dotCount = ta.getInt(R.styleable.MorphingIndicatorView_miv_count, dotCount)
            selectedWidth = ta.getDimension(R.styleable.MorphingIndicatorView_miv_selected_width, selectedWidth)
            dotSize = ta.getDimension(R.styleable.MorphingIndicatorView_miv_dot_size, dotSize)
            dotGap = ta.getDimension(R.styleable.MorphingIndicatorView_miv_dot_gap, dotGap)
            cornerRadius = ta.getDimension(R.styleable.MorphingIndicatorView_miv_corner_radius, cornerRadius)
            selectedColor = ta.getColor(R.styleable.MorphingIndicatorView_miv_selected_color, selectedColor)
            unselectedColor = ta.getColor(R.styleable.MorphingIndicatorView_miv_unselected_color, unselectedColor)
            ta.recycle()
        }
        // The paints take their colours once, here, after the attributes have been read.
        unselectedPaint.color = unselectedColor
        selectedPaint.color = selectedColor
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only one slot is wide, so the row is one selected width plus dotCount − 1 steps of dot
        // plus gap. With the defaults and three dots that is 24 + 2 × 16 = 56 dp.
        val totalWidth = if (dotCount <= 0) 0f
        else selectedWidth + (dotCount - 1) * (dotSize + dotGap)
        val totalHeight = dotSize

        val w = (paddingLeft + paddingRight + totalWidth).toInt()
        val h = (paddingTop + paddingBottom + totalHeight).toInt()
        // resolveSize lets an exact or tighter parent constraint override the content size.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (dotCount <= 0) return

        val totalWidth = selectedWidth + (dotCount - 1) * (dotSize + dotGap)
        val startX = paddingLeft + (width - paddingLeft - paddingRight - totalWidth) / 2f
        val centerY = height / 2f

        // 当前选中位置 (整数部分)
        val currentPosition = pagePosition.coerceIn(0, dotCount - 1)
        // On the last dot, next equals current, and the pill code below treats that as a resting
        // state.
        val nextPosition = (currentPosition + 1).coerceAtMost(dotCount - 1)
        val progress = pageOffset.coerceIn(0f, 1f)

        // 1) 绘制所有未选中点（按位置平铺）。
        // 选中点在切换过程中所占据的总宽度 == 一个未选中点 + (selectedWidth - dotSize)。
        val selectedExtra = selectedWidth - dotSize
        for (i in 0 until dotCount) {
            // Dots up to the current one keep their plain slot. Dots after it are pushed right by
            // the pill's extra width, and the next dot slides back by (1 − progress) of that
            // width. With the defaults the extra width is 18 dp, so at progress 0.25 the next dot
            // is shifted 13.5 dp.
            val offsetX = i * (dotSize + dotGap) +
                when (i) {
                    in 0..currentPosition -> 0f
                    nextPosition -> (1f - progress) * selectedExtra
                    else -> selectedExtra
                }
            val l = startX + offsetX
            val t = centerY - dotSize / 2f
            val r = l + dotSize
            val b = centerY + dotSize / 2f
            dotRect.set(l, t, r, b)
            canvas.drawRoundRect(dotRect, cornerRadius, cornerRadius, unselectedPaint)
        }

        // 2) 计算「选中矩形」的 left 与 right，使其在 currentPosition -> nextPosition 之间连续插值。
        //   - 处于静止状态时：矩形 = [streakLeft, streakLeft + selectedWidth]
        //   - 从 current 滚向 next 时：前半段 right 端向 next 方向伸展, 后半段 left 端向 next 方向收敛
        val streakLeft = startX + currentPosition * (dotSize + dotGap)
        val nextLeft = startX + nextPosition * (dotSize + dotGap)
        val left: Float
        val right: Float
        // A zero offset or the last page draws the pill at rest over the current slot.
        if (currentPosition == nextPosition || progress == 0f) {
            left = streakLeft
            right = streakLeft + selectedWidth
        } else if (progress < 0.5f) {
            // 前半段：right 端向右展开到 (next + selectedWidth)，left 端保持
            val p = progress * 2f // 0..1
            left = streakLeft
            // The right edge moves from the end of the current slot to the end of the next slot as
            // p goes from 0 to 1. At progress 0.5 the pill covers both slots and spans one step
            // plus selectedWidth.
            right = left + selectedWidth + (nextLeft + selectedWidth - (left + selectedWidth)) * p
        } else {
            // 后半段：从展开状态 (left -> right) 恢复到 (next 位置的填充)
            val p = (progress - 0.5f) * 2f // 0..1
            // The right edge stays fixed at the end of the next slot while the left edge catches
            // up, so at progress 1 the pill rests on the next slot.
            left = streakLeft + (nextLeft - streakLeft) * p
            right = nextLeft + selectedWidth
        }

        dotRect.set(left, centerY - dotSize / 2f, right, centerY + dotSize / 2f)
        canvas.drawRoundRect(dotRect, cornerRadius, cornerRadius, selectedPaint)
    }

    /** 设置点的总数 */
    fun setCount(newCount: Int) {
        // A negative count is ignored, and an unchanged count skips the layout pass.
        if (newCount < 0 || dotCount == newCount) return
        dotCount = newCount
        requestLayout()
        invalidate()
    }

    /** 更新当前进度: position 为整数索引, offset 为 0~1 的小数进度 */
    fun setPageProgress(position: Int, offset: Float) {
        // The position is stored unclamped. onDraw clamps it to the dot range, so an out-of-range
        // value draws the pill at one end.
        pagePosition = position
        pageOffset = offset
        invalidate()
    }

    /** 绑定 ViewPager2，同步 adapter 个数 + 滚动状态 */
    fun setupWithViewPager2(viewPager2: ViewPager2) {
        val adapter = viewPager2.adapter
        // The count is read once, at bind time, and falls back to 2 when the pager has no adapter.
        dotCount = adapter?.itemCount ?: 2
        requestLayout(); invalidate()

        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                setPageProgress(position, positionOffset)
            }
            override fun onPageSelected(position: Int) {
                // Selection sets the offset to 0, so the pill is drawn at rest on the selected
                // page.
                setPageProgress(position, 0f)
            }
        })
    }
}
