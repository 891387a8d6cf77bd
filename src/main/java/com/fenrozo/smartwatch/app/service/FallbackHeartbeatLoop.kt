/*
 * Sends a device session heartbeat every 5 seconds for as long as AiVoiceManager.visionTtsActive
 * stays true.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.delay

/** 在本地 TTS 兜底期间每隔 5 秒向设备发送会话心跳，保持设备端 session 活跃。 */
internal class FallbackHeartbeatLoop {
    suspend fun run() {
        if (!AiVoiceManager.visionTtsActive) return
        // No heartbeat goes out at once; the first is sent 5 seconds after start, and only if the
        // flag is still set.
        delay(5_000)
        while (AiVoiceManager.visionTtsActive) {
            AppLog.d(
                "AiVoiceManager",
                "Sending fallback TTS session heartbeat to device",
            )
            AiVoiceManager.streamHandler.sendSessionHeartbeat()
            delay(5_000)
        }
    }
}
