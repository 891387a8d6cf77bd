package com.fenrozo.smartwatch.app.service

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.vision.VisionTtsVoiceResolver
import com.fenrozo.smartwatch.app.ui.activities.debug.DashScopeTtsStreamPlayer
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.DeviceMultimodalVoiceAssistant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AiVoiceManager {

    private const val TAG = "AiVoiceManager"

    var visionTtsActive = false

    private val streamHandler = AiAssistantStreamHandler.getInstance()

    private var voiceAssistant: DeviceMultimodalVoiceAssistant? = null
    private val ttsPlayer = DashScopeTtsStreamPlayer()

    /**
     * Any failure in the main language lookup falls back to the language derived from the device
     * configuration.
     */
    private suspend fun resolveUserLang(context: Context): String {
        return runCatching {
            AiAccessUserLangResolver.resolveUserLang(context)
        }.getOrElse {
            AiAccessUserLangResolver.configurationFallbackUserLang(context)
        }
    }

    /**
     * The repository lookup runs on the IO dispatcher so callers on the main thread are not
     * blocked.
     */
    private suspend fun loadDeviceStatus(mac: String): DeviceStatus? = withContext(Dispatchers.IO) {
        DeviceStatusRepository.getInstance().getByMac(mac)
    }

    private suspend fun runFallbackTts(visionText: String, spoken: String, onComplete: (() -> Unit)?) {
        // coroutineScope waits for the heartbeat child, so this returns only after the finally
        // block has cancelled it.
        coroutineScope {
            try {
                visionTtsActive = true
                // Here a failed lookup falls back to "en" rather than the configuration language.
                val userLang = runCatching {
                    AiAccessUserLangResolver.resolveUserLang(Utils.getApp())
                }.getOrDefault("en")

                ttsPlayer.stop()
                // Keeps the device session alive while the fallback TTS is playing
                val heartbeatJob = launch {
                    // The loop ends once visionTtsActive is cleared. The flag is checked again
                    // after the delay so no heartbeat goes out after reset. The first heartbeat is
                    // sent at 5 s.
                    while (visionTtsActive) {
                        delay(5000)
                        if (visionTtsActive) {
                            AppLog.d(TAG, "Sending fallback TTS session heartbeat to device")
                            streamHandler.sendSessionHeartbeat()
                        }
                    }
                }

                try {
                    voiceAssistant?.sendRespondingStatusForFallback()
                    persistVisionResult(visionText)
                    var ttsRetry = 0
                    val maxTtsRetries = 2
                    // At most two attempts. Only a "Connection reset" in the message or its cause
                    // is retried, after 500 ms. Other errors go to the outer catch.
                    while (ttsRetry < maxTtsRetries) {
                        try {
                            ttsPlayer.playSyncLongText(
                                spoken,
                                visionText,
                                VisionTtsVoiceResolver.ttsLanguageTypeForLang(userLang),
                                VisionTtsVoiceResolver.resolveForPlayback(),
                                outputRoute = DashScopeTtsStreamPlayer.OutputRoute.PREFER_A2DP_THEN_SPEAKER
                            )
                            break
                        } catch (retryEx: Exception) {
                            ttsRetry++
                            val isConnectionReset = retryEx.message?.contains(
                                "Connection reset", ignoreCase = true
                            ) == true || retryEx.cause?.message?.contains(
                                "Connection reset", ignoreCase = true
                            ) == true

                            if (isConnectionReset && ttsRetry < maxTtsRetries) {
                                AppLog.w(TAG, "TTS fallback Connection reset，500ms 后重试 (attempt=$ttsRetry)")
                                delay(500)
                            } else {
                                throw retryEx
                            }
                        }
                    }
                } catch (ttsEx: Exception) {
                    AppLog.e(TAG, "general TTS fallback failed: ${ttsEx.message}", ttsEx)
                } finally {
                    // Runs on success or failure, so the heartbeat stops and onComplete is
                    // invoked.
                    heartbeatJob.cancel()
                    visionTtsActive = false
                    voiceAssistant?.onFallbackTtsFinished()
                    onComplete?.invoke()
                }
            } catch (initEx: Exception) {
                // Failures before playback starts still clear the flag and signal completion.
                AppLog.e(TAG, "general TTS fallback initialization failed: ${initEx.message}", initEx)
                visionTtsActive = false
                voiceAssistant?.onFallbackTtsFinished()
                onComplete?.invoke()
            }
        }
    }

}
