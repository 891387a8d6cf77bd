/*
 * After MQTT disconnects, updates the status text and the flag on the main thread, then notifies
 * the callback if one is set.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 处理MQTT断开连接
 */
internal suspend fun DebugFtpViewModel.handleMqttDisconnect() {
    withContext(Dispatchers.Main) {
        mqttStatus.value = "MQTT已断开"
        mqttConnected.value = false
        mqttCallback?.onMqttDisconnected()
    }
}
