package com.fenrozo.smartwatch.app.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.view.GuideOverlayView

/**
 * 引导遮罩帮助类
 *
 * 功能：
 * 1. 在指定容器中添加 GuideOverlayView 显示目标组件的引导
 * 2. 支持自定义说明文字
 * 3. 引导消失后移除遮罩并回调
 * 4. 支持 NestedScrollView 滚动到目标
 */
object GuideHelper {

    /**
     * 在 Activity 中显示引导遮罩
     *
     * @param activity 当前 Activity
     * @param targetView 目标组件
     * @param text 说明文字
     * @param scrollView 可选，NestedScrollView 父组件
     * @param forceScrollToTop 是否强制将目标组件滚动到顶部（即使已经在可视区域）
     * @param onDismiss 遮罩消失后的回调
     */
    fun showGuide(
        activity: Activity,
        targetView: View,
        text: String,
        scrollView: NestedScrollView? = null,
        forceScrollToTop: Boolean = false,
        onDismiss: (() -> Unit)? = null
    ) {
        // Throws if the content container is missing.
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)!!
        showGuideInView(rootView, targetView, text, scrollView, forceScrollToTop, onDismiss)
    }

    /**
     * 在 Fragment 中显示引导遮罩
     *
     * 遮罩添加到 Fragment 所在窗口的根视图，确保全屏覆盖
     *
     * @param fragment 当前 Fragment
     * @param targetView 目标组件
     * @param text 说明文字
     * @param scrollView 可选，NestedScrollView 父组件
     * @param forceScrollToTop 是否强制将目标组件滚动到顶部（即使已经在可视区域）
     * @param onDismiss 遮罩消失后的回调
     */
    fun showGuide(
        fragment: Fragment,
        targetView: View,
        text: String,
        scrollView: NestedScrollView? = null,
        forceScrollToTop: Boolean = false,
        onDismiss: (() -> Unit)? = null
    ) {
        // 从 Fragment 所在窗口的根视图获取容器
        val fragmentRootView = fragment.view?.rootView?.let { it as? ViewGroup }
        // With no fragment view, before onCreateView or after onDestroyView, nothing is shown and
        // onDismiss is never called.
        fragmentRootView?.let {
            showGuideInView(it, targetView, text, scrollView, forceScrollToTop, onDismiss)
            return
        }
    }

    /**
     * 在 Fragment 中显示引导遮罩（支持动态 targetView）
     *
     * @param fragment 当前 Fragment
     * @param targetViewProvider 动态获取目标组件的函数
     * @param text 说明文字
     * @param scrollView 可选，NestedScrollView 父组件
     * @param forceScrollToTop 是否强制将目标组件滚动到顶部（即使已经在可视区域）
     * @param onDismiss 遮罩消失后的回调
     */
    fun showGuide(
        fragment: Fragment,
        targetViewProvider: () -> View,
        text: String,
        scrollView: NestedScrollView? = null,
        forceScrollToTop: Boolean = false,
        onDismiss: (() -> Unit)? = null
    ) {
        // 从 Fragment 所在窗口的根视图获取容器
        val fragmentRootView = fragment.view?.rootView?.let { it as? ViewGroup }
        fragmentRootView?.let {
            showGuideInView(it, targetViewProvider, text, scrollView, forceScrollToTop, onDismiss)
            return
        }
    }

    /**
     * 手动关闭引导（Activity 版本）
     */
    fun dismissGuide(activity: Activity) {
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
        rootView.findViewById<GuideOverlayView>(R.id.guide_overlay)?.dismiss()
    }

    /**
     * 手动关闭引导（Fragment 版本）
     */
    fun dismissGuide(fragment: Fragment) {
        val fragmentRoot = fragment.view?.rootView as? ViewGroup
        fragmentRoot?.findViewById<GuideOverlayView>(R.id.guide_overlay)?.dismiss()
    }

    /**
     * 在指定的 ViewGroup 中显示引导遮罩
     *
     * @param targetViewProvider 动态获取目标组件的函数
     * @param forceScrollToTop 是否强制将目标组件滚动到顶部（即使已经在可视区域）
     */
    fun showGuideInView(
        rootView: ViewGroup,
        targetViewProvider: () -> View,
        text: String,
        scrollView: NestedScrollView? = null,
        forceScrollToTop: Boolean = false,
        onDismiss: (() -> Unit)? = null
    ) {
        // 清理旧的引导视图
        rootView.findViewById<GuideOverlayView>(R.id.guide_overlay)?.let {
            // The old listener is cleared before detaching, so a later dismiss of the replaced
            // overlay cannot fire its callback.
            if (it.parent == rootView) {
                it.setOnDismissListener(null)
                rootView.removeView(it)
            }
        }

        // 创建透明遮罩（拦截事件）
        val maskView = android.view.View(rootView.context).apply {
            id = View.generateViewId()
            setBackgroundColor(Color.TRANSPARENT)
            // The clickable, focusable mask swallows touches until it is removed, so taps cannot
            // reach the UI underneath while the guide is appearing.
            isClickable = true
            isFocusable = true
        }
        // The mask is added before the guide view, so the guide stays above it in drawing and
        // touch order.
        rootView.addView(maskView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        // 创建引导视图
        val guideView = GuideOverlayView(rootView.context).apply {
            id = R.id.guide_overlay
            visibility = View.VISIBLE
        }

        // 设置目标并显示
        guideView.setGuide(targetViewProvider, text, scrollView, forceScrollToTop)

        // 引导消失后：移除透明遮罩并回调
        guideView.setOnDismissListener {
            // The mask may already have been removed by the delayed task, so the parent check
            // prevents a second removal.
            if (maskView.parent == rootView) rootView.removeView(maskView)
            onDismiss?.invoke()
        }

        // 添加引导视图到 rootView
        rootView.addView(guideView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        // 引导视图显示后，稍后移除透明遮罩
        rootView.post {
            // The mask is removed one frame after attachment plus 100 ms, or on dismiss, whichever
            // comes first.
            rootView.postDelayed({
                if (maskView.parent == rootView) rootView.removeView(maskView)
            }, 100)
        }
    }

    /**
     * 在指定的 ViewGroup 中显示引导遮罩（静态 targetView）
     *
     * @param forceScrollToTop 是否强制将目标组件滚动到顶部（即使已经在可视区域）
     */
    fun showGuideInView(
        rootView: ViewGroup,
        targetView: View,
        text: String,
        scrollView: NestedScrollView? = null,
        forceScrollToTop: Boolean = false,
        onDismiss: (() -> Unit)? = null
    ) {
        // 复用动态方法，传入静态 targetView 的 provider
        showGuideInView(
            rootView,
            { targetView },
            text,
            scrollView,
            forceScrollToTop,
            onDismiss
        )
    }
}
