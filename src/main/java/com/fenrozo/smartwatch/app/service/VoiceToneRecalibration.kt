/*
 * Reacts to a voice-tone push from the device. It resolves the user language, waits one second,
 * then re-matches and saves the server tone for the MAC. Finally it releases the session and
 * reattaches the assistant on the main handler.
 */
package com.fenrozo.smartwatch.app.service

import android.content.Context
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceToneEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.delay

internal class VoiceToneRecalibration(
    private val event: BaseEvent,
    private val mac: String,
    private val context: Context,
) {
    suspend fun run() {
        val userLang = runCatching {
            AiAccessUserLangResolver.resolveUserLang(context)
        }.getOrElse {
            AiAccessUserLangResolver.configurationFallbackUserLang(context)
        }
        // The cast assumes the event is an AIGlassesVoiceToneEvent; any other BaseEvent throws
        // ClassCastException here.
        AppLog.i(
            "AiVoiceManager",
            "Device pushed AIGlassesVoiceToneEvent (${(event as AIGlassesVoiceToneEvent).voiceTone}), recalibrating...",
        )
        delay(1000)
        AiVoiceManager.autoMatchAndSaveServerTone(mac, userLang)
        AiVoiceManager.releaseSession()
        AiVoiceManager.mainHandler.post { AiVoiceManager.attachVoiceAssistant() }
    }
}
