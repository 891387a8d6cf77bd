/*
 * Checks whether a context can still host an image request.
 */
package com.fenrozo.smartwatch.app.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import kotlin.jvm.JvmStatic

object ImageLoaderUtils {
    /** Glide 不能给已结束或已销毁的 Activity 发请求：此时返回 false。 */
    @JvmStatic
    fun assertValidRequest(context: Context?): Boolean {
        var c = context ?: return false
        // Unwraps ContextWrapper layers until it reaches an Activity or the innermost base. A
        // non-Activity context, such as the application, passes as valid.
        while (c !is Activity && c is ContextWrapper && c.baseContext != null) c = c.baseContext
        return c !is Activity || !(c.isFinishing || c.isDestroyed)
    }
}
