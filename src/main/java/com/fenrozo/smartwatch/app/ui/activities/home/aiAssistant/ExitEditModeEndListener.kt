/*
 * At the animation's end, hides the layout and restores translationY to zero and alpha to one,
 * undoing any offset or fade the animation applied.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.LinearLayout

class ExitEditModeEndListener(private val layout: LinearLayout) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        layout.apply {
            visibility = View.GONE
            translationY = 0f
            alpha = 1f
        }
    }
}
