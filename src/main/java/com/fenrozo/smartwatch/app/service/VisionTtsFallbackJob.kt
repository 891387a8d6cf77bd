/*
 * Plays text through the local TTS player as a fallback, keeping visionTtsActive set so
 * FallbackHeartbeatLoop heartbeats the device meanwhile. A connection-reset failure is retried
 * once; other failures are logged rather than thrown, while cancellation propagates. Once the
 * inner try is entered, its finally block stops the heartbeat, clears the flag and notifies the
 * voice assistant.
 */
package com.fenrozo.smartwatch.app.service

import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.vision.VisionTtsVoiceResolver
import com.fenrozo.smartwatch.app.ui.activities.debug.DashScopeTtsStreamPlayer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 通过DashScope播放文本 —— 本地兜底TTS方法。 */
internal class VisionTtsFallbackJob(
    private val text: String,
    private val voiceName: String,
) {
    /**
     * Heartbeat coroutine, launched after the player is stopped and cancelled in the inner
     * finally.
     */
    private var job: Job? = null

    suspend fun run(scope: CoroutineScope) {
        try {
            AiVoiceManager.visionTtsActive = true

            // Falls back to "zh" when resolving the user language throws.
            val lang = try {
                AiAccessUserLangResolver.resolveUserLang(Utils.getApp())
            } catch (e: Throwable) {
                "zh"
            }

            AiVoiceManager.ttsPlayer.stop()

            // 启动heartbeat协程，保持设备session
            job = scope.launch { FallbackHeartbeatLoop().run() }

            try {
                AiVoiceManager.voiceAssistant?.sendRespondingStatusForFallback()

                // 播放带重试机制(最多1次重试，500ms延迟)
                var attempt = 0
                var played = false
                // At most two attempts: attempt grows on each failure, so only the first failure
                // can lead to a retry.
                while (attempt < 2 && !played) {
                    try {
                        AiVoiceManager.ttsPlayer.playSyncLongText(
                            text,
                            voiceName,
                            VisionTtsVoiceResolver.ttsLanguageTypeForLang(lang),
                            VisionTtsVoiceResolver.resolveForPlayback(),
                            outputRoute = DashScopeTtsStreamPlayer.OutputRoute.PREFER_A2DP_THEN_SPEAKER,
                        )
                        played = true
                    } catch (e: Exception) {
                        attempt++
                        val isReset = e.message?.contains("Connection reset", ignoreCase = true) == true ||
                            e.cause?.message?.contains("Connection reset", ignoreCase = true) == true
                        // A reset on attempt 1 waits 500 ms and loops again; a second reset or any
                        // other exception is rethrown to the catch below.
                        if (isReset && attempt < 2) {
                            AppLog.w("AiVoiceManager", "vision TTS fallback Connection reset，500ms 后重试 (attempt=$attempt)")
                            delay(500)
                        } else {
                            throw e
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                AppLog.e("AiVoiceManager", "vision TTS fallback failed: ${e.message}", e)
            } finally {
                job?.cancel()
                // Clearing the flag also ends the heartbeat loop at its next check, even apart
                // from the cancel above.
                AiVoiceManager.visionTtsActive = false
                AiVoiceManager.voiceAssistant?.onFallbackTtsFinished()
            }
        } catch (e: Exception) {
            // Catches failures before the inner try, such as from ttsPlayer.stop(); cancellation
            // is still rethrown.
            if (e is CancellationException) throw e
            AppLog.e("AiVoiceManager", "vision TTS fallback initialization failed: ${e.message}", e)
        }
    }
}
