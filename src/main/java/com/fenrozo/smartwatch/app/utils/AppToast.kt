/*
 * Shows custom toasts built from the toast_common layout, with an optional icon (info, success,
 * warning, error or none), a message and a gravity. Every public entry point ends in showWithIcon,
 * including the resource-id overloads that first resolve the string from the application context.
 * That method inflates a fresh view on each call but puts it into one shared Toast held in
 * currentToast, so a new message reuses the same Toast instead of stacking another one. cancel
 * hides that shared instance.
 */
package com.fenrozo.smartwatch.app.utils

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.R

object AppToast {

    /**
     * Created lazily on the first showWithIcon call and then reused for every later toast; the
     * null check and the first write happen under the object's lock.
     */
    @Volatile
    private var currentToast: Toast? = null

    private fun getResString(resId: Int): String =
        Utils.getApp().getString(resId)

    /**
     * `longDuration` set to true selects LENGTH_LONG; false selects LENGTH_SHORT.
     */
    fun info(message: CharSequence?, longDuration: Boolean = false) {
        showWithIcon(message, R.drawable.ic_toast_info, longDuration)
    }

    fun success(message: CharSequence?, longDuration: Boolean = false) {
        showWithIcon(message, R.drawable.ic_toast_success, longDuration)
    }

    fun info(resId: Int, longDuration: Boolean = false) {
        info(getResString(resId), longDuration)
    }

    fun success(resId: Int, longDuration: Boolean = false) {
        success(getResString(resId), longDuration)
    }

    fun warn(message: CharSequence?, longDuration: Boolean = false) {
        showWithIcon(message, R.drawable.ic_toast_warning, longDuration)
    }

    fun warn(resId: Int, longDuration: Boolean = false) {
        warn(getResString(resId), longDuration)
    }

    fun error(message: CharSequence?, longDuration: Boolean = false) {
        showWithIcon(message, R.drawable.ic_toast_error, longDuration)
    }

    fun error(resId: Int, longDuration: Boolean = false) {
        error(getResString(resId), longDuration)
    }

    fun normal(message: CharSequence?, longDuration: Boolean = false) {
        showWithIcon(message, null, longDuration)
    }

    fun normal(resId: Int, longDuration: Boolean = false) {
        normal(getResString(resId), longDuration)
    }

    fun showCenter(message: CharSequence?, longDuration: Boolean = false) {
        showWithIcon(message, null, longDuration, Gravity.CENTER)
    }

    fun showTop(message: CharSequence?, longDuration: Boolean = false) {
        showWithIcon(message, null, longDuration, Gravity.TOP)
    }

    fun showBottom(message: CharSequence?, longDuration: Boolean = false) {
        showWithIcon(message, null, longDuration, Gravity.BOTTOM)
    }

    fun showWithIcon(
        message: CharSequence?,
        iconRes: Int?,
        longDuration: Boolean = false,
        gravity: Int = Gravity.CENTER
    ) {
        val app = Utils.getApp()
        val view =
            LayoutInflater.from(app).inflate(R.layout.toast_common, null)
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        // A null message shows as empty text rather than failing.
        tvMessage.text = message ?: ""
        // With an icon, the text gets 8dp of start padding as the gap from the icon; without one,
        // the icon is GONE and the text has no padding.
        if (iconRes != null) {
            ivIcon.setImageResource(iconRes)
            ivIcon.visibility = View.VISIBLE
            tvMessage.setPaddingRelative(dp(8), 0, 0, 0)
        } else {
            ivIcon.visibility = View.GONE
            tvMessage.setPaddingRelative(0, 0, 0, 0)
        }
        // The check-and-create is synchronized so that two threads calling at once can't each
        // create their own Toast.
        val toast = synchronized(this) {
            currentToast ?: Toast(app).also { currentToast = it }
        }
        toast.view = view
        toast.duration = if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        // Only bottom gravity is lifted, by 80dp (for example 160px at density 2.0); top and
        // center gravity use no offset.
        val yOffset = when (gravity) {
            Gravity.BOTTOM -> dp(80)
            else -> 0
        }
        toast.setGravity(gravity, 0, yOffset)
        toast.show()
    }

    /**
     *  Cancel currently displayed Toast.
     */
    fun cancel() {
        synchronized(this) {
            currentToast?.cancel()
        }
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel: dp(8) at density 2.75 is 8*2.75+0.5 =
     * 22.5, which is truncated to 22.
     */
    private fun dp(dp: Int): Int {
        val density = Utils.getApp().resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
}
