/*
 * Scroll container that does not intercept a gesture starting on a TouchOptimizedSeekBar. For
 * other gestures, the first movement beyond 20 px decides: mostly horizontal is left to children,
 * mostly vertical goes to the normal scroll interception. ACTION_DOWN hit-tests descendants, and
 * isDragging carries the result until UP or CANCEL resets it.
 */
package com.fenrozo.smartwatch.app.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView

/**
 * 针对SeekBar滑动优化的嵌套滚动视图
 * 当触摸点在SeekBar上时，不拦截触摸事件；否则允许垂直滚动
 */
class SeekBarOptimizedNestedScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    private var downX = 0f
    private var downY = 0f
    private var isDragging = false
    private val touchSlop = 20 // 滑动阈值

    /**
     * 递归查找指定坐标点下的子视图
     */
    private fun findTouchedView(x: Float, y: Float): View? {
        return findHitViewRecursive(this, x, y)
    }

    /**
     * 递归查找子视图
     */
    private fun findHitViewRecursive(parent: View, x: Float, y: Float): View? {
        // 精确检测 SeekBar
        if (parent is TouchOptimizedSeekBar) {
            val hitRect = Rect()
            hitRect.set(0, 0, parent.width, parent.height)
            // x and y are already in this view's own coordinates, so its bounds are checked from
            // 0,0.
            if (hitRect.contains(x.toInt(), y.toInt())) {
                return parent
            }
        }
        
        // 递归查找子视图
        if (parent is ViewGroup) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val hitRect = Rect()
                child.getHitRect(hitRect)
                // Adding the parent's scroll gives content coordinates, matching getHitRect's
                // child bounds in parent space; subtracting the child's left and top makes the
                // point child-local.
                val localX = x + parent.scrollX
                val localY = y + parent.scrollY
                if (hitRect.contains(localX.toInt(), localY.toInt())) {
                    val result = findHitViewRecursive(child, localX - child.left, localY - child.top)
                    // Only a TouchOptimizedSeekBar is ever returned, and the first matching child
                    // in index order wins.
                    if (result != null) {
                        return result
                    }
                }
            }
        }
        
        return null
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                isDragging = false
                
                // 检查是否触摸到SeekBar
                val touchedView = findTouchedView(ev.x, ev.y)
                if (touchedView != null) {
                    isDragging = true
                    // 不拦截事件，让子视图处理
                    return false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    // 如果之前被标记为拖动状态，继续让子视图处理
                    return false
                }
                
                // The slop is a fixed pixel count, not scaled for screen density.
                val dx = Math.abs(ev.x - downX)
                val dy = Math.abs(ev.y - downY)
                
                // 判断是水平还是垂直滑动
                if (dx > touchSlop || dy > touchSlop) {
                    // When dx equals dy beyond the slop, neither branch returns and the default
                    // interception below decides.
                    if (dx > dy) {
                        // 水平滑动 - 不拦截，让子视图处理
                        return false
                    } else if (dy > dx) {
                        // 垂直滑动 - 让父容器处理滚动
                        return super.onInterceptTouchEvent(ev)
                    }
                }
            }
            MotionEvent.ACTION_UP, 
            MotionEvent.ACTION_CANCEL -> {
                // 触摸结束，重置状态
                isDragging = false
            }
        }
        
        // Reached for DOWN away from a seek bar, small moves and UP/CANCEL, so the base class
        // still sees those events.
        return super.onInterceptTouchEvent(ev)
    }
}
