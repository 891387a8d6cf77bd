/*
 * Polls the TTS player every 100 ms, up to 30 times (about 3 s), until nothing is pending or
 * playing, then reports fallback TTS finished even on timeout.
 */
package com.fenrozo.smartwatch.app.service

import kotlinx.coroutines.delay

/** 等待本地 TTS（DashScopeTtsStreamPlayer）队列排空（最多约 3 秒）后通知语音助手兜底 TTS 已结束。 */
internal class PlaybackDrainWaiter {
    suspend fun run() {
        var i = 0
        while (i < 30 && (AiVoiceManager.ttsPlayer.hasPendingAudio() || AiVoiceManager.ttsPlayer.isPlaying())) {
            delay(100)
            i++
        }
        AiVoiceManager.voiceAssistant?.onFallbackTtsFinished()
    }
}
