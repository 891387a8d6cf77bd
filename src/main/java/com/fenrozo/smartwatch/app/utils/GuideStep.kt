package com.fenrozo.smartwatch.app.utils

import android.view.View
import androidx.core.widget.NestedScrollView

/**
 * 引导步骤定义
 * @property stepIndex 步骤序号（数字越小越先执行）
 * @property targetViewProvider 目标 View 提供者
 * @property guideText 引导文本
 * @property scrollView 可选，需要执行 scrollToTop 的 ScrollView
 * @property forceScrollToTop 是否强制执行 scrollToTop
 * @property viewValidator 可选，view可用性校验函数，返回true表示需要继续等待
 */
data class GuideStep(
    val stepIndex: Int,
    val targetViewProvider: () -> View?,
    val guideText: String,
    val scrollView: NestedScrollView? = null,
    val forceScrollToTop: Boolean = false,
    val viewValidator: (() -> Boolean)? = null
) {
    /**
     * Each read calls the provider again, so two reads can return different views.
     */
    val targetView: View?
        get() = targetViewProvider()

    /**
     * Wraps a fixed view in a provider. With no viewValidator, a view that is detached or not laid
     * out makes the step skip at once instead of retrying.
     */
    constructor(
        stepIndex: Int,
        targetView: View,
        guideText: String,
        scrollView: NestedScrollView? = null,
        forceScrollToTop: Boolean = false
    ) : this(
        stepIndex = stepIndex,
        targetViewProvider = { targetView },
        guideText = guideText,
        scrollView = scrollView,
        forceScrollToTop = forceScrollToTop,
        viewValidator = null
    )
}
