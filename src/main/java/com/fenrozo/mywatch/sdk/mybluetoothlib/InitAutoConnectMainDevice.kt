/*
 * On startup, reconnects the main device if one is known. It takes the current device, or else the
 * first connected one from GadgetsBleManager, looks it up on the Bluetooth adapter and passes it
 * to BleDeviceManager.connectDevice.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager

internal class InitAutoConnectMainDevice {
    suspend fun execute() {
        // 启动后自动恢复主设备连接
        val device = GadgetsBleManager.getCurrentDevice() ?: GadgetsBleManager.getConnectedDevices().firstOrNull()
        if (device != null) {
            HostLoggerRegistry.get().d("GadgetsBluetoothManager", "冷启动自动连接主设备: ${device.macAddress} (${device.deviceName})")
            try {
                // A null adapter or remote device skips the connect without logging. An exception,
                // such as getRemoteDevice rejecting a malformed MAC string, is caught and logged.
                BleDeviceManager.getBluetoothAdapter()?.getRemoteDevice(device.macAddress)?.let { bt ->
                    BleDeviceManager.connectDevice(bt)
                }
            } catch (e: Exception) {
                HostLoggerRegistry.get().e("GadgetsBluetoothManager", "自动连接主设备失败: ${device.macAddress}", e)
            }
        } else {
            HostLoggerRegistry.get().d("GadgetsBluetoothManager", "当前无已保存主设备，跳过自动连接")
        }
    }
}
