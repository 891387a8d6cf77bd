/*
 * Decides the overseas flag from the saved area, falling back to the app language, and shows
 * toasts in the app style.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import com.fenrozo.smartwatch.app.contants.Constants
import kotlin.jvm.JvmStatic

object CommonUtils {
    /**
     * 是否海外版：按保存的手机区域（[MySPUtils.getArea]）判断；区域未知时按应用语言，非中文即海外。
     */
    @JvmStatic
    fun isForeign(): Boolean = when (MySPUtils.getArea()) {
        // OTHER_AREA and CHINA_AREA decide the result directly; any other saved value, including
        // none, falls through to the language check.
        Constants.OTHER_AREA -> true
        Constants.CHINA_AREA -> false
        else -> !LanguageUtils.isZh()
    }

    /** 以应用统一样式（自定义背景与文字颜色）显示提示。 */
    @JvmStatic
    fun setToastTextColorAndBackgroundColor(message: String?, context: Context?) {
        AppToast.normal(message)
    }
}
