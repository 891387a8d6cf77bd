package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.RelativeLayout

class HideRecordingOverlayEndListener(
    private val layout: RelativeLayout,
    private val activity: HomeDialogTranslationActivity
) : AnimatorListenerAdapter() {
    /**
     * Reset offset and alpha after hiding, so the next show starts from its resting position.
     */
    override fun onAnimationEnd(animation: Animator) {
        layout.apply {
            visibility = View.GONE
            translationY = 0f
            alpha = 1f
        }
        // Stop the wave animation while the overlay is hidden
        activity.mBinding.overlayWaveView.setWaveAnimationRunning(false)
        // Set the RecyclerView padding to 12dp once the overlay is hidden
        val defaultPadding = (12 * activity.resources.displayMetrics.density).toInt()
        // toInt truncates: at density 2.625, 12 * 2.625 = 31.5 gives 31 px on every side.
        activity.mBinding.rvChatList.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
    }
}
