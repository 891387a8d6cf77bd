/*
 * Builds language labels such as English(英文) for display. Each label pairs the API's name with a
 * Chinese name taken from the response or, failing that, from a local table. formatByCode resolves
 * a stored code against a cached list first and the table second. defaultLanguageList provides a
 * fixed list of twelve languages.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.smartwatch.network.model.auth.GlassLanguageResponse

object GlassLanguageDisplayFormatter {

    /**
     * Keys are language value codes; only "id" covers Indonesian here, not "in".
     */
    private val languageNamesZh = mapOf(
        "en" to "英文",
        "zh" to "中文",
        "fr" to "法语",
        "de" to "德语",
        "es" to "西班牙语",
        "it" to "意大利语",
        "ru" to "俄语",
        "pt" to "葡萄牙语",
        "ko" to "韩语",
        "ja" to "日语",
        "th" to "泰语",
        "id" to "印度尼西亚语"
    )

    private fun chineseNameOf(item: GlassLanguageResponse): String {
        val fromApi = item.nameZh?.trim()
        // A non-blank nameZh from the API overrides the table, and an unknown code yields an empty
        // string.
        if (!fromApi.isNullOrEmpty()) return fromApi
        return languageNamesZh[item.value] ?: ""
    }

    fun format(item: GlassLanguageResponse): String {
        val englishName = item.name.trim()
        val chineseName = chineseNameOf(item)
        // Without a Chinese name only the English name is shown. Identical names are not repeated,
        // so 中文 stays 中文 rather than becoming 中文(中文).
        if (chineseName.isEmpty()) return englishName
        if (englishName.equals(chineseName, ignoreCase = true)) return englishName
        return "$englishName($chineseName)"
    }

    /** Formats language display for stored [code], using cached [list] and local [languageNamesZh]. */
    fun formatByCode(code: String, list: List<GlassLanguageResponse>?): String {
        // A list match goes through format, so API names win. Otherwise a table hit gives a label
        // like ja(日语), and an unknown code is returned as is.
        list?.find { it.value == code }?.let { return format(it) }
        val zh = languageNamesZh[code]
        if (zh != null) {
            // The equality check only matters if a code equals its own Chinese name.
            return if (code.equals(zh, ignoreCase = true)) zh else "$code($zh)"
        }
        return code
    }

    fun defaultLanguageList(): List<GlassLanguageResponse> = listOf(
        GlassLanguageResponse(name = "English", value = "en", nameZh = "英文"),
        GlassLanguageResponse(name = "Français", value = "fr", nameZh = "法语"),
        GlassLanguageResponse(name = "Deutsch", value = "de", nameZh = "德语"),
        GlassLanguageResponse(name = "español", value = "es", nameZh = "西班牙语"),
        GlassLanguageResponse(name = "italiano", value = "it", nameZh = "意大利语"),
        GlassLanguageResponse(name = "русский", value = "ru", nameZh = "俄语"),
        GlassLanguageResponse(name = "português", value = "pt", nameZh = "葡萄牙语"),
        GlassLanguageResponse(name = "한국어", value = "ko", nameZh = "韩语"),
        GlassLanguageResponse(name = "日本語", value = "ja", nameZh = "日语"),
        GlassLanguageResponse(name = "ภาษาไทย", value = "th", nameZh = "泰语"),
        GlassLanguageResponse(name = "Bahasa", value = "id", nameZh = "印度尼西亚语"),
        GlassLanguageResponse(name = "中文", value = "zh", nameZh = "中文"),
    )
}
