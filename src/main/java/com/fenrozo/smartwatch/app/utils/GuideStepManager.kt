/*
 * Runs guide steps one at a time in ascending stepIndex order, showing each through
 * GuideHelper.showGuide and moving on when its completion callback fires. Steps are added first,
 * then start() resets the cursor and enters processCurrentStep, which shows the current step,
 * re-posts itself every 100 ms while the target view is not ready, or passes over that step.
 * currentIndex, isRunning and retryCount are shared by these posted callbacks, which all run on
 * view message queues. Running past the last step, or calling skip(), invokes onAllStepsCompleted.
 */
package com.fenrozo.smartwatch.app.utils

import android.view.View
import androidx.fragment.app.Fragment

/**
 * 引导步骤管理器
 * 统一管理多个引导指示的顺序执行
 */
class GuideStepManager(
    private val fragment: Fragment,
    private val onAllStepsCompleted: (() -> Unit)? = null
) {
    private val steps = mutableListOf<GuideStep>()
    private var currentIndex = 0
    private var isRunning = false
    private var retryCount = 0
    /**
     * Together with the 100 ms re-post delay, a step whose view never becomes ready is waited on
     * for about 10 × 100 ms = 1 s before it is passed over.
     */
    private val maxRetries = 10

    /**
     * 添加引导步骤
     */
    fun addStep(step: GuideStep) {
        steps.add(step)
        // 按步骤序号排序
        if (steps.size > 1) {
            // sortBy is stable, so steps that share a stepIndex keep the order in which they were
            // added.
            steps.sortBy { it.stepIndex }
        }
    }

    /**
     * 清除所有步骤
     */
    fun clear() {
        steps.clear()
        currentIndex = 0
        isRunning = false
    }

    /**
     * 开始执行引导步骤
     */
    fun start() {
        // A second start() during a run is ignored, and an empty list never sets isRunning or
        // fires the completion callback.
        if (isRunning || steps.isEmpty()) return
        isRunning = true
        currentIndex = 0
        retryCount = 0
        processCurrentStep()
    }

    /**
     * 跳过所有剩余步骤
     */
    fun skip() {
        isRunning = false
        currentIndex = steps.size
        onAllStepsCompleted?.invoke()
    }

    /**
     * 检查是否还有步骤
     */
    fun hasSteps(): Boolean = steps.isNotEmpty()

    /**
     * 处理当前步骤
     */
    private fun processCurrentStep() {
        if (!isRunning) return
        // This is the only normal way a run ends, and it is reached through the increments in the
        // skip branch and in the guide completion callback.
        if (currentIndex >= steps.size) {
            isRunning = false
            onAllStepsCompleted?.invoke()
            return
        }

        val step = steps[currentIndex]
        val view = step.targetView

        // 检查view是否可用
        if (view == null || !view.isAttachedToWindow || !view.isLaidOut) {
            // 如果有 viewValidator，使用它来判断是否需要继续等待
            val shouldContinueWaiting = step.viewValidator?.invoke() ?: false
            
            // Without a viewValidator, shouldContinueWaiting is false, so a missing, detached or
            // unlaid-out view is passed over at once instead of retried.
            if (shouldContinueWaiting && retryCount < maxRetries) {
                // view不可用但仍需等待，继续重试
                retryCount++
                val scrollView = step.scrollView ?: fragment.view
                scrollView?.postDelayed({ processCurrentStep() }, 100)
                return
            } else {
                // 不需要继续等待，或者已达到最大重试次数，跳过此步骤
                retryCount = 0
                currentIndex++
                // 使用 NestedScrollView 或 fragment 根 view 的 post 方法继续下一步
                val scrollView = step.scrollView ?: fragment.view
                scrollView?.post { processCurrentStep() }
                return
            }
        }

        // view可用，重置重试计数
        retryCount = 0

        // 使用目标 view 的 post 方法确保布局完成后执行
        view.post {
            // The view passed here is the fallback used when the provider later returns null.
            showGuideForStep(step, view)
        }
    }

    private fun showGuideForStep(step: GuideStep, view: View) {
        GuideHelper.showGuide(
            fragment = fragment,
            targetViewProvider = { step.targetViewProvider() ?: view },
            text = step.guideText,
            scrollView = step.scrollView,
            forceScrollToTop = step.forceScrollToTop
        ) {
            // 步骤完成，执行下一步
            currentIndex++
            val nextView = steps.getOrNull(currentIndex)?.targetView ?: view
            // The next step is processed on its own target view's queue, or on the current view's
            // queue if that target is null or there is no next step.
            nextView.post { processCurrentStep() }
        }
    }
}
