/*
 * Logs a failed MQTT topic subscription, with the exception's message, through appendLog.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal suspend fun subscribeMqttTopicFailureAction(viewModel: DebugFtpViewModel, e: Exception) {
    viewModel.appendLog("MQTT主题订阅失败: ${e.message}")
}
