/*
 * Works out a two-letter language code for AI access requests. resolveUserLang prefers the AI
 * voice language stored for the connected device's MAC. If that is missing or blank, it falls back
 * to the app language from GlassesAppLanguageCoordinator, and then to "en". Both sources pass
 * through the same normalizer, so values like "zh-CN" or "EN_us" become "zh" and "en".
 */
package com.fenrozo.smartwatch.app.service

import android.content.Context
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository

/** AI Access userLang 解析：持久化语音语言 → [GlassesAppLanguageCoordinator] 语言码。 */
object AiAccessUserLangResolver {

    fun configurationFallbackUserLang(context: Context): String =
        normalizeStoredAiVoiceLanguageToUserLang(GlassesAppLanguageCoordinator.resolveAppLangCode(context))
            .ifBlank { "en" }

    /**
     * Trims and lowercases the input, keeps the part before the first '-' or '_', drops
     * non-letters and keeps at most two letters; e.g. " Zh_Hans " gives "zh". Null or blank input
     * gives "", which callers treat as "use the fallback".
     */
    fun normalizeStoredAiVoiceLanguageToUserLang(stored: String?): String {
        val raw = stored?.trim()?.lowercase().orEmpty()
        if (raw.isBlank()) return ""
        val seg = raw.split('-', '_').firstOrNull().orEmpty()
        val letters = seg.filter { it.isLetter() }
        return if (letters.length >= 2) letters.take(2) else letters
    }

    suspend fun resolveUserLang(context: Context): String {
        // With no current device or a blank MAC, the database is not read at all.
        val mac = GadgetsBleManager.getCurrentDevice()?.macAddress
            ?.takeIf { it.isNotBlank() }
            ?: return configurationFallbackUserLang(context)
        val dbPart = normalizeStoredAiVoiceLanguageToUserLang(
            DeviceStatusRepository.getInstance().getByMac(mac)?.aiVoiceLanguage
        )
        return if (dbPart.isNotBlank()) dbPart else configurationFallbackUserLang(context)
    }
}
