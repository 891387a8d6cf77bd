/*
 * Records an MQTT connection failure by clearing the connected flag, putting the exception message
 * in the status and forwarding that text to the callback.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

fun handleMqttError(model: DebugFtpViewModel, e: Exception, callback: DebugFtpViewModel.MqttCallback?) {
        model.mqttStatus.value = "MQTT连接失败: ${e.message}"
        model.mqttConnected.value = false
        callback?.onMqttError("MQTT连接失败: ${e.message}")
    }
