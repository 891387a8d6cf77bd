/*
 * Translates text into a target language through the DashScope Generation SDK. It either sends a
 * system prompt to a chat model or uses the SDK's translation options for models whose name starts
 * with qwen-mt. Both public entry points trim the input and return an empty string for blank text.
 * They also default a blank language code to en, turn the code into an English language name and
 * default a blank model to DEFAULT_MODEL. translateOnce takes its route from the caller's style,
 * while translateSync picks it from the model name and may retry once with FALLBACK_MODEL.
 */
package com.fenrozo.smartwatch.app.service

import com.alibaba.dashscope.aigc.generation.Generation
import com.alibaba.dashscope.aigc.generation.GenerationParam
import com.alibaba.dashscope.aigc.generation.GenerationResult
import com.alibaba.dashscope.aigc.generation.TranslationOptions
import com.alibaba.dashscope.common.Message
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.AiModelConfigManager
import java.util.Locale

/**
 * Text translation via DashScope SDK (`com/alibaba/dashscope`).
 */
class DashScopeTextTranslateClient(
    private val apiKey: String,
    private val model: String = AiModelConfigManager.llmModel
) {
    companion object {
        /** Default model. */
        const val DEFAULT_MODEL = "qwen-flash"

        /** Used when the primary model's URL is invalid / not found. */
        const val FALLBACK_MODEL = "qwen-flash"

        /**
         * Matching is case-insensitive and by substring, so any message that contains 400 or 404
         * anywhere qualifies, not only a status code.
         */
        private fun isFallbackEligible(message: String): Boolean {
            val m = message.lowercase()
            return m.contains("url error") ||
                m.contains("invalidparameter") ||
                m.contains("role must be") ||
                m.contains("model not exist") ||
                m.contains("not exist") ||
                m.contains("400") ||
                m.contains("404")
        }

        /**
         * Surrounding spaces and case are ignored, so " QWEN-MT-x" routes to
         * translateByMachineModel.
         */
        fun isMachineTranslationModel(modelName: String): Boolean =
            modelName.trim().lowercase().startsWith("qwen-mt")

        /**
         * Gives the English name of the language, for example ja becomes Japanese. When the tag
         * yields no display language or parsing throws, the raw code is returned, so the target is
         * still named.
         */
        private fun resolveLanguageName(languageCode: String): String {
            return runCatching {
                val locale = Locale.forLanguageTag(languageCode)
                locale.getDisplayLanguage(Locale.US).ifBlank { null }
            }.getOrNull()
                ?: languageCode
        }
    }

    private fun translateWithModel(
        text: String,
        languageName: String,
        languageCode: String,
        modelName: String
    ): String {
        return if (isMachineTranslationModel(modelName)) {
            translateByMachineModel(text, languageName, modelName)
        } else {
            translateByPrompt(text, languageName, languageCode, modelName)
        }
    }

    private fun translateByPrompt(
        text: String,
        languageName: String,
        languageCode: String,
        modelName: String
    ): String {
        // The target is given both as a name and as a code, so the model still gets the code when
        // resolveLanguageName returned the code itself.
        val systemPrompt =
            "You are a professional translation engine. Detect the source language automatically " +
                "and translate the user's text into $languageName (language code: $languageCode). " +
                "Output ONLY the translated text, with no quotes, no explanations, " +
                "and no bilingual side-by-side. Proper nouns and brand names may remain " +
                "in the original script when customary."

        val messages = listOf(
            Message.builder().role("system").content(systemPrompt).build(),
            Message.builder().role("user").content(text).build()
        )

        // Thinking is turned off and the message result format is requested, which is the shape
        // extractText reads from output.choices.
        val param = GenerationParam.builder()
            .apiKey(apiKey)
            .model(modelName)
            .messages(messages)
            .enableThinking(false)
            .resultFormat(GenerationParam.ResultFormat.MESSAGE)
            .build()

        val result = Generation().call(param)
        return extractText(result)
    }

    private fun translateByMachineModel(
        text: String,
        languageName: String,
        modelName: String
    ): String {
        // The source language is left to auto-detection and the target is passed as the English
        // name, not the code. No system message is sent on this path.
        val options = TranslationOptions.builder()
            .sourceLang("auto")
            .targetLang(languageName)
            .build()

        val messages = listOf(
            Message.builder().role("user").content(text).build()
        )

        val param = GenerationParam.builder()
            .apiKey(apiKey)
            .model(modelName)
            .messages(messages)
            .translationOptions(options)
            .resultFormat(GenerationParam.ResultFormat.MESSAGE)
            .build()

        val result = Generation().call(param)
        return extractText(result)
    }

    /** Use a specific style instead of auto-detecting from [model] name. */
    @Throws(Exception::class)
    fun translateOnce(
        text: String,
        targetLangCode: String,
        style: DashScopeTextTranslateStyle
    ): String {
        // The input rules match translateSync, but no fallback model is tried and SDK errors reach
        // the caller unchanged.
        if (apiKey.isBlank()) throw IllegalArgumentException("apiKey is blank")
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return ""
        val code = targetLangCode.trim().ifBlank { "en" }
        val languageName = resolveLanguageName(code)
        val modelName = model.trim().ifBlank { DEFAULT_MODEL }
        return when (style) {
            DashScopeTextTranslateStyle.PROMPT ->
                translateByPrompt(trimmed, languageName, code, modelName)
            DashScopeTextTranslateStyle.MACHINE_TRANSLATION ->
                translateByMachineModel(trimmed, languageName, modelName)
        }
    }

    /**
     * Translate [text] into [targetLangCode] (e.g. en, zh, ja).
     * Auto-detects source language. Retries once with [FALLBACK_MODEL] on errors such as
     * an invalid URL, an invalid parameter or a missing model.
     */
    @Throws(Exception::class)
    fun translateSync(text: String, targetLangCode: String): String {
        if (apiKey.isBlank()) throw IllegalArgumentException("apiKey is blank")
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return ""

        val code = targetLangCode.trim().ifBlank { "en" }
        val languageName = resolveLanguageName(code)
        val modelName = model.trim().ifBlank { DEFAULT_MODEL }

        return try {
            translateWithModel(trimmed, languageName, code, modelName)
        } catch (e: Exception) {
            val msg = e.message.orEmpty()
            // The original exception is rethrown when the model already is FALLBACK_MODEL, which
            // with the shown constants includes the default qwen-flash. It is also rethrown when
            // the message does not match isFallbackEligible.
            if (modelName == FALLBACK_MODEL || !isFallbackEligible(msg)) throw e
            AppLog.w(
                "DashScopeTextTranslate",
                "Primary translate model [$modelName] failed ($msg), falling back to [$FALLBACK_MODEL]"
            )
            // The retry reuses the same text and language and picks its route from
            // FALLBACK_MODEL's name; exceptions from it are not caught.
            translateWithModel(trimmed, languageName, code, FALLBACK_MODEL)
        }
    }

    private fun extractText(result: GenerationResult): String {
        // Missing output, no choices or null content all give an empty string instead of throwing.
        return result.output?.choices?.firstOrNull()?.message?.content?.toString()?.trim()
            ?: ""
    }
}
