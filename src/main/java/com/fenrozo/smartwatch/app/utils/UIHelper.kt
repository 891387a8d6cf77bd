/*
 * Gives code without a Context the application context; getString formats only when arguments are
 * passed, so a plain string containing % comes back unchanged.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils
import kotlin.jvm.JvmStatic

/** 非 UI 类取应用 Context 与字符串资源。 */
object UIHelper {
    @JvmStatic
    fun getContext(): Context = Utils.getApp()

    @JvmStatic
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String =
        if (formatArgs.isEmpty()) getContext().getString(resId) else getContext().getString(resId, *formatArgs)
}
