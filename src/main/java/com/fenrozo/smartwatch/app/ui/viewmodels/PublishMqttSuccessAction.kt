/*
 * Logs a successful MQTT publish as topic and message through appendLog.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal suspend fun publishMqttSuccessAction(viewModel: DebugFtpViewModel, topic: String, message: String) {
    viewModel.appendLog("MQTT消息发布成功: $topic -> $message")
}
