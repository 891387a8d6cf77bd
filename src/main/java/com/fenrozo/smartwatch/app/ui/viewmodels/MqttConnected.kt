/*
 * Records a successful MQTT connection in the model's MQTT fields, leaves the FTP connection state
 * untouched, and notifies the optional callback.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

fun handleMqttConnected(model: DebugFtpViewModel, callback: DebugFtpViewModel.MqttCallback?) {
        model.mqttStatus.value = "MQTT连接成功"
        model.mqttConnected.value = true
        callback?.onMqttConnected()
    }
