/*
 * Forces GadgetsBleManager to refresh one device's connection status with the flag false, and logs
 * only the message of any exception.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.bluetooth.BluetoothDevice

import com.fenrozo.gadgets.log.api.HostLoggerRegistry

internal class InitForceUpdateStatus(
    private val blueDevice: BluetoothDevice
) {
    suspend fun execute() {
        try {
            // 强制更新设备连接状态
            GadgetsBleManager.forceUpdateDeviceConnectionStatus(blueDevice.address, false)
        } catch (e: Exception) {
            HostLoggerRegistry.get().e("GadgetsBluetoothManager", "更新设备状态失败: ${e.message}")
        }
    }
}
