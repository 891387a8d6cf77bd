/*
 * Smooths a skin change across an Activity recreation. Before recreation, prepareTransition draws
 * the old decor view into a bitmap and records the activity class name. After the new instance
 * resumes, playTransitionIfPending lays that bitmap over the decor only if the class name matches.
 * It then fades the overlay out over 350 ms, removes it and clears the snapshot. The snapshot and
 * the name are shared state, read and written together under synchronized(this). A main-looper
 * handler drops them 1.5 s after capture if no matching activity plays them.
 */
package com.fenrozo.smartwatch.app.skin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * 皮肤平滑切换管理器。
 *
 * 使用快照叠加层实现平滑的皮肤过渡：
 * 1. 捕获当前 Activity 的屏幕快照
 * 2. 在同类 Activity 重建后添加快照 ImageView 遮罩
 * 3. 遮罩平滑渐变消失，用户看到平滑的皮肤切换
 */
object SkinTransitionManager {

    /**
     * Posts only the snapshot-expiry runnable, so clearing all of its callbacks cancels just that
     * timer.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var snapshotActivityName: String? = null
    @Volatile private var snapshot: Bitmap? = null

    /**
     * 捕获屏幕快照，供同类 Activity 重建后播放过渡。
     *
     * @param activity 即将重建的 Activity
     */
    fun prepareTransition(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return

        try {
            val decor = activity.window?.decorView ?: return
            val width = decor.width
            val height = decor.height
            // A decor that is not laid out has zero size, and createBitmap rejects zero
            // dimensions, so capture is skipped.
            if (width <= 0 || height <= 0) return

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Renders the current view hierarchy, still in the old skin, into the bitmap.
            decor.draw(canvas)

            synchronized(this) {
                snapshot = bitmap
                snapshotActivityName = activity.javaClass.name
            }

            // 防呆：1.5 秒后自动清空快照引用，避免位图滞留内存
            handler.removeCallbacksAndMessages(null)
            // The earlier removal cancels any previous expiry, so the 1.5 s countdown restarts
            // from the latest capture.
            handler.postDelayed({
                clearSnapshotAfterDelay()
            }, 1500L)

            AppLog.i("SkinTransitionManager", "已捕获换肤过渡快照: ${width}x${height}, activity=${activity.javaClass.simpleName}")
        } catch (e: Exception) {
            AppLog.e("SkinTransitionManager", "捕获换肤快照异常: ${e.message}", e)
        }
    }

    /**
     * 在新建 Activity 恢复后自动识别并播放平滑换肤动效。
     */
    fun playTransitionIfPending(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return

        val currentSnapshot: Bitmap?
        synchronized(this) {
            currentSnapshot = snapshot
            // A different activity class, or a missing snapshot, leaves the snapshot for the
            // expiry timer to clear.
            if (currentSnapshot == null || snapshotActivityName != activity.javaClass.name) {
                return
            }
        }

        val decor = activity.window?.decorView as? ViewGroup ?: return
        try {
            val overlayImageView = ImageView(activity).apply {
                setImageBitmap(currentSnapshot)
                scaleType = ImageView.ScaleType.FIT_XY
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                // The high elevation keeps the overlay above sibling views. Being clickable lets
                // it absorb touches while the new skin is hidden.
                elevation = 9999f
                isClickable = true
                isFocusable = false
            }

            decor.addView(overlayImageView)
            AppLog.i("SkinTransitionManager", "换肤遮罩层已挂载，等待首帧绘制后执行平滑淡出")

            // 下一帧执行淡出动画
            decor.post {
                // Posting lets the overlay attach and draw at full opacity before the fade starts.
                fadeOutOverlay(activity, overlayImageView)
            }
        } catch (e: Exception) {
            AppLog.e("SkinTransitionManager", "播放换肤动效异常: ${e.message}", e)
            // A failed overlay cannot be replayed, so the snapshot is released at once.
            clearSnapshot()
        }
    }

    private fun fadeOutOverlay(activity: Activity, overlayImageView: ImageView) {
        // If the activity went away before the posted fade ran, the overlay is removed without
        // animating.
        if (activity.isFinishing || activity.isDestroyed) {
            try {
                (overlayImageView.parent as? ViewGroup)?.removeView(overlayImageView)
            } catch (e: Exception) {
                // ignore
            }
            clearSnapshot()
            return
        }

        overlayImageView.animate()
            .alpha(0f)
            .setDuration(350L)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                removeOverlay(overlayImageView)
            }
            .start()
    }

    private fun removeOverlay(overlayImageView: ImageView) {
        try {
            (overlayImageView.parent as? ViewGroup)?.removeView(overlayImageView)
        } catch (e: Exception) {
            AppLog.e("SkinTransitionManager", "移除换肤遮罩异常: ${e.message}")
        }
        // Clearing here also cancels the pending expiry timer.
        clearSnapshot()
        AppLog.i("SkinTransitionManager", "换肤平滑过渡动效执行完毕")
    }

    private fun clearSnapshot() {
        handler.removeCallbacksAndMessages(null)
        synchronized(this) {
            snapshot = null
            snapshotActivityName = null
        }
    }

    /**
     * Called by the delayed runnable posted in prepareTransition.
     */
    private fun clearSnapshotAfterDelay() {
        clearSnapshot()
    }
}
