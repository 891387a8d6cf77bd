/*
 * Logs an error raised while disconnecting MQTT, on the main thread; the MQTT status and flag stay
 * unchanged.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 处理MQTT断开连接错误
 */
internal suspend fun DebugFtpViewModel.handleMqttDisconnectError(e: Exception) {
    withContext(Dispatchers.Main) {
        appendLog("MQTT断开连接时发生错误: ${e.message}")
    }
}
