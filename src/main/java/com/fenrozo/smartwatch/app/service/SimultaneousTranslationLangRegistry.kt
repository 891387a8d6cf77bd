package com.fenrozo.smartwatch.app.service

import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.SimultaneousTranslationTokenManager
import com.fenrozo.smartwatch.app.model.home.LanguageItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * 同传/对话翻译的语言表：由平台下发的 langConfig（AI 接入配置）激活，另记下同传的 translateUrl。
 *
 * langConfig 形如 `{"languages":[{"code":"zh","name":"中文","ttsLanguageType":"Chinese","targets":["en","ja"]}]}`
 * （也接受直接给出的数组）；每种语言可作源语言，其 targets 为可选目标语言。
 */
object SimultaneousTranslationLangRegistry {
    private const val TAG = "SimultaneousTranslationLangRegistry"

    private data class Lang(val code: String, val name: String, val ttsLanguageType: String?, val targets: List<String>)

    @Volatile
    private var languages: List<Lang> = emptyList()

    @Volatile
    var translateUrl: String? = null
        private set

    fun setTranslateUrl(url: String?) {
        translateUrl = url?.trim()?.takeIf { it.isNotEmpty() }
    }

    /** Activates the table from the server's JSON; false (and the old table kept) when it holds no language. */
    fun applyFromJson(json: String): Boolean {
        val parsed = runCatching {
            val trimmed = json.trim()
            val array = if (trimmed.startsWith("[")) JSONArray(trimmed) else JSONObject(trimmed).getJSONArray("languages")
            (0 until array.length()).mapNotNull { i ->
                val o = array.optJSONObject(i) ?: return@mapNotNull null
                val code = o.optString("code").trim()
                if (code.isEmpty()) return@mapNotNull null
                val targets = o.optJSONArray("targets")
                Lang(
                    code = code,
                    name = o.optString("name").trim().ifEmpty { code },
                    ttsLanguageType = o.optString("ttsLanguageType").trim().takeIf { it.isNotEmpty() },
                    targets = if (targets == null) emptyList() else (0 until targets.length()).map { targets.optString(it) }
                        .filter { it.isNotBlank() && it != code }
                )
            }
        }.onFailure { AppLog.w(TAG, "applyFromJson failed: ${it.message}") }.getOrNull()
        if (parsed.isNullOrEmpty()) return false
        languages = parsed
        AppLog.i(TAG, "langConfig applied: ${parsed.size} languages")
        return true
    }

    /** Fetches the AI access config again (its langConfig is applied on the way); true when languages are known. */
    suspend fun refresh(): Boolean {
        SimultaneousTranslationTokenManager.getValidToken(Utils.getApp(), forceRefresh = true)
        return sourceCodes().isNotEmpty()
    }

    fun sourceCodes(): List<String> = languages.map { it.code }

    fun targetCodesFor(sourceCode: String): List<String> {
        val known = languages.map { it.code }.toSet()
        return languages.firstOrNull { it.code == sourceCode }?.targets?.filter { it in known }.orEmpty()
    }

    fun displayName(code: String): String? = languages.firstOrNull { it.code == code }?.name

    /** The code of a language by its shown name (or by its code). */
    fun displayToCode(display: String): String? {
        val trimmed = display.trim()
        return languages.firstOrNull { it.name == trimmed || it.code.equals(trimmed, ignoreCase = true) }?.code
    }

    fun isPairSupported(sourceCode: String, targetCode: String): Boolean = targetCode in targetCodesFor(sourceCode)

    /** The first source language with a target, as shown names; null while the table is empty. */
    fun firstValidPair(): Pair<String, String>? = languages.firstNotNullOfOrNull { lang ->
        targetCodesFor(lang.code).firstOrNull()?.let { target -> displayName(target)?.let { lang.name to it } }
    }

    fun isPairSupportedByDisplay(sourceDisplay: String, targetDisplay: String): Boolean {
        val source = displayToCode(sourceDisplay) ?: return false
        val target = displayToCode(targetDisplay) ?: return false
        return isPairSupported(source, target)
    }

    /** DashScope TTS language type for a shown language name; null when the language has none. */
    fun ttsLanguageType(display: String): String? =
        displayToCode(display)?.let { code -> languages.firstOrNull { it.code == code }?.ttsLanguageType }

    /** A picker row: the language's name on both sides (the picker shows and returns the name). */
    fun toLanguageItem(code: String): LanguageItem? = displayName(code)?.let { LanguageItem(it, it) }
}
