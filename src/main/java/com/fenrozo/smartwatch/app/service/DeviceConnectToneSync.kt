/*
 * Runs after a device connects. It resolves the user language and falls back to that language's
 * default tone when no server tone code is stored for the MAC. It then refreshes the AI config if
 * the language differs from the credential language, or otherwise reattaches the assistant on the
 * main handler.
 */
package com.fenrozo.smartwatch.app.service

import android.content.Context
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.logging.AppLog

internal class DeviceConnectToneSync(
    private val mac: String,
    private val context: Context,
) {
    suspend fun run() {
        // If the resolver fails, the sync uses the configuration-derived language instead of
        // aborting.
        val userLang = runCatching {
            AiAccessUserLangResolver.resolveUserLang(context)
        }.getOrElse {
            AiAccessUserLangResolver.configurationFallbackUserLang(context)
        }
        val status = DeviceStatusRepository.getInstance().getByMac(mac)
        // A missing status record counts as blank too.
        if (status?.aiVoiceToneServerCode.isNullOrBlank()) {
            AppLog.i(
                "AiVoiceManager",
                "serverCode still empty after connect sync; fallback default tone for $mac",
            )
            AiVoiceManager.syncDefaultToneForLanguage(mac, userLang)
        }
        val credLang = AiVoiceManager.credentialLanguage
        if (credLang != null && userLang != credLang) {
            AppLog.i(
                "AiVoiceManager",
                "Device connected with different userLang ($userLang vs $credLang), refreshing AI config",
            )
            AiVoiceManager.refreshVoiceAssistantAfterLanguageChanged(userLang)
        } else {
            AiVoiceManager.mainHandler.post { AiVoiceManager.attachVoiceAssistant() }
        }
    }
}
