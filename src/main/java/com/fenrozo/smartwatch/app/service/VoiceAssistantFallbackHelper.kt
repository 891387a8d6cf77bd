/*
 * Maps a voice command name to a fallback reply string resource and reads that string in a
 * requested language rather than the device's current locale. resolveFallbackPrompt picks the
 * resource id and hands it to resolveLocalizedText, which builds a context configured for the
 * language tag and falls back to the caller's own locale if that lookup throws.
 */
package com.fenrozo.smartwatch.app.service

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes
import com.fenrozo.smartwatch.app.R
import java.util.Locale

object VoiceAssistantFallbackHelper {
    /**
     * 根据指令类型和活跃语言解析配置无关的默认回复。
     */
    fun resolveFallbackPrompt(
        context: Context,
        commandName: String?,
        langCode: String,
        isActionSupported: Boolean = true
    ): String {
        // "photo_start" splits on isActionSupported, a null command gets the empty-response hint,
        // and any other unrecognised name gets the generic executing text.
        val resId = when (commandName) {
            "photo_start" -> if (isActionSupported) R.string.ai_voice_cmd_photo else R.string.ai_voice_cmd_photo_unsupported
            "music_play" -> R.string.ai_voice_cmd_music_play
            "music_pause" -> R.string.ai_voice_cmd_music_pause
            "assistant_navigation" -> R.string.ai_voice_cmd_navigating
            null -> R.string.ai_voice_empty_response_hint
            else -> R.string.ai_voice_cmd_executing
        }
        return resolveLocalizedText(context, langCode, resId)
    }

    /**
     * 将字符串 ID 解析为本地化后的字符串。
     */
    fun resolveLocalizedText(context: Context, langCode: String, @StringRes resId: Int): String {
        // Any exception while building the localized context or reading the string falls back to
        // the original context's string for the same id.
        return runCatching {
            val locale = Locale.forLanguageTag(langCode)
            // Copies the configuration so that setting the locale does not alter the shared
            // resources' configuration.
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            val localizedContext = context.createConfigurationContext(config)
            localizedContext.getString(resId)
        }.getOrElse { context.getString(resId) }
    }
}
