package com.fenrozo.smartwatch.app.utils

import com.blankj.utilcode.util.LanguageUtils
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.manager.GlassGuideVideoManager
import com.fenrozo.smartwatch.app.skin.SkinManager
import java.util.Locale

/**
 * AI 指南 H5 URL 拼接工具。
 * 仅负责 URL 参数与前端 path 构建，不包含 WebView 容器行为。
 */
object AiGuideUrlUtils {

    fun buildUrl(path: String): String = buildHashUrl(getBaseUrl(), path)

    /**
     * 构建首页，并根据指令状态传入首页可见指令。
     * 语音唤醒只跟 wakeupVoiceAssistantUrl 绑定；仅有 callUrl/navigationUrl 不能作为该项 ready 的依据。
     */
    fun buildAiGuideHomeUrl(customBasePath: String = "/"): String {
        val callUrl = GlassGuideVideoManager.getInstance().callUrl.value
        val navigationUrl = GlassGuideVideoManager.getInstance().navigationUrl.value
        // Either a call URL or a navigation URL counts as ready for phone navigation, but neither
        // affects "awake".
        val phoneNavigationReady = !callUrl.isNullOrBlank() || !navigationUrl.isNullOrBlank()
        // 非外国用户且手机 ready 时展示手机导航；外国用户即使 ready 也始终隐藏手机导航。
        val showPhoneNavigation = !CommonUtils.isForeign() && phoneNavigationReady

        val wakeupVoiceAssistantReady = !GlassGuideVideoManager.getInstance().wakeupVoiceAssistantUrl.value.isNullOrBlank()

        val items = mutableListOf<String>()
        // The item order is fixed. When the wakeup URL is set, the value is
        // "awake,control-device,any-question,let-ai-describe".
        if (wakeupVoiceAssistantReady) items += "awake"
        items += "control-device"
        items += "any-question"
        items += "let-ai-describe"
        if (showPhoneNavigation) items += "control-phone-command"

        val pathOrUrl = when {
            customBasePath.startsWith("http://") || customBasePath.startsWith("https://") -> {
                val url = if (customBasePath.contains("#")) customBasePath else {
                    val suffix = if (customBasePath.endsWith("/")) "#/" else "/#/"
                    customBasePath + suffix
                }
                appendParamsToFullUrl(url)
            }
            else -> buildUrl(customBasePath)
        }

        // The items list goes after the '?' inside the hash route, and it is skipped if the URL
        // already has "items=".
        return appendQueryParameter(
            url = pathOrUrl,
            key = "items",
            value = items.joinToString(",")
        )
    }

    fun buildPreviewUrl(path: String): String = buildHashUrl(DebugManager.getAiGuidePreviewBaseUrlOrDefault(), path)

    fun isAiGuideHome(url: String?): Boolean {
        // A null or empty URL counts as home. So does a URL with no '#', or a route of "/", as in
        // "...#/?lang=en".
        if (url.isNullOrEmpty()) return true
        val fragment = url.substringAfter('#', "").substringBefore('?')
        return fragment.isEmpty() || fragment == "/"
    }

    fun appendParamsToFullUrl(url: String): String {
        if (url.isBlank()) return url
        // Any "lang=" already in the URL skips all three parameters, including os and theme.
        if (url.contains("lang=")) return url
        val suffix = "lang=${getH5CanonicalLang()}&os=android&theme=${getH5ThemeParam()}"
        return if (url.contains("?")) "$url&$suffix" else "$url?$suffix"
    }

    fun appendQueryParameter(url: String, key: String, value: String): String {
        if (url.isBlank() || key.isBlank()) return url
        // The value is not encoded, so commas in items stay literal.
        val encodedParam = "$key=$value"
        // This is a plain substring match anywhere in the URL, so an existing key leaves the URL
        // unchanged.
        if (url.contains("$key=")) return url
        return if (url.contains("?")) "$url&$encodedParam" else "$url?$encodedParam"
    }

    private fun buildHashUrl(baseUrl: String, path: String): String {
        // "awake" becomes base + "#/awake?lang=en&os=android&theme=dark".
        val route = if (path.startsWith("/")) path else "/$path"
        val targetPath = if (route == "/") "/" else route
        val lang = getH5CanonicalLang()
        val theme = getH5ThemeParam()
        // This keeps exactly one '/' before the '#'.
        val base = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return "$base#$targetPath?lang=$lang&os=android&theme=$theme"
    }

    fun getBaseUrl(): String {
        return "https://m.vendor.example/ai-guide/"
    }

    /**
     * 将当前语言映射为可传给 H5 的 lang 参数，仅输出 H5 端规范值。
     * 映射规则：
     * - iw / he → he（希伯来语）
     * - zh-CN / zh-Hans / zh_CN / zh-Hans-* → zh-CN
     * - zh-TW / zh-Hant → zh-TW
     * - zh-HK / zh-MO → zh-HK
     * - in / id → id
     * - nb / nn / no → no
     * - fil / tl → tl
     * - ar, bg, bn, cs, da, de, el, es, et, fa, fi, fr, hi, hr, hu, it, ja, ko,
     *   lv, ms, my, nl, pl, pt, ro, ru, sk, sl, sv, th, tr, uk, vi → 原样返回
     * - 其他语言默认返回 en
     */
    fun getH5CanonicalLang(): String {
        // The system default locale is used when no app language has been set.
        val locale = LanguageUtils.getAppContextLanguage() ?: Locale.getDefault()
        val lang = locale.language.lowercase()
        val country = locale.country.uppercase()
        val script = locale.script.lowercase()
        return when (lang) {
            "zh" -> when {
                // Country is checked before script, so zh-Hant-CN maps to zh-CN, and bare "zh"
                // also falls back to zh-CN.
                country == "CN" || script == "hans" -> "zh-CN"
                country == "TW" -> "zh-TW"
                country == "HK" || country == "MO" -> "zh-HK"
                script == "hant" -> "zh-TW"
                else -> "zh-CN"
            }
            "iw", "he" -> "he"
            "in", "id" -> "id"
            "nb", "nn", "no" -> "no"
            "fil", "tl" -> "tl"
            in setOf("ar", "bg", "bn", "cs", "da", "de", "el", "es", "et", "fa",
                "fi", "fr", "hi", "hr", "hu", "it", "ja", "ko", "lv", "ms", "my",
                "nl", "pl", "pt", "ro", "ru", "sk", "sl", "sv", "th", "tr", "uk",
                "vi") -> lang
            else -> "en"
        }
    }

    fun getH5ThemeParam(): String = if (SkinManager.isLight()) "light" else "dark"
}
