/*
 * Speaks a fallback prompt for a command that got an empty response, choosing the prompt by
 * command, user language and whether actions are supported.
 */
package com.fenrozo.smartwatch.app.service

import android.content.Context
import com.fenrozo.smartwatch.app.logging.AppLog

internal class EmptyResponseFallback(
    private val context: Context,
    private val cmd: String,
    private val isActionSupported: Boolean,
) {
    suspend fun run() {
        // Any resolver failure defaults the language to "en" here, unlike the configuration
        // fallback used elsewhere.
        val lang = runCatching {
            AiAccessUserLangResolver.resolveUserLang(context)
        }.getOrDefault("en")
        val prompt = VoiceAssistantFallbackHelper.resolveFallbackPrompt(
            context,
            cmd,
            lang,
            isActionSupported,
        )
        AppLog.i(
            "AiVoiceManager",
            "onEmptyResponseFallback: cmd=$cmd lang=$lang prompt='$prompt' isActionSupported=$isActionSupported",
        )
        AiVoiceManager.speakText(prompt)
    }
}
