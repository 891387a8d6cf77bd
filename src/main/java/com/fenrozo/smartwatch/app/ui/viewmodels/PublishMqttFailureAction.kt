/*
 * Logs a failed MQTT publish, with the exception's message, through appendLog.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal suspend fun publishMqttFailureAction(viewModel: DebugFtpViewModel, e: Exception) {
    viewModel.appendLog("MQTT消息发布失败: ${e.message}")
}
