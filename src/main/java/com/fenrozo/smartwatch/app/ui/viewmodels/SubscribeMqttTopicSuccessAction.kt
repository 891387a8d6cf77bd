/*
 * Logs a successful MQTT topic subscription, naming the topic, through appendLog.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal suspend fun subscribeMqttTopicSuccessAction(viewModel: DebugFtpViewModel, topic: String) {
    viewModel.appendLog("MQTT主题订阅成功: $topic")
}
