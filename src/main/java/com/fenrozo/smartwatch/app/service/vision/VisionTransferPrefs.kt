/*
 * Stores an optional user-set describe prompt in the "vision_transfer" shared preferences under
 * "describe_prompt". It also builds built-in prompts for describing images, answering the
 * questions shown in images, and extracting text for photo translation. Readers fall back to a
 * built-in template when nothing is saved. The language-aware builders choose Chinese or English
 * text by language prefix. For any other language they append an instruction naming that language,
 * resolved through Locale.
 */
package com.fenrozo.smartwatch.app.service.vision

import android.content.Context
import com.blankj.utilcode.util.Utils
import java.util.Locale

/**
 * 视觉转译相关的持久化偏好（自定义 prompt 等）。
 */
object VisionTransferPrefs {

    /** 中文默认提示词。 */
    const val DEFAULT_PROMPT: String =
        "看看图片里有什么，用一两句话口语化描述主要内容即可，控制在80字以内。"

    /** 英文默认提示词。 */
    const val DEFAULT_PROMPT_EN: String =
        "Describe what is in the image in one or two simple sentences, keeping it under 80 words."

    /** 中文·答题模式默认提示词。 */
    const val VISUAL_QA_DEFAULT_PROMPT: String =
        "识别图片中的全部试题，按题号逐题给出答案和简要解析，不要遗漏任何一题。语言通俗易懂、分步说明，每道题作答尽量精简。"

    /** 英文·答题模式默认提示词。 */
    const val VISUAL_QA_DEFAULT_PROMPT_EN: String =
        "Identify all questions in the image. Answer every question with its number, solution, and a brief step-by-step explanation. Do not skip any question. Keep each answer concise."

    /**
     * 获取描述图片的提示词，根据 [lang] 自动选择中英文默认模板。
     * 用户自定义提示词（非空时）优先返回，不受影响。
     * 中文已有专属句；其他语言在英文模板后追加语言要求，引导 LLM 本地化输出。
     *
     * @param lang BCP-47 / 短码均可，如 "zh" "en" "ja" "ko" "fr" "es" "de" "ru" 等。
     */
    fun getPromptOrDefault(
        lang: String,
        context: Context = Utils.getApp(),
    ): String {
        val prefs = context.getSharedPreferences("vision_transfer", Context.MODE_PRIVATE)
        // A missing key and a whitespace-only value both become empty, so either one leads to the
        // language default.
        val saved = prefs.getString("describe_prompt", null)?.trim().orEmpty()
        return saved.ifEmpty { defaultPromptForLang(lang) }
    }

    /** 取描述提示词：用户自定义优先；未设置时回退到中文默认。 */
    fun getPromptOrDefault(context: Context = Utils.getApp()): String {
        val prefs = context.getSharedPreferences("vision_transfer", Context.MODE_PRIVATE)
        val saved = prefs.getString("describe_prompt", null)?.trim().orEmpty()
        // Unlike the overload that takes lang, this one falls back to the Chinese default whatever
        // the caller's language is.
        return saved.ifEmpty { DEFAULT_PROMPT }
    }

    /**
     * 将语言代码转换为英文语言名称，供 LLM prompt 引用。
     * 使用 [Locale.forLanguageTag] 解析；解析失败或结果为空则原样返回代码。
     */
    private fun resolveLanguageName(languageCode: String): String {
        return runCatching {
            // For "ja" this yields "Japanese"; a blank display name, or any exception, falls back
            // to the code itself.
            val locale = Locale.forLanguageTag(languageCode)
            locale.getDisplayLanguage(Locale.US).takeIf { it.isNotBlank() } ?: languageCode
        }.getOrElse { languageCode }
    }

    /** 按语言代码生成默认描述 prompt（中文专属句优先，其余语言追加引导）。 */
    fun defaultPromptForLang(lang: String): String {
        // Prefix matching means regional tags such as "zh-TW" or "en-GB" also select the built-in
        // Chinese or English template.
        val normalized = lang.trim().lowercase()
        return when {
            normalized.startsWith("zh") -> DEFAULT_PROMPT
            normalized.startsWith("en") -> DEFAULT_PROMPT_EN
            else -> {
                // Blank input reaches this branch because "" matches neither prefix, so it gets
                // the English template plus an explicit instruction to answer in English.
                val safeLang = normalized.ifBlank { "en" }
                // For "ja" the result is the English template followed by "You MUST write the
                // response entirely in Japanese (language code: ja)."
                val langName = resolveLanguageName(safeLang)
                "$DEFAULT_PROMPT_EN You MUST write the response entirely in $langName (language code: $safeLang)."
            }
        }
    }

    /**
     * 构造照片翻译 OCR 阶段的 prompt：让 LLM 把图里所有文字完整识别出来，
     * 不做翻译、不做解释，仅输出"原文文本"。
     */
    fun getPhotoTranslationOcrPrompt(): String =
        "识别图片中的全部文字，按自然阅读顺序完整输出原文。" +
            "只输出识别到的文字，不要翻译，不要解释，不要添加任何额外说明。" +
            "若图片中没有文字，输出空字符串。"

    /**
     * 获取答题模式的提示词。根据 [lang] 自动选择中英文默认模板；
     * 中文已有专属句；其他语言在英文模板后追加语言要求，引导 LLM 输出。
     *
     * @param lang BCP-47 / 短码均可，如 "zh" "en" "ja" "ko" "fr" 等。
     */
    fun getVisualQaPrompt(lang: String): String {
        // Uses the same language selection as defaultPromptForLang, applied to the
        // question-answering templates.
        val normalized = lang.trim().lowercase()
        return when {
            normalized.startsWith("zh") -> VISUAL_QA_DEFAULT_PROMPT
            normalized.startsWith("en") -> VISUAL_QA_DEFAULT_PROMPT_EN
            else -> {
                val safeLang = normalized.ifBlank { "en" }
                val langName = resolveLanguageName(safeLang)
                "$VISUAL_QA_DEFAULT_PROMPT_EN You MUST write the response entirely in $langName (language code: $safeLang)."
            }
        }
    }

    /** 覆盖描述 prompt；传 null 或空白清除为默认。 */
    fun setCustomPrompt(context: Context, prompt: String?) {
        val prefs = context.getSharedPreferences("vision_transfer", Context.MODE_PRIVATE)
        // Whitespace-only text clears the key instead of being saved, and saved text is trimmed to
        // match how readers trim it; apply() writes asynchronously.
        if (prompt.isNullOrBlank()) {
            prefs.edit().remove("describe_prompt").apply()
        } else {
            prefs.edit().putString("describe_prompt", prompt.trim()).apply()
        }
    }
}
