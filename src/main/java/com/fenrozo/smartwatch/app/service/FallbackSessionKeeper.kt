package com.fenrozo.smartwatch.app.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

/**
 * 通过持续 heartbeat 保持设备端 session 存活，直到被取消。
 * 取消时 awaitCancellation() 抛 CancellationException，
 * try/finally 确保 heartbeatJob 一定被取消。
 */
internal class FallbackSessionKeeper {
    suspend fun run(scope: CoroutineScope) {
        // The loop returns at once unless visionTtsActive is already true; this class never sets
        // it.
        val heartbeatJob = scope.launch { FallbackHeartbeatLoop().run() }
        AiVoiceManager.voiceAssistant?.sendRespondingStatusForFallback()
        try {
            // Suspends until cancelled; the finally block then stops the heartbeat.
            awaitCancellation()
        } finally {
            heartbeatJob.cancel()
        }
    }
}
