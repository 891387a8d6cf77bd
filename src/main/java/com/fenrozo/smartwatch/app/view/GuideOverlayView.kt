/*
 * Dims the screen with a rounded transparent hole over one target view, draws a blue outline and
 * expanding pulse rings around it, and shows a tip bubble whose button dismisses the overlay.
 * setGuide shows the mask at once and, when given a NestedScrollView, waits for layout, scrolls
 * the target into a safe band above the bottom navigation, re-checks the position and only then
 * calls showGuide. onLayout recomputes the target rectangle on each pass and places and mirrors
 * the bubble, while layout and scroll listeners repeat the position check. isDismissed lets queued
 * callbacks stop after dismiss, and onTouchEvent consumes every touch.
 */
package com.fenrozo.smartwatch.app.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlin.math.min

/**
 * 首页功能引导蒙版
 * 
 * 功能：
 * 1. 绘制带圆角的目标区域高亮（目标区域透明，蒙版层半透明黑色）
 * 2. 绘制蓝色边框环绕目标区域
 * 3. 显示引导气泡提示框
 * 4. 拦截所有事件，点击气泡按钮关闭
 * 5. 等待ScrollView滚动完成后再显示引导
 */
class GuideOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Invoked again during layout, drawing, scrolling and the delayed scroll steps, so a view the
     * screen swaps in is picked up; null until setGuide runs.
     */
    private var targetViewProvider: (() -> View?)? = null
    /**
     * Last non-null result of the provider; onTouchEvent hit-tests against it without calling the
     * provider again.
     */
    private var lastTargetView: View? = null
    /**
     * Compared with the guide_tip2 and guide_tip3 strings to choose bubble artwork and arrow
     * handling; it is copied into the bubble text only when the bubble is first inflated.
     */
    private var guideText: String = ""
    private var guideScrollView: NestedScrollView? = null
    /**
     * The scroll view that currently holds scrollChangeListener, kept so the listener can be
     * cleared on that same view when it is rebound or the overlay detaches.
     */
    private var attachedScrollView: NestedScrollView? = null
    /**
     * Bubble frame in this view's coordinates, written by onLayout; onTouchEvent uses these four
     * values for hit testing and for translating forwarded events.
     */
    private var bubbleX: Float = 0f
    private var bubbleY: Float = 0f
    private var bubbleWidth: Float = 0f
    private var bubbleHeight: Float = 0f
    /**
     * Taken and cleared by dismiss before it is invoked, so it fires at most once per
     * registration.
     */
    private var onDismissListener: (() -> Unit)? = null
    /**
     * Set by dismiss and cleared by setGuide; posted scroll and verify steps and showGuide check
     * it so queued work does nothing after dismissal.
     */
    private var isDismissed: Boolean = false
    
    /**
     * Guard for scrollToView: set while waiting for layout or for a smooth scroll. A value older
     * than 100 ms, or one with no start time, is treated as stale and cleared.
     */
    private var isScrolling: Boolean = false // 标记是否正在滚动中
    /**
     * When true, checkAndScrollIfNeeded scrolls the scroll view to y = 0 instead of bringing the
     * target into view.
     */
    private var forceScrollToTop: Boolean = false // 标记是否强制滚动到顶部
    /**
     * Zero means no layout wait is in progress; scrollToView stamps it on its first unsuccessful
     * check and gives up after 1500 ms.
     */
    private var layoutWaitStartTime: Long = 0L // 开始等待布局的时间
    /**
     * Counts 100 ms layout retries; 15 of them end the wait, about the same time as the 1500 ms
     * limit.
     */
    private var layoutRetryCount: Int = 0 // 布局等待重试次数
    /**
     * Stamped when scrollToView starts a scroll; used both for the 100 ms stale check and the 2000
     * ms give-up test.
     */
    private var scrollStartTime: Long = 0L // 开始滚动的时间
    /**
     * Incremented when a finished scroll still leaves the target outside the visible band.
     */
    private var scrollRetryCount: Int = 0 // 滚动重试次数

    // 蒙版画笔
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Filled over the whole view inside an offscreen layer, so the target hole can later be
        // erased from it.
        color = Color.parseColor("#80000000") // 半透明黑色
        style = Paint.Style.FILL
    }

    // 蓝色边框画笔
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#007AFF")
        style = Paint.Style.STROKE
        // Strokes highlightPath, so the outline follows the 4dp-padded rounded rectangle rather
        // than the target's own bounds.
        strokeWidth = dpToPx(2f)
    }

    // 目标区域路径
    private val highlightPath = Path()
    /**
     * targetRect grown by 4dp on every side; it drives the hole, the outline path and the pulse
     * rings, and an empty rectangle suppresses the pulse.
     */
    private val highlightRect = RectF()
    /**
     * False while scrolling; it gates the hole, outline, pulse and bubble visibility. The dark
     * mask itself is drawn whenever targetRect is non-empty, regardless of this flag.
     */
    private var isGuideVisible: Boolean = false
    /**
     * Current animator phase in 0..1; each ring adds its own offset to it.
     */
    private var pulseProgress: Float = 0f
    private var pulseAnimator: ValueAnimator? = null
    /**
     * Rings grow up to this distance beyond highlightRect before fading out.
     */
    private val pulseMaxRadius = dpToPx(20f)
    /**
     * Rings are spaced 1/3 of a cycle apart, so one ring restarts at the edge every 500 ms of the
     * 1500 ms cycle.
     */
    private val pulseRingCount = 3

    // 气泡位置
    private var bubblePosition: BubblePosition = BubblePosition.ABOVE

    // 仅绑定一次：气泡与按钮
    private var bubbleView: View? = null
    /**
     * Cached children of the guide_bubble layout; null until inflateBubble runs, so the mirroring
     * and touch code tolerate their absence.
     */
    private var bubbleText: TextView? = null
    private var bubbleOkButton: AppCompatButton? = null

    // 目标区域矩形
    private val targetRect = Rect()
    /**
     * Reused buffers for getLocationOnScreen, because onLayout and the scroll listener run often
     * and would otherwise allocate arrays each time.
     */
    private val targetScreenLocation = IntArray(2)
    private val parentScreenLocation = IntArray(2)

    // 标记是否正在处理触摸事件（如果开始触摸气泡区域，拦截所有后续事件）
    private var isTouchingBubble = false
    /**
     * Set only on an ACTION_DOWN inside the bubble; later MOVE, UP and CANCEL events are forwarded
     * only while this is still the bubble view.
     */
    private var activeTouchTarget: View? = null

    /**
     * dp转px
     */
    private fun dpToPx(dp: Float): Float {
        // Scales by screen density; at density 3, 4dp becomes 12px.
        return dp * resources.displayMetrics.density
    }

    /**
     * 绘制扩散脉冲
     */
    private fun drawPulse(canvas: android.graphics.Canvas) {
        // No outline has been computed yet, so there is nothing to pulse around.
        if (highlightRect.isEmpty) return
        val cornerRadius = dpToPx(12f)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(4f)
        }
        for (i in 0 until pulseRingCount) {
            // Each ring's phase is offset by i/3 and wrapped with % 1; at pulseProgress 0.5 the
            // three rings sit at t = 0.5, 0.833 and 0.167, so a ring whose phase wraps restarts at
            // the highlight edge.
            val t = (pulseProgress + i * (1f / pulseRingCount)) % 1f
            val inflate = pulseMaxRadius * t
            // Opacity falls linearly with t; at t = 0.5 alpha is (255 * 0.5).toInt() = 127, and
            // the clamp keeps the value inside the 0..255 channel range.
            val alpha = (255 * (1f - t)).toInt().coerceIn(0, 255)
            // 动画开始时较粗，结束时较细
            val w = dpToPx(4f) - (dpToPx(4f) - dpToPx(1f)) * t
            val strokeColor = Color.parseColor("#007AFF")
            paint.color = Color.argb(alpha, Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor))
            paint.strokeWidth = w
            // At t = 0.5 the ring sits 10dp outside highlightRect with a corner radius of 12 + 10
            // * 0.3 = 15dp, so the corners round out as the ring grows.
            val rr = RectF(
                highlightRect.left - inflate,
                highlightRect.top - inflate,
                highlightRect.right + inflate,
                highlightRect.bottom + inflate
            )
            // 随inflate变化的圆角
            val r = cornerRadius + (inflate * 0.3f)
            // The caller has already clipped the canvas above the bottom navigation, so rings
            // never draw over it.
            canvas.drawRoundRect(rr, r, r, paint)
        }
    }

    /**
     * 判断是否是第3个引导提示（用于选择箭头方案与翻转方向）
     */
    private fun isGuideTip3(): Boolean {
        // Exact text comparison with the localized resource; when it matches, onLayout always uses
        // the mirrored arrow placement.
        return guideText == context.getString(com.fenrozo.smartwatch.app.R.string.guide_tip3)
    }

    /**
     * 判断当前引导文案是否为第2个引导提示
     */
    private fun isGuideTip2(): Boolean {
        // On a match, an ABOVE bubble gets the gestures artwork and a 55.33dp arrow offset instead
        // of 53dp.
        return guideText == context.getString(com.fenrozo.smartwatch.app.R.string.guide_tip2)
    }

    /**
     * 检查View是否在ScrollView的可视范围内
     * @param scrollView ScrollView
     * @param targetView 目标View
     * @return 如果View完全在可视范围内返回true，否则返回false
     */
    private fun isViewVisibleInScrollView(scrollView: NestedScrollView, targetView: View): Boolean {
        // 使用getLocationOnScreen获取View在屏幕上的绝对坐标
        // 即使View未布局完成也可以使用
        val targetLocation = IntArray(2)
        // Screen positions already reflect the current scroll, so the target's offset from the
        // scroll view's top edge needs no scrollY correction.
        targetView.getLocationOnScreen(targetLocation)
        
        val scrollViewLocation = IntArray(2)
        scrollView.getLocationOnScreen(scrollViewLocation)
        
        // 计算目标View相对于ScrollView的相对位置
        val targetYInScrollViewScreen = targetLocation[1]
        val scrollViewYInScreen = scrollViewLocation[1]
        val targetRelativeY = targetYInScrollViewScreen - scrollViewYInScreen
        
        // 对于未布局完成的View，使用测量高度或估算值
        val targetHeight = if (targetView.isLaidOut) {
            targetView.height
        } else {
            // Falls back to 100dp when the view has no measured height yet.
            targetView.measuredHeight.takeIf { it > 0 } ?: (100 * resources.displayMetrics.density).toInt()
        }
        
        val targetBottomY = targetRelativeY + targetHeight
        
        // 如果View未布局完成，记录日志
        if (!targetView.isLaidOut) {
            AppLog.d("GuideOverlayView", "isViewVisibleInScrollView: View未布局完成，使用getLocationOnScreen和测量高度进行判断，targetHeight=$targetHeight")
        }
        
        // 考虑底部导航栏
        val bottomNavHeight = getBottomNavigationHeight().toInt()
        
        AppLog.d("GuideOverlayView", "isViewVisibleInScrollView: targetScreenY=$targetYInScrollViewScreen, scrollViewScreenY=$scrollViewYInScreen")
        AppLog.d("GuideOverlayView", "isViewVisibleInScrollView: targetRelativeY=$targetRelativeY, targetTop=$targetRelativeY, targetBottom=$targetBottomY, targetHeight=$targetHeight")
        AppLog.d("GuideOverlayView", "isViewVisibleInScrollView: scrollViewHeight=${scrollView.height}, scrollY=${scrollView.scrollY}, bottomNavHeight=$bottomNavHeight")
        
        // ScrollView的可见区域：顶部是0，底部是 scrollView.height - bottomNavHeight
        val visibleTop = 0
        // Example: height 1800, navigation 150 gives a band of 0..1650; a target at 1500 that is
        // 200 tall ends at 1700 and counts as not visible. Horizontal position is not checked.
        val visibleBottom = scrollView.height - bottomNavHeight
        
        // 判断View是否在可视范围内
        val isVisible = targetRelativeY >= visibleTop && targetBottomY <= visibleBottom
        
        AppLog.d("GuideOverlayView", "isViewVisibleInScrollView: visibleTop=$visibleTop, visibleBottom=$visibleBottom, isVisible=$isVisible")
        
        return isVisible
    }

    /**
     * Posting to the bubble defers the scale until after the current layout pass, when
     * applyMirrorScale can read non-zero sizes.
     */
    private fun mirrorBubbleLater(shouldMirror: Boolean) {
        // post 确保在测量/布局完成后再设置缩放
        bubbleView?.post { applyMirrorScale(shouldMirror) }
    }

    /**
     * 滚动到顶部，确保引导文案完整显示
     * @param scrollView ScrollView
     * @param targetView 目标View（用于显示引导）
     * @param onComplete 滚动完成后的回调
     */
    private fun scrollToTop(scrollView: NestedScrollView, targetView: View, onComplete: () -> Unit) {
        // Hides the bubble and pulse first, so nothing is drawn at stale positions while content
        // moves. Completion is detected by an estimated delay rather than a scroll event.
        AppLog.d("GuideOverlayView", "scrollToTop: 开始滚动到顶部，当前scrollY=${scrollView.scrollY}")
        
        // 滚动前立即隐藏引导内容和蓝色框，确保滚动过程中不显示
        bubbleView?.visibility = View.INVISIBLE
        stopPulseAnimation()
        
        // 如果已经在顶部，直接返回
        if (scrollView.scrollY <= 5) {
            AppLog.d("GuideOverlayView", "scrollToTop: 已经在顶部，无需滚动")
            onComplete()
            return
        }
        
        // The scroll starts on the next message-loop turn; isDismissed is checked there because
        // dismiss may run in between.
        scrollView.post {
            if (isDismissed) return@post
            scrollView.smoothScrollTo(0, 0)
            AppLog.d("GuideOverlayView", "scrollToTop: 已调用smoothScrollTo(0, 0)，引导内容已隐藏")
            
            // 估算滚动时间
            val currentScrollY = scrollView.scrollY
            val scrollDistance = currentScrollY
            // Half the distance in milliseconds, clamped to 400..1500; scrollY 300 waits 400 ms,
            // 2000 waits 1000 ms, and 4000 waits 1500 ms. The value is read right after
            // smoothScrollTo starts the animation.
            val estimatedTime = (scrollDistance / 2).toLong().coerceAtMost(1500L).coerceAtLeast(400L)
            
            AppLog.d("GuideOverlayView", "scrollToTop: scrollDistance=$scrollDistance, estimatedTime=$estimatedTime")
            
            scrollView.postDelayed({
                AppLog.d("GuideOverlayView", "scrollToTop: 滚动完成，finalScrollY=${scrollView.scrollY}")
                onComplete()
            }, estimatedTime)
        }
    }

    /**
     * 滚动到目标View
     * @param scrollView ScrollView
     * @param targetView 目标View
     * @param onComplete 滚动完成后的回调
     */
    private fun scrollToView(scrollView: NestedScrollView, targetView: View, onComplete: () -> Unit) {
        // Runs in stages: wait for layout, skip if a scroll is already running, locate the target
        // in content coordinates, pick a scrollY, clamp it, smooth scroll, then re-check after an
        // estimated delay and call onComplete or retry.
        if (isDismissed) return
        // 检查View是否已经测量和布局完成
        // 对于未布局完成的View，某些方法可能返回无效值
        val isTargetViewLaidOut = targetView.isLaidOut
        val isScrollViewLaidOut = scrollView.isLaidOut
        val scrollViewHeight = scrollView.height
        
        // Positions from an unlaid-out view or a zero-height scroll view are unreliable, so the
        // method reposts itself every 100 ms until layout finishes or the wait limit is hit.
        if (!isTargetViewLaidOut || !isScrollViewLaidOut || scrollViewHeight == 0) {
            // View还未布局完成，延迟后再试
            if (layoutWaitStartTime == 0L) {
                layoutWaitStartTime = System.currentTimeMillis()
                layoutRetryCount = 0
                isScrolling = true
            }
            
            val elapsedTime = System.currentTimeMillis() - layoutWaitStartTime
            layoutRetryCount++
            
            AppLog.d("GuideOverlayView", "scrollToView: View或ScrollView未布局完成，等待布局 (targetView.isLaidOut=$isTargetViewLaidOut, scrollView.isLaidOut=$isScrollViewLaidOut, scrollView.height=$scrollViewHeight), 已等待${elapsedTime}ms, 重试次数=$layoutRetryCount")
            
            // 超过1500ms或重试达到15次后，强制继续
            if (elapsedTime >= 1500L || layoutRetryCount >= 15) {
                AppLog.w("GuideOverlayView", "scrollToView: 布局等待超时（${elapsedTime}ms / ${layoutRetryCount}次），强制继续显示引导")
                // 重置状态
                layoutWaitStartTime = 0L
                layoutRetryCount = 0
            } else {
                // 延迟100ms后再试
                scrollView.postDelayed({
                    scrollToView(scrollView, targetView, onComplete)
                }, 100)
                return
            }
        } else {
            // 布局完成，重置等待状态
            if (layoutWaitStartTime != 0L) {
                val elapsedTime = System.currentTimeMillis() - layoutWaitStartTime
                AppLog.d("GuideOverlayView", "scrollToView: View布局完成，耗时${elapsedTime}ms")
                layoutWaitStartTime = 0L
                layoutRetryCount = 0
            }
            // 不要重置isScrolling，因为可能正在滚动中
        }
        
        // 如果正在滚动，检查滚动是否真的完成了
        if (isScrolling) {
            // 如果滚动标记已经设置超过100ms，可能是滚动回调没有触发，允许重新滚动
            val elapsedTime = System.currentTimeMillis() - scrollStartTime
            if (scrollStartTime != 0L && elapsedTime < 100) {
                // 滚动刚刚开始，跳过
                AppLog.w("GuideOverlayView", "scrollToView: 正在等待滚动，跳过")
                return
            } else {
                // 滚动可能已经完成或卡住了，允许重新滚动
                isScrolling = false
            }
        }
        
        // Claims the scroll and restarts the retry count and clock on every pass through this
        // point, including the repeated calls made after a failed check.
        isScrolling = true
        scrollRetryCount = 0
        scrollStartTime = System.currentTimeMillis()
        AppLog.d("GuideOverlayView", "scrollToView: 开始滚动，当前scrollY=${scrollView.scrollY}")
        
        // 获取目标View在屏幕上的绝对位置和ScrollView在屏幕上的绝对位置
        val targetLocation = IntArray(2)
        targetView.getLocationOnScreen(targetLocation)
        
        val scrollViewLocation = IntArray(2)
        scrollView.getLocationOnScreen(scrollViewLocation)
        
        // 计算目标View相对于ScrollView内容的绝对位置
        // 目标View相对于ScrollView可见区域顶部的偏移 = targetLocation[1] - scrollViewLocation[1]
        // 目标View相对于ScrollView内容顶部的绝对位置 = scrollView.scrollY + (targetLocation[1] - scrollViewLocation[1])
        val targetRelativeScreenY = targetLocation[1] - scrollViewLocation[1]
        // Converts the on-screen offset into content coordinates; with scrollY 400, target screen
        // y 1300 and scroll view screen y 200, the target starts at 1500 in content.
        var targetYInContent = scrollView.scrollY + targetRelativeScreenY
        
        // 对于未布局完成的View，尝试通过父View遍历来计算位置
        if (!targetView.isLaidOut) {
            AppLog.d("GuideOverlayView", "scrollToView: View未布局完成，使用getLocationOnScreen计算位置，targetYInContent=$targetYInContent")
            
            var calculatedY = 0
            var currentView: View? = targetView
            while (currentView != null && currentView != scrollView) {
                if (currentView.parent is ViewGroup) {
                    val parent = currentView.parent as ViewGroup
                    calculatedY += currentView.top
                    currentView = parent
                } else {
                    break
                }
            }
            
            // 如果遍历到了ScrollView且结果有效，使用遍历计算的结果
            if (calculatedY > 0 && currentView == scrollView) {
                targetYInContent = calculatedY
                AppLog.d("GuideOverlayView", "scrollToView: 通过父View遍历验证位置 - targetYInContent=$targetYInContent")
            }
        } else {
            AppLog.d("GuideOverlayView", "scrollToView: 使用getLocationOnScreen计算位置 - targetScreenY=${targetLocation[1]}, scrollViewScreenY=${scrollViewLocation[1]}, targetRelativeScreenY=$targetRelativeScreenY, targetYInContent=$targetYInContent")
        }
        
        // 考虑底部导航栏的高度
        val bottomNavHeight = getBottomNavigationHeight().toInt()
        
        // 目标View的高度
        val targetHeight = if (targetView.isLaidOut) {
            targetView.height
        } else {
            // 使用测量高度
            targetView.measuredHeight.takeIf { it > 0 } ?: (100 * resources.displayMetrics.density).toInt()
        }
        
        // 目标View底部在ScrollView内容中的绝对位置
        val targetViewBottomInContent = targetYInContent + targetHeight
        // Example: at density 3 with scroll view height 2000 and navigation 180, the effective
        // height is 1820 and the 90px margin gives maxAllowedBottom 1730.
        val effectiveScrollViewHeight = scrollView.height - bottomNavHeight
        
        // 计算气泡显示需要的空间
        val bubbleSpace = (100 * resources.displayMetrics.density).toInt() // 为气泡预留100dp空间
        
        // 目标View顶部和底部相对于当前可见区域的位置
        val targetTopInView = targetYInContent - scrollView.scrollY
        val targetBottomInView = targetViewBottomInContent - scrollView.scrollY
        
        // 计算最大允许的底部位置（考虑底部安全边距30dp，确保气泡和目标View都在可见区域上方且有足够的安全距离）
        val minSafeMarginDp = 30f
        val minSafeMargin = (minSafeMarginDp * resources.displayMetrics.density).toInt()
        val maxAllowedBottom = effectiveScrollViewHeight - minSafeMargin
        
        // 检查目标View的底部是否超出安全区域
        val isTargetBottomOutOfSafeArea = targetBottomInView > maxAllowedBottom
        
        // 计算需要滚动的距离
        // 优先级：确保蓝色框完全在可视范围内（不被遮挡），同时气泡也不被遮挡
        var scrollToY = scrollView.scrollY
        
        // 如果目标View的底部超出了安全区域，必须向下滚动
        if (isTargetBottomOutOfSafeArea) {
            // 向下滚动，让目标View的底部能够显示在安全区域内
            // 计算需要的scrollY：让目标View底部位于 maxAllowedBottom 位置
            scrollToY = (targetViewBottomInContent - maxAllowedBottom).coerceAtLeast(0)
        } else if (targetTopInView < 0) {
            // 目标View的顶部在可见区域上方，需要向上滚动
            scrollToY = (targetYInContent - bubbleSpace).coerceAtLeast(0)
            
            // 确保向上滚动后，底部不会超出安全区域
            val targetViewBottomAfterScroll = targetViewBottomInContent - scrollToY
            if (targetViewBottomAfterScroll > maxAllowedBottom) {
                // 如果向上滚动后底部会超出安全区域，需要调整scrollToY
                scrollToY = (targetViewBottomInContent - maxAllowedBottom).coerceAtLeast(0)
            }
        } else if (isTargetBottomOutOfSafeArea) {
            // 目标View的底部在可见区域下方，需要向下滚动
            scrollToY = (targetViewBottomInContent - maxAllowedBottom).coerceAtLeast(0)
        } else if (targetTopInView >= bubbleSpace) {
            // 目标View的顶部距离可见区域顶部较远，尝试让其顶部停在为气泡预留的位置
            val candidateScrollY = (targetYInContent - bubbleSpace).coerceAtLeast(0)
            
            // 仅在调整后底部不超出安全区域时采用
            if (targetViewBottomInContent - candidateScrollY <= maxAllowedBottom) {
                scrollToY = candidateScrollY
            }
        }
        // 其他情况保持当前位置

        // 获取可用的最大滚动值
        val childView = scrollView.getChildAt(0)
        val maxScrollY = if (childView != null) {
            (childView.height - scrollView.height).coerceAtLeast(0)
        } else {
            scrollToY
        }
        
        // 确保最终的滚动值不超过最大值
        val finalScrollToY = scrollToY.coerceAtMost(maxScrollY)

        AppLog.d("GuideOverlayView", "scrollToView: bottomNavHeight=$bottomNavHeight, effectiveScrollViewHeight=$effectiveScrollViewHeight")
        AppLog.d("GuideOverlayView", "scrollToView: minSafeMargin=$minSafeMargin, maxAllowedBottom=$maxAllowedBottom")
        AppLog.d("GuideOverlayView", "scrollToView: targetViewBottomInContent=$targetViewBottomInContent, targetYInContent=$targetYInContent")
        AppLog.d("GuideOverlayView", "scrollToView: targetTopInView=$targetTopInView, targetBottomInView=$targetBottomInView")
        AppLog.d("GuideOverlayView", "scrollToView: targetBottom超出安全区域=$isTargetBottomOutOfSafeArea")
        AppLog.d("GuideOverlayView", "scrollToView: bubbleSpace=$bubbleSpace, scrollToY=$scrollToY, maxScrollY=$maxScrollY, finalScrollToY=$finalScrollToY, currentScrollY=${scrollView.scrollY}")

        // 检查是否需要滚动
        if (Math.abs(finalScrollToY - scrollView.scrollY) < 5) {
            // 已经在目标位置，无需滚动
            AppLog.d("GuideOverlayView", "scrollToView: 已经在目标位置，无需滚动")
            isScrolling = false
            onComplete()
            return
        }

        // 滚动前立即隐藏引导内容和蓝色框，确保滚动过程中不显示
        bubbleView?.visibility = View.INVISIBLE
        stopPulseAnimation()

        // 开始滚动
        scrollView.post {
            if (isDismissed) return@post
            scrollView.smoothScrollTo(0, finalScrollToY)
            AppLog.d("GuideOverlayView", "scrollToView: 已调用smoothScrollTo(0, $finalScrollToY)，引导内容已隐藏")
            
            // 估算滚动时间：距离的一半（毫秒），限制在400ms到1500ms之间
            val distance = Math.abs(finalScrollToY - scrollView.scrollY)
            // Same 400..1500 ms estimate as scrollToTop, using the distance between the target y
            // and scrollY read just after the call.
            val estimatedTime = (distance / 2).toLong().coerceAtMost(1500L).coerceAtLeast(400L)
            
            AppLog.d("GuideOverlayView", "scrollToView: scrollDistance=$distance, estimatedTime=$estimatedTime")
            
            // After the estimate, success is judged by isViewVisibleInScrollView, which uses the
            // band without the 30dp safety margin.
            scrollView.postDelayed({
                AppLog.d("GuideOverlayView", "scrollToView: 滚动完成，finalScrollY=${scrollView.scrollY}, 目标finalScrollToY=$finalScrollToY")
                isScrolling = false
                
                // 滚动完成后，验证View是否在可视范围内
                if (isViewVisibleInScrollView(scrollView, targetView)) {
                    AppLog.d("GuideOverlayView", "scrollToView: View已在可视范围内")
                    isScrolling = false
                    scrollRetryCount = 0
                    scrollStartTime = 0L
                    onComplete()
                } else {
                    scrollRetryCount++
                    val elapsedTime = System.currentTimeMillis() - scrollStartTime
                    
                    // 达到2次或耗时达到2000ms，强制完成显示引导
                    if (scrollRetryCount >= 2 || elapsedTime >= 2000L) {
                        AppLog.w("GuideOverlayView", "scrollToView: 滚动重试超时（${scrollRetryCount}次 / ${elapsedTime}ms），强制完成引导显示")
                        isScrolling = false
                        scrollRetryCount = 0
                        scrollStartTime = 0L
                        onComplete()
                    } else {
                        AppLog.w("GuideOverlayView", "scrollToView: 滚动后View仍不在可视范围内，尝试再次滚动（第${scrollRetryCount}次）")
                        // 重置滚动标记，允许再次滚动
                        isScrolling = false
                        // 再次尝试滚动
                        scrollView.postDelayed({
                            scrollToView(scrollView, targetView, onComplete)
                        }, 200)
                    }
                }
            }, estimatedTime)
        }
    }

    /**
     * 检查View是否在ScrollView可视范围内，如果不在则滚动
     * @param targetView 目标View
     * @param scrollView ScrollView
     * @param onComplete 滚动完成后的回调（如果View已可见，立即调用）
     */
    private fun checkAndScrollIfNeeded(targetView: View, scrollView: NestedScrollView, onComplete: () -> Unit) {
        // Content is hidden before any decision, so the bubble and pulse reappear only through the
        // onComplete path that leads to showGuide.
        AppLog.d("GuideOverlayView", "checkAndScrollIfNeeded: 开始检查View可见性, forceScrollToTop=$forceScrollToTop")
        
        // 在滚动判断之前，立即隐藏引导内容和蓝色框
        bubbleView?.visibility = View.INVISIBLE
        stopPulseAnimation()
        
        // 如果需要强制滚动到顶部，先滚动到顶部
        if (forceScrollToTop) {
            AppLog.d("GuideOverlayView", "checkAndScrollIfNeeded: 强制滚动到顶部")
            scrollToTop(scrollView, targetView) {
                AppLog.d("GuideOverlayView", "checkAndScrollIfNeeded: 滚动到顶部完成")
                onComplete()
            }
            return
        }
        
        // Already visible means onComplete runs synchronously with no scroll.
        if (isViewVisibleInScrollView(scrollView, targetView)) {
            AppLog.d("GuideOverlayView", "checkAndScrollIfNeeded: View已在可视范围内，无需滚动")
            onComplete()
            return
        }

        AppLog.d("GuideOverlayView", "checkAndScrollIfNeeded: View不在可视范围内，开始滚动，隐藏引导内容")
        // 引导内容已在函数开头隐藏
        scrollToView(scrollView, targetView) {
            AppLog.d("GuideOverlayView", "checkAndScrollIfNeeded: 滚动回调完成")
            onComplete()
        }
    }
    
    /**
     * 显示引导内容
     * 恢复isGuideVisible标志，启动脉冲动画，显示气泡
     */
    private fun showGuide() {
        // Order matters: the bubble must exist before onLayout can place it, and isGuideVisible
        // must be true before layout so onLayout makes the bubble VISIBLE; the requestLayout and
        // invalidate that follow trigger placement and redraw the hole.
        if (isDismissed) return
        inflateBubble()
        isGuideVisible = true
        
        // 启动脉冲动画
        if (!highlightRect.isEmpty) {
            // If the rectangle is still empty, onLayout starts the pulse later, once it sees
            // pulseAnimator is null.
            startPulseAnimation()
        }
        
        // 确保布局时气泡位置被正确计算
        requestLayout()
        
        // 立即重新绘制
        invalidate()
    }
    
    /**
     * 启动脉冲动画
     */
    private fun startPulseAnimation() {
        // Cancelling first keeps only one animator alive; the infinite 1500 ms linear loop
        // invalidates on each frame, which redraws the rings in dispatchDraw.
        stopPulseAnimation()
        
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 1500L
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation ->
            pulseProgress = animation.animatedValue as Float
            invalidate()
        }
        animator.start()
        pulseAnimator = animator
    }
    
    /**
     * 停止脉冲动画
     */
    private fun stopPulseAnimation() {
        // Clearing the reference is what allows onLayout to restart the pulse, and resetting
        // progress makes the next start begin with a ring at the edge.
        pulseAnimator?.cancel()
        pulseAnimator = null
        pulseProgress = 0f
    }

    /**
     * 根据当前引导文案与气泡位置更新背景
     */
    private fun updateBubbleBackground() {
        // BELOW uses the setup artwork; ABOVE uses the gestures artwork for tip 2 and the
        // assistant artwork otherwise; LEFT and RIGHT use the assistant artwork.
        bubbleView?.let { v ->
            val bg = when (bubblePosition) {
                BubblePosition.BELOW -> R.drawable.home_setup_prompt
                BubblePosition.ABOVE -> if (isGuideTip2()) R.drawable.home_gestures_prompt else R.drawable.home_ai_voice_assistant_prompt
                BubblePosition.LEFT, BubblePosition.RIGHT -> R.drawable.home_ai_voice_assistant_prompt
            }
            v.setBackgroundResource(bg)
        }
    }
    
    /**
     * 绑定新的ScrollView滚动监听器
     * 同时解绑旧的滚动监听器
     */
    private fun bindScrollListener(newScrollView: NestedScrollView?) {
        // 解绑旧的滚动监听器
        attachedScrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        // The old view is cleared before the field changes; the cast selects the NestedScrollView
        // listener overload. Setting a listener replaces any other scroll listener on that view.
        attachedScrollView = newScrollView

        // 绑定新的ScrollView滚动监听器
        if (isAttachedToWindow && newScrollView != null) {
            newScrollView.setOnScrollChangeListener(scrollChangeListener)
        }
    }
    
    /**
     * 延迟验证位置并显示引导
     * 等待100ms后验证目标View底部是否在安全范围内
     * 如果在，显示气泡；如果不在且还能继续滚动，再次滚动后显示
     * @param targetView 目标View
     * @param scrollView ScrollView
     */
    private fun verifyPositionDelayed(targetView: View, scrollView: NestedScrollView) {
        // 等待100ms，确保滚动完全稳定
        scrollView.postDelayed({
            // Runs 100 ms after the scroll settles and re-reads the target from the provider,
            // falling back to the passed view. It shows the guide if the target's bottom is within
            // the 30dp safe band or the scroll view cannot move further; otherwise it scrolls once
            // more.
            if (isDismissed) return@postDelayed
            // 再次获取最新的targetView（防止在等待期间View被替换）
            val currentTarget = getCurrentTargetView() ?: targetView
            
            // 考虑底部导航栏的高度
            val bottomNavHeight = getBottomNavigationHeight()
            val effectiveScrollViewHeight = scrollView.height - bottomNavHeight.toInt()
            
            // 计算最大允许的底部位置（考虑底部安全边距30dp，确保气泡和目标View都在可见区域上方且有足够的安全距离）
            val minSafeMarginDp = 30f
            val minSafeMargin = (minSafeMarginDp * resources.displayMetrics.density).toInt()
            val maxAllowedBottom = effectiveScrollViewHeight - minSafeMargin
            
            // 使用getLocationOnScreen重新计算目标View的准确位置
            val targetLocation = IntArray(2)
            currentTarget.getLocationOnScreen(targetLocation)
            
            val scrollViewLocation = IntArray(2)
            scrollView.getLocationOnScreen(scrollViewLocation)
            
            // 计算目标View相对于可见区域顶部的位置
            val targetRelativeScreenY = targetLocation[1] - scrollViewLocation[1]
            
            // 目标View底部在可见区域的位置
            val targetBottomInView = targetRelativeScreenY + currentTarget.height
            
            // Uses currentTarget.height directly, without the measured-height fallback used in
            // scrollToView.
            AppLog.d("GuideOverlayView", "verifyAndShowGuide: targetBottomInView=$targetBottomInView, maxAllowedBottom=$maxAllowedBottom, effectiveScrollViewHeight=$effectiveScrollViewHeight")
            
            // 检查目标View的底部是否在安全范围内
            if (targetBottomInView > maxAllowedBottom) {
                // 目标View的底部仍然超出安全区域，说明滚动不完整或计算不准确
                // 额外检查：确认ScrollView是否已经到底部
                val childView = scrollView.getChildAt(0)
                val maxScrollY = if (childView != null) {
                    (childView.height - scrollView.height).coerceAtLeast(0)
                } else {
                    0
                }
                val currentScrollY = scrollView.scrollY
                
                // 如果ScrollView已经滚动到最大位置，直接显示；否则继续滚动
                if (currentScrollY >= maxScrollY - 5) {
                    // 已经滚动到底部，无法继续滚动，直接显示引导即可
                    AppLog.w("GuideOverlayView", "verifyAndShowGuide: 目标View底部超出安全区域，但ScrollView已到最大滚动位置(scrollY=${currentScrollY}, maxScrollY=$maxScrollY)，直接显示引导内容")
                    showGuide()
                } else {
                    // 还可以继续滚动，尝试再次滚动
                    AppLog.w("GuideOverlayView", "verifyAndShowGuide: 目标View底部仍超出安全区域，再次滚动，保持引导内容隐藏")
                    // 保持引导内容隐藏
                    bubbleView?.visibility = View.INVISIBLE
                    stopPulseAnimation()
                    
                    // 再次滚动，确保目标View底部在安全范围内
                    val newScrollToY = (scrollView.scrollY + targetRelativeScreenY + currentTarget.height - maxAllowedBottom).coerceAtLeast(0)
                    scrollView.smoothScrollTo(0, newScrollToY)
                    
                    // 等待滚动完成后再显示引导
                    scrollView.postDelayed({
                        AppLog.d("GuideOverlayView", "verifyAndShowGuide: 再次滚动完成，显示引导内容")
                        showGuide()
                    }, 300)
                }
            } else {
                // 位置验证通过，显示引导内容和蓝色框
                AppLog.d("GuideOverlayView", "verifyAndShowGuide: 位置验证通过，显示引导内容")
                showGuide()
            }
        }, 100)
    }

    /**
     * 设置引导目标View
     * @param targetView 目标View
     * @param text 引导文本
     * @param scrollView 关联的ScrollView（用于自动滚动）
     * @param forceScrollToTop 是否强制滚动到顶部
     */
    fun setGuide(targetView: View, text: String, scrollView: NestedScrollView? = null, forceScrollToTop: Boolean = false) {
        // Wraps a single view in a provider that always returns it.
        setGuide({ targetView }, text, scrollView, forceScrollToTop)
    }

    /**
     * 设置引导目标View（带提供方）
     */
    fun setGuide(
        targetViewProvider: () -> View?,
        text: String,
        scrollView: NestedScrollView? = null,
        forceScrollToTop: Boolean = false
    ) {
        // The provider is called once here to decide between the scroll path and an immediate
        // show; later steps call it again and abort if it returns null.
        val currentTarget = targetViewProvider()
        // 只在setGuide被调用时记录一次日志
        AppLog.d("GuideOverlayView", "setGuide (provider): targetView=${currentTarget?.javaClass?.simpleName}, scrollView=${scrollView != null}, forceScrollToTop=$forceScrollToTop")
        
        this.targetViewProvider = targetViewProvider
        this.lastTargetView = currentTarget
        this.guideText = text
        this.guideScrollView = scrollView
        bindScrollListener(scrollView)
        this.forceScrollToTop = forceScrollToTop
        isDismissed = false

        // 先创建蒙版层并显示，但不显示引导内容和蓝色框
        isGuideVisible = false
        stopPulseAnimation() // 确保动画已停止
        
        // 蒙版层立即显示
        visibility = View.VISIBLE
        
        // 引导文本和气泡初始时不可见
        bubbleView?.visibility = View.INVISIBLE

        // 如果需要滚动，等待滚动完成后再显示引导
        if (scrollView != null && currentTarget != null) {
            AppLog.d("GuideOverlayView", "setGuide: 开始检查并滚动，蒙版已显示，等待滚动完成后显示内容")
            
            // 重置布局等待状态
            layoutWaitStartTime = 0L
            layoutRetryCount = 0
            scrollStartTime = 0L
            scrollRetryCount = 0
            
            // 延迟后再检查并滚动，给布局更多时间
            scrollView.postDelayed({
                if (isDismissed) return@postDelayed
                // 再次获取最新的targetView
                val latestTarget = getCurrentTargetView() ?: return@postDelayed
                
                // 确保targetView已经完全布局
                if (latestTarget.isLaidOut && scrollView.isLaidOut && scrollView.height != 0) {
                    checkAndScrollIfNeeded(latestTarget, scrollView) {
                        // 滚动完成后，再次验证位置是否正确，然后显示引导
                        AppLog.d("GuideOverlayView", "setGuide: 滚动完成，验证位置后显示引导内容")
                        verifyPositionDelayed(latestTarget, scrollView)
                    }
                } else {
                    // 布局还没完成，再次延迟
                    AppLog.d("GuideOverlayView", "setGuide: 布局未完成，再次延迟200ms")
                    scrollView.postDelayed({
                        if (isDismissed) return@postDelayed
                        val retryTarget = getCurrentTargetView() ?: return@postDelayed
                        checkAndScrollIfNeeded(retryTarget, scrollView) {
                            // 滚动完成后，再次验证位置是否正确，然后显示引导
                            AppLog.d("GuideOverlayView", "setGuide: 滚动完成，验证位置后显示引导内容")
                            verifyPositionDelayed(retryTarget, scrollView)
                        }
                    }, 200)
                }
            }, 200) // 初始延迟200ms，给布局更多时间
        } else {
            AppLog.d("GuideOverlayView", "setGuide: 无需滚动，直接创建气泡并显示")
            // Without a scroll view or a target, the guide is shown immediately with no scrolling.
            showGuide()
        }
    }

    /**
     * Measures from the top of the navigation bar's parent to the bottom of the root, so that
     * container's padding or insets count; with root height 2400 and container top 2200 the result
     * is 200px.
     */
    private fun getBottomNavigationHeight(): Float {
        return try {
            // 从根布局查找底部导航栏
            val root = rootView
            val bottomNavigation = root.findViewById<View>(R.id.bottomNavigation)
            // A missing or non-visible navigation bar, a non-positive result, or any exception all
            // fall back to 60dp; this runs on every layout and draw.
            if (bottomNavigation != null && bottomNavigation.visibility == View.VISIBLE) {
                // 获取底部导航栏的容器（如果存在）
                val navigationContainer = bottomNavigation.parent as? View ?: bottomNavigation
                
                // 计算底部导航栏容器顶部到根布局顶部的高度
                val tempLocation = IntArray(2)
                navigationContainer.getLocationOnScreen(tempLocation)
                val rootLocation = IntArray(2)
                root.getLocationOnScreen(rootLocation)
                
                // containerTop是容器相对于根布局的位置
                val containerTop = tempLocation[1] - rootLocation[1]
                // 从容器顶部到根布局底部的距离
                val calculatedHeight = root.height - containerTop
                
                // 如果计算出的高度为0或负数，则使用底部导航栏自身的高度作为回退
                if (calculatedHeight > 0) {
                    calculatedHeight.toFloat()
                } else if (bottomNavigation.height > 0) {
                    bottomNavigation.height.toFloat()
                } else {
                    dpToPx(60f)
                }
            } else {
                // 如果找不到底部导航栏，使用默认值60dp
                dpToPx(60f)
            }
        } catch (e: Exception) {
            AppLog.w("GuideOverlayView", "获取底部导航栏高度失败: ${e.message}")
            dpToPx(60f)
        }
    }

    /**
     * 获取当前引导的目标View
     */
    private fun getCurrentTargetView(): View? {
        // lastTargetView is updated only for non-null results, so touch hit testing keeps the last
        // known view when the provider returns nothing.
        val provider = targetViewProvider
        val current = provider?.invoke()
        if (current != null) {
            lastTargetView = current
        }
        return current
    }

    /**
     * 应用镜像缩放到气泡及其子View（背景、文本、按钮）
     * @param shouldMirror 是否需要镜像（水平翻转）
     */
    private fun applyMirrorScale(shouldMirror: Boolean) {
        // A scaleX of -1 on the bubble flips its background and arrow around the center. The text
        // and button get -1 as well, which combines with the parent's flip so their content reads
        // normally. An unmeasured bubble leaves the previous scale unchanged.
        val bubble = bubbleView ?: return
        val textView = bubbleText ?: return

        // 确保View已经测量和布局完成
        if (bubble.width <= 0 || bubble.height <= 0) {
            return
        }

        val scaleX = if (shouldMirror) -1f else 1f
        
        // 设置气泡容器的变换中心为中心点
        bubble.pivotX = bubble.width / 2f
        bubble.pivotY = bubble.height / 2f
        bubble.scaleX = scaleX
        
        // 设置文本视图的变换中心为中心点（用于镜像翻转，让文字在镜像时保持可读）
        val textWidth = if (textView.width > 0) textView.width else textView.measuredWidth
        val textHeight = if (textView.height > 0) textView.height else textView.measuredHeight
        if (textWidth > 0 && textHeight > 0) {
            textView.pivotX = textWidth / 2f
            textView.pivotY = textHeight / 2f
            // 文字也需要镜像翻转，让文字在镜像时保持可读（不显示成左右颠倒）
            textView.scaleX = scaleX
        }
        
        // 设置按钮的变换中心为中心点（用于镜像翻转，让按钮在镜像时保持可读）
        bubbleOkButton?.let { button ->
            val buttonWidth = if (button.width > 0) button.width else button.measuredWidth
            val buttonHeight = if (button.height > 0) button.height else button.measuredHeight
            if (buttonWidth > 0 && buttonHeight > 0) {
                button.pivotX = buttonWidth / 2f
                button.pivotY = buttonHeight / 2f
                // 按钮文字也需要镜像翻转，让文字在镜像时保持可读
                button.scaleX = scaleX
            }
        }
    }

    /**
     * 只在第一次创建并绑定气泡View；后续复用避免重复inflate
     */
    private fun inflateBubble() {
        // Inflating with this as root but attachToRoot false gives the bubble
        // FrameLayout.LayoutParams whose width can be forced to 280dp before addView.
        if (bubbleView != null) return

        val inflater = LayoutInflater.from(context)
        val bubble = inflater.inflate(R.layout.guide_bubble, this, false)
        bubbleView = bubble
        // 固定宽度
        val lp = bubble.layoutParams as? FrameLayout.LayoutParams
        lp?.width = dpToPx(280f).toInt()
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        bubble.layoutParams = lp
        bubbleText = bubble.findViewById(R.id.tv_guide_text)
        bubbleOkButton = bubble.findViewById(R.id.btn_guide_ok)

        // 设置文本与按钮点击（缓存到字段，避免重复findViewById）
        bubbleText?.text = guideText
        // The only dismissal path the view offers to the user.
        bubbleOkButton?.setOnClickListener {
            dismiss()
        }
        
        // 设置默认背景（后续在布局时按方向更新）
        bubble.setBackgroundResource(R.mipmap.home_ai_voice_assistant_prompt)
        // 初始隐藏气泡，避免未准备好时出现残影
        bubble.visibility = View.INVISIBLE
        addView(bubble)
    }

    /**
     * 全局布局监听器
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // 检查目标View位置变化，如果位置发生变化则重新计算布局
        checkAndUpdatePosition()
    }

    /**
     * Each scroll step re-measures the target so the hole and bubble follow the content while the
     * user or the code scrolls.
     */
    private val scrollChangeListener = NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
        // ScrollView滚动时，检查目标View位置是否变化
        checkAndUpdatePosition()
    }

    /**
     * 检查目标View位置是否变化，如果变化则更新
     */
    private fun checkAndUpdatePosition() {
        // Ignores targets that are detached or not shown, because their screen location would not
        // match anything on screen.
        val currentTarget = getCurrentTargetView() ?: return
        if (!currentTarget.isAttachedToWindow || !currentTarget.isShown) return
        
        // 重新计算目标View位置
        currentTarget.getLocationOnScreen(targetScreenLocation)
        val parent = parent as? ViewGroup ?: return
        parent.getLocationOnScreen(parentScreenLocation)
        
        // The rectangle is measured relative to the parent but drawn in this view's coordinates,
        // so the two line up when the overlay sits at the parent's origin.
        val left = targetScreenLocation[0] - parentScreenLocation[0]
        val top = targetScreenLocation[1] - parentScreenLocation[1]
        val right = left + currentTarget.width
        val bottom = top + currentTarget.height
        
        // 如果位置发生变化，触发重新布局
        if (targetRect.left != left || targetRect.top != top || 
            targetRect.right != right || targetRect.bottom != bottom) {
            AppLog.d("GuideOverlayView", "checkAndUpdatePosition: 目标View位置发生变化，触发重新布局和绘制")
            targetRect.set(left, top, right, bottom)
            val padding = dpToPx(4f)
            highlightRect.set(
                targetRect.left - padding,
                targetRect.top - padding,
                targetRect.right + padding,
                targetRect.bottom + padding
            )
            highlightPath.reset()
            val cornerRadius = dpToPx(12f)
            highlightPath.addRoundRect(highlightRect, cornerRadius, cornerRadius, Path.Direction.CW)
            requestLayout()
            invalidate()
        }
    }

    /**
     * 关闭引导
     */
    fun dismiss() {
        // Order: stop the pulse, mark dismissed so queued callbacks bail out, reset counters, then
        // detach and clear the listener before invoking it so a nested dismiss call cannot fire it
        // twice, and finally remove the view from its parent.
        AppLog.d("GuideOverlayView", "dismiss() 被调用")
        
        // 停止脉冲动画
        stopPulseAnimation()
        // 重置滚动状态
        isDismissed = true
        isScrolling = false
        layoutWaitStartTime = 0L
        layoutRetryCount = 0
        scrollStartTime = 0L
        scrollRetryCount = 0
        
        AppLog.d("GuideOverlayView", "调用 onDismissListener")
        // 直接调用 listener
        val listener = onDismissListener
        onDismissListener = null  // 清除引用，避免重复调用
        listener?.invoke()
        
        // 从父布局中移除自身
        val parent = parent as? ViewGroup
        // Removal triggers onDetachedFromWindow, which drops the layout and scroll listeners.
        parent?.removeView(this)
    }

    /**
     * 在 dispatchDraw 中绘制蒙版、挖洞和高亮边框
     * 挖洞和边框裁剪到底部导航栏上方
     */
    override fun dispatchDraw(canvas: android.graphics.Canvas) {
        // With no target or an empty rectangle only the children are drawn, so the screen is not
        // dimmed before the first layout places the target.
        val target = getCurrentTargetView()
        if (target == null || targetRect.isEmpty) {
            // 如果没有目标或目标区域为空，正常绘制（不绘制蒙版）
            super.dispatchDraw(canvas)
            return
        }

        // 使用 saveLayer 创建新图层，应用挖洞效果
        val layerId = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

        // 绘制蒙版层（半透明黑色，填充整个 View）
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)

        // 如果引导可见，在目标区域绘制透明（挖洞效果）
        if (isGuideVisible) {
            val cornerRadius = dpToPx(12f)
            val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                style = Paint.Style.FILL
                // DST_OUT removes the destination wherever the round rectangle is drawn, so the
                // paint color only supplies opaque coverage.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            }

            // 只在可见区域内绘制挖洞（顶部无裁剪，底部裁剪到底部导航上方）
            val tabHeight = getBottomNavigationHeight()
            val bottomLimit = height.toFloat() - tabHeight
            // The hole is cut off at the navigation line; with height 2400 and navigation 200, a
            // highlight ending at 2300 is cut at 2200.
            val clampedRect = RectF(
                highlightRect.left,
                highlightRect.top,
                highlightRect.right,
                min(highlightRect.bottom, bottomLimit)
            )
            if (!clampedRect.isEmpty) {
                canvas.drawRoundRect(
                    clampedRect,
                    cornerRadius,
                    cornerRadius,
                    clearPaint
                )
            }
        }

        // 恢复 layer（应用挖洞效果）
        canvas.restoreToCount(layerId)

        // 绘制子View（气泡等）
        super.dispatchDraw(canvas)

        // 绘制聚光灯边框（不受挖洞影响），绘制前也裁剪到可见区域，底部裁剪到底部导航上方
        if (isGuideVisible) {
            val tabHeight = getBottomNavigationHeight()
            val bottomLimit = height.toFloat() - tabHeight
            // 只有在矩形与可见区域有交集时才绘制
            if (highlightRect.top < bottomLimit) {
                canvas.save()
                canvas.clipRect(0f, 0f, width.toFloat(), bottomLimit)
                canvas.drawPath(highlightPath, strokePaint)
                drawPulse(canvas) // 绘制扩散脉冲
                canvas.restore()
            }
        }
    }

    /**
     * Registers the global layout listener and re-installs the scroll listener for the case where
     * setGuide ran before attachment.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        // 绑定ScrollView滚动监听器，能在滚动时实时重绘蒙版/气泡位置
        attachedScrollView?.setOnScrollChangeListener(scrollChangeListener)
    }

    /**
     * Mirrors attach so neither listener nor the infinite animator outlives the overlay.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        attachedScrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        // 停止脉冲动画
        stopPulseAnimation()
    }

    /**
     * Recomputes targetRect, highlightRect and the path on every layout pass, then measures and
     * positions the bubble; checkAndUpdatePosition does the same rectangle math between layouts.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val currentTarget = getCurrentTargetView()
        if (currentTarget == null) {
            return
        }

        // 记录目标View在屏幕上的绝对位置
        currentTarget.getLocationOnScreen(targetScreenLocation)
        
        // 获取父View在屏幕上的绝对位置（作为相对位置的参考）
        val currentParent = parent as? ViewGroup
        // Without a ViewGroup parent the buffer keeps its previous contents, which start as zeros.
        currentParent?.getLocationOnScreen(parentScreenLocation)
        
        // 更新last target引用
        lastTargetView = currentTarget
        
        // 计算目标View相对于父View的位置
        val finalLeft = targetScreenLocation[0] - parentScreenLocation[0]
        val finalTop = targetScreenLocation[1] - parentScreenLocation[1]
        val finalRight = finalLeft + currentTarget.width
        val finalBottom = finalTop + currentTarget.height
        
        targetRect.set(
            finalLeft,
            finalTop,
            finalRight,
            finalBottom
        )

        // 计算高亮区域（向外扩大4dp）
        val padding = dpToPx(4f)
        highlightRect.set(
            targetRect.left - padding,
            targetRect.top - padding,
            targetRect.right + padding,
            targetRect.bottom + padding
        )

        // 构建高亮路径（圆角矩形）
        highlightPath.reset()
        val cornerRadius = dpToPx(12f)
        highlightPath.addRoundRect(
            highlightRect,
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )

        // 如果引导可见且脉冲动画未启动，通过post启动脉冲动画
        if (isGuideVisible && !highlightRect.isEmpty && pulseAnimator == null) {
            // Posted so the animator starts outside the layout pass; pulseAnimator == null keeps
            // repeated layouts from restarting it.
            post {
                startPulseAnimation()
            }
        }

        // 放置气泡
        bubbleView?.let { bubble ->
            // 让系统测量布局气泡
            val widthMeasure = MeasureSpec.makeMeasureSpec(dpToPx(280f).toInt(), MeasureSpec.EXACTLY)
            // An exact 280dp width with unspecified height yields the wrapped text height used for
            // the fit checks below.
            val heightMeasure = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            bubble.measure(widthMeasure, heightMeasure)
            bubbleWidth = bubble.measuredWidth.toFloat()
            bubbleHeight = bubble.measuredHeight.toFloat()
            // 获取底部导航栏高度
            val bottomNavHeight = getBottomNavigationHeight()
            
            // 检查气泡是否超出屏幕或与底部导航栏重叠，如果超出则显示在其他方向
            val spaceAbove = targetRect.top
            val spaceBelow = height - targetRect.bottom - bottomNavHeight
            val spaceLeft = targetRect.left
            val spaceRight = width - targetRect.right

            val margin = dpToPx(24f)
            val screenMargin = dpToPx(16f)

            // 优先显示在上方（避免与底部导航栏重叠）
            when {
                // ABOVE and BELOW set only y here; x comes from the arrow alignment below.
                spaceAbove > bubbleHeight + margin -> {
                    // 显示在上方
                    bubbleY = targetRect.top - bubbleHeight - margin
                    bubblePosition = BubblePosition.ABOVE
                }
                spaceBelow > bubbleHeight + margin -> {
                    // 显示在下方（如果上方空间不足）
                    bubbleY = targetRect.bottom + margin
                    bubblePosition = BubblePosition.BELOW
                }
                spaceLeft > bubbleWidth + margin -> {
                    // 显示在左侧
                    bubbleX = (targetRect.left - bubbleWidth - margin).coerceAtLeast(screenMargin)
                    bubbleY = (targetRect.centerY() - bubbleHeight / 2).coerceAtLeast(margin)
                    bubblePosition = BubblePosition.LEFT
                }
                spaceRight > bubbleWidth + margin -> {
                    // 显示在右侧
                    bubbleX = (targetRect.right + margin).coerceAtMost(width - bubbleWidth - screenMargin)
                    bubbleY = (targetRect.centerY() - bubbleHeight / 2).coerceAtLeast(margin)
                    bubblePosition = BubblePosition.RIGHT
                }
                else -> {
                    // 默认显示在上方（覆盖式显示）
                    bubbleX = screenMargin
                    bubbleY = margin
                    bubblePosition = BubblePosition.ABOVE
                }
            }

            // 更新气泡背景（根据引导文案与位置）
            updateBubbleBackground()

            // 调整气泡X位置，让箭头尖尖指向控件中心线（兼容镜像：尖端距右边缘的距离）
            val arrowOffsetFromRightPx = getArrowOffsetFromRightPx()
            val paddingStart = screenMargin
            val paddingEnd = screenMargin
            val minLeft = paddingStart
            val maxRight = width - paddingEnd
            // Using maxOf keeps maxLeft at least minLeft, because coerceIn throws when its bounds
            // are reversed, which happens when the bubble is wider than the space.
            val maxLeft = maxOf(minLeft, maxRight - bubbleWidth)

            val targetCenterX = targetRect.centerX().toFloat()

            // 默认尖端距右边缘的距离
            val defaultArrowOffset = arrowOffsetFromRightPx
            // 替代方案：镜像后尖端距右边缘的距离
            val alternateArrowOffset = bubbleWidth - arrowOffsetFromRightPx

            // 计算两套方案对应的尖端中心，并取与控件中心误差更小的方案
            val finalArrowCenterDefault = (targetCenterX - (bubbleWidth - defaultArrowOffset)).coerceIn(minLeft, maxLeft) + (bubbleWidth - defaultArrowOffset)
            // Example at density 3: width 1080, bubble 840, offset 159px, target center 300,
            // bounds 48..192. The default tip wants left -381, is clamped to 48, and misses by
            // 429; the mirrored tip fits at left 141 with an error of 0.
            val finalArrowCenterAlternate = (targetCenterX - (bubbleWidth - alternateArrowOffset)).coerceIn(minLeft, maxLeft) + (bubbleWidth - alternateArrowOffset)
            val deltaDefault = kotlin.math.abs(finalArrowCenterDefault - targetCenterX)
            val deltaAlternate = kotlin.math.abs(finalArrowCenterAlternate - targetCenterX)
            // 箭头方向选择：
            // 第3场景（guide_tip3）：始终采用“替代方案”
            // 其他场景：沿用误差更小的自动决策
            val useAlternate = if (isGuideTip3()) true else (deltaAlternate < deltaDefault)
            val currentArrowOffsetFromRight = if (useAlternate) alternateArrowOffset else defaultArrowOffset
            val arrowCenterX = if (useAlternate) finalArrowCenterAlternate else finalArrowCenterDefault

            // 上方/下方显示时，根据箭头中心换算气泡左边距，确保箭头中心位于目标中心
            if (bubblePosition == BubblePosition.ABOVE || bubblePosition == BubblePosition.BELOW) {
                // LEFT and RIGHT keep the x computed earlier; only ABOVE and BELOW move so the tip
                // lines up with the target center.
                bubbleX = (arrowCenterX - (bubbleWidth - currentArrowOffsetFromRight)).coerceIn(minLeft, maxLeft)
            }

            // 设置布局
            val lp = bubble.layoutParams as? FrameLayout.LayoutParams
            val newX = bubbleX.toInt()
            val newY = bubbleY.toInt()
            // 气泡位置
            if (lp != null) {
                // 仅在数值变化时更新，避免无谓请求layout
                if (lp.leftMargin != newX || lp.topMargin != newY) {
                    lp.leftMargin = newX
                    lp.topMargin = newY
                    bubble.layoutParams = lp
                }
            }
            
            // 根据箭头方案镜像气泡
            mirrorBubbleLater(useAlternate)
            
            // 只有在isGuideVisible时才显示气泡
            if (isGuideVisible) {
                // The bubble stays hidden until showGuide has set isGuideVisible, so scrolling
                // never shows it at an intermediate position.
                bubble.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 获取箭头距右边缘的像素距离（随位置与文案微调）
     */
    private fun getArrowOffsetFromRightPx(): Float {
        // BELOW uses 28dp; ABOVE uses 55.33dp for tip 2 and 53dp otherwise; LEFT and RIGHT use
        // 53dp.
        val offsetDp = when (bubblePosition) {
            BubblePosition.BELOW -> 28f
            BubblePosition.ABOVE -> if (isGuideTip2()) 55.33f else 53f
            else -> 53f
        }
        return dpToPx(offsetDp)
    }

    /**
     * 拦截所有事件
     * 气泡区域内的触摸事件转发给气泡处理
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // This runs only for touches no child took during normal dispatch, and every branch
        // returns true. Claiming ACTION_DOWN routes the rest of the gesture here and keeps all
        // touches from views beneath the overlay.
        val x = event.x
        val y = event.y
        
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 重置触摸状态
                activeTouchTarget = null
                isTouchingBubble = false
                
                AppLog.d("GuideOverlayView", "onTouchEvent: ACTION_DOWN at ($x, $y)")
                
                // 检测是否在气泡区域内
                val currentBubble = bubbleView
                if (currentBubble != null) {
                    val bubbleLeft = bubbleX.toInt()
                    val bubbleTop = bubbleY.toInt()
                    val bubbleRight = bubbleLeft + bubbleWidth.toInt()
                    val bubbleBottom = bubbleTop + bubbleHeight.toInt()
                    
                    // 检查点击是否在气泡区域内
                    if (x >= bubbleLeft && x <= bubbleRight && y >= bubbleTop && y <= bubbleBottom) {
                        AppLog.d("GuideOverlayView", "onTouchEvent: 点击在气泡区域内")
                        // 记录触摸目标为气泡
                        activeTouchTarget = currentBubble
                        isTouchingBubble = true
                        
                        // 将事件转换为相对于气泡的坐标
                        val relativeX = x - bubbleLeft
                        val relativeY = y - bubbleTop
                        val childEvent = MotionEvent.obtain(
                            event.downTime,
                            event.eventTime,
                            event.action,
                            relativeX,
                            relativeY,
                            event.metaState
                        )
                        currentBubble.dispatchTouchEvent(childEvent)
                        // obtain creates a pooled event that must be recycled once the bubble has
                        // handled it.
                        childEvent.recycle()
                        
                        // 消费事件，阻止其他View处理
                        return true
                    }
                }
                
                // 检测是否在目标View区域内（用于阻止底层View响应）
                val currentTarget = lastTargetView
                if (currentTarget != null) {
                    // 将触摸点转换为屏幕坐标
                    val location = IntArray(2)
                    getLocationOnScreen(location)
                    val screenX = location[0] + x.toInt()
                    val screenY = location[1] + y.toInt()
                    
                    // 获取目标View相对于屏幕的位置
                    val targetLocation = IntArray(2)
                    currentTarget.getLocationOnScreen(targetLocation)
                    
                    // 扩大检测范围20dp，确保完全覆盖目标View区域
                    val expandPx = dpToPx(20f).toInt()
                    val targetLeft = targetLocation[0] - expandPx
                    val targetTop = targetLocation[1] - expandPx
                    val targetRight = targetLocation[0] + currentTarget.width + expandPx
                    val targetBottom = targetLocation[1] + currentTarget.height + expandPx
                    
                    // 检查点击是否在目标View区域内（包括扩大的范围）
                    if (screenX >= targetLeft && screenX <= targetRight &&
                        screenY >= targetTop && screenY <= targetBottom) {
                        AppLog.d("GuideOverlayView", "onTouchEvent: 点击在目标View区域内，引导期间拦截事件")
                        // 引导期间，拦截所有目标View区域内的事件，阻止底层View响应
                        return true
                    }
                }
                
                // 不在气泡区域内，也不在目标View区域内，拦截事件并阻止其他View处理
                AppLog.d("GuideOverlayView", "onTouchEvent: 点击在其他区域，拦截事件，阻止底层View响应")
                // 返回true，表示事件已处理，阻止事件继续传递
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // 如果正在处理气泡的触摸事件，转发到气泡
                if (isTouchingBubble) {
                    val target = activeTouchTarget
                    if (target != null) {
                        val location = IntArray(2)
                        this.getLocationOnScreen(location)
                        
                        // 转发到气泡
                        if (target == bubbleView) {
                            val bubbleLeft = bubbleX.toInt()
                            val bubbleTop = bubbleY.toInt()
                            val relativeX = x - bubbleLeft
                            val relativeY = y - bubbleTop
                            val childEvent = MotionEvent.obtain(
                                event.downTime,
                                event.eventTime,
                                event.action,
                                relativeX,
                                relativeY,
                                event.metaState
                            )
                            target.dispatchTouchEvent(childEvent)
                            childEvent.recycle()
                        }
                    }
                    return true // 消费MOVE事件
                }
                // 不在气泡区域，直接消费
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 如果正在处理气泡的触摸事件，转发到气泡
                val target = activeTouchTarget
                // Forwarding UP or CANCEL lets the bubble finish a press it received on DOWN.
                if (isTouchingBubble && target != null) {
                    val location = IntArray(2)
                    this.getLocationOnScreen(location)
                    
                    // 转发到气泡
                    if (target == bubbleView) {
                        val bubbleLeft = bubbleX.toInt()
                        val bubbleTop = bubbleY.toInt()
                        val relativeX = x - bubbleLeft
                        val relativeY = y - bubbleTop
                        val childEvent = MotionEvent.obtain(
                            event.downTime,
                            event.eventTime,
                            event.action,
                            relativeX,
                            relativeY,
                            event.metaState
                        )
                        val handled = target.dispatchTouchEvent(childEvent)
                        childEvent.recycle()
                        
                        AppLog.d("GuideOverlayView", "ACTION_UP: 气泡处理事件结果: $handled")
                        // When the bubble handled the event, the touch state is left set; the next
                        // ACTION_DOWN resets it.
                        if (handled) {
                            return handled
                        }
                    }
                    
                    // 如果气泡未处理，清理状态
                    activeTouchTarget = null
                    isTouchingBubble = false
                    return true // 消费UP/CANCEL事件
                }
                
                // 不在气泡区域，消费事件
                AppLog.d("GuideOverlayView", "onTouchEvent: ${event.action} - 触摸事件结束")
                return true
            }
            else -> {
                // 其他类型的事件一律消费
                return true
            }
        }
    }

    /**
     * 气泡位置枚举
     */
    private enum class BubblePosition {
        /**
         * Chosen in onLayout; only ABOVE and BELOW reposition x for the arrow, while LEFT and
         * RIGHT share the assistant artwork and the 53dp offset.
         */
        ABOVE, BELOW, LEFT, RIGHT
    }

    /**
     * 设置关闭监听器
     */
    fun setOnDismissListener(listener: (() -> Unit)?) {
        // dismiss clears the listener after one call, so a reused overlay needs it set again for
        // each guide.
        onDismissListener = listener
    }

    companion object
}
