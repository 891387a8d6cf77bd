/*
 * Compares the app context language's code with "zh", so every Chinese variant, simplified or
 * traditional, counts.
 */
package com.fenrozo.smartwatch.app.utils

import com.blankj.utilcode.util.LanguageUtils as BlankjLanguageUtils
import kotlin.jvm.JvmStatic

object LanguageUtils {
    /** 应用当前语言是否为中文。 */
    @JvmStatic
    fun isZh(): Boolean = BlankjLanguageUtils.getAppContextLanguage().language == "zh"
}
