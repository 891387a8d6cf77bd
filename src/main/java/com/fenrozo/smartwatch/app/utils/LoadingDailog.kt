/*
 * Builds a loading dialog in code: a centered spinner, an optional message and a translucent
 * rounded backdrop. The auto-close Runnable is posted when the dialog is shown and removed in
 * dismiss, so closing the dialog early cancels the pending close.
 */
package com.fenrozo.smartwatch.app.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** 加载中对话框：转圈与一行消息；由 [Builder.create] 设定到时自动关闭。 */
class LoadingDailog private constructor(context: Context) : Dialog(context) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Checks isShowing so a delayed run after the dialog is already gone does nothing.
     */
    private val autoDismiss = Runnable { if (isShowing) dismiss() }

    override fun dismiss() {
        handler.removeCallbacks(autoDismiss)
        super.dismiss()
    }

    class Builder(private val context: Context) {
        private var message: String? = null
        private var cancelable = false

        fun setMessage(message: String?): Builder = apply { this.message = message }

        fun setCancelable(cancelable: Boolean): Builder = apply { this.cancelable = cancelable }

        /** [isShowMessage] 为 false 时只显示转圈；[showTime] 毫秒后自动关闭（不大于 0 时不自动关闭）。 */
        fun create(isShowMessage: Boolean, showTime: Int): LoadingDailog {
            val dialog = LoadingDailog(context)
            val density = context.resources.displayMetrics.density
            // Converts 16 dp to pixels. At density 3.0 that is 48 px, and the message gets half of
            // it, 24 px, above its text.
            val pad = (16 * density).toInt()
            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad)
                background = GradientDrawable().apply { setColor(Color.argb(0xCC, 0, 0, 0)); cornerRadius = 8 * density }
                addView(ProgressBar(context))
                // The message appears only when isShowMessage is true and the message is
                // non-empty.
                if (isShowMessage && !message.isNullOrEmpty()) {
                    addView(TextView(context).apply { text = message; setTextColor(Color.WHITE); setPadding(0, pad / 2, 0, 0) })
                }
            }
            dialog.setContentView(layout)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelable)
            // Posted on each show, so re-showing the dialog starts a new delay. With showTime 0 or
            // less, no listener is set.
            if (showTime > 0) dialog.setOnShowListener { dialog.handler.postDelayed(dialog.autoDismiss, showTime.toLong()) }
            return dialog
        }
    }
}
