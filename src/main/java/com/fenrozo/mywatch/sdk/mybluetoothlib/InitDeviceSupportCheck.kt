/*
 * Handles a device that reported no support for the data-sync protocol. A device whose connected
 * record shows earlier service support is kept. Any other device is disconnected and removed, and
 * both paths clear its not-supported counter.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.bluetooth.BluetoothDevice

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager

internal class InitDeviceSupportCheck(
    private val blueDevice: BluetoothDevice
) {
    suspend fun execute() {
        // 当设备不支持数据同步协议时的处理
        // 只有在设备从未支持服务时才断开连接并移除设备

        val device = GadgetsBleManager.getConnectedDevice(blueDevice.address)
        // A MAC with no connected-device record counts as never supported and takes the disconnect
        // branch.
        val hasSupportedServices = device?.hasSupportedServices ?: false
        if (hasSupportedServices) {
            // 设备之前支持服务，不断开连接
            HostLoggerRegistry.get().d("GadgetsBluetoothManager", "设备 ${blueDevice.address} 之前支持服务，偶尔不支持，不移除设备")
            // 重置计数
            GadgetsBleManager.deviceNotSupportedCount.remove(blueDevice.address)
        } else {
            // 设备从未支持服务，断开连接并移除设备
            HostLoggerRegistry.get().d("GadgetsBluetoothManager", "设备 ${blueDevice.address} 从未支持服务，断开连接并移除")
            // The link is disconnected first and the stored record is removed afterwards.
            BleDeviceManager.disconnectDevice(blueDevice.address)
            GadgetsBleManager.removeConnectedDevice(blueDevice.address)
            // 清理计数
            GadgetsBleManager.deviceNotSupportedCount.remove(blueDevice.address)
        }
    }
}
