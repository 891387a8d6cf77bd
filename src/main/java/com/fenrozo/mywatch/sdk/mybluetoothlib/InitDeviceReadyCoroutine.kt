/*
 * Runs when a device's GATT is ready. It marks the device's services as supported in the
 * repository, then works out a display name and hands it to
 * GadgetsBleManager.syncDeviceDisplayName.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.bluetooth.BluetoothDevice

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import com.fenrozo.smartwatch.bluetoothlib.ConnectedDeviceManager

internal class InitDeviceReadyCoroutine(
    private val blueDevice: BluetoothDevice
) {
    suspend fun execute() {
        // 设备GATT已就绪，更新服务支持状态
        val repo = GadgetsBleManager.bluetoothDeviceRepository
        repo.updateServiceSupported(blueDevice.address)
        // GATT 名称为空时回退到广播名暂存值
        val pendingName = BleDeviceManager.consumePendingAdvertisedName(blueDevice.address)
        // The advertised name is cached only when this MAC is the one OTA is waiting to reconnect.
        if (!pendingName.isNullOrBlank() && GadgetsBleManager.otaWaitingReconnectMac == blueDevice.address) {
            GadgetsBleManager.otaPendingAdvertisedNames[blueDevice.address] = pendingName
            HostLoggerRegistry.get().i("GadgetsBluetoothManager", "OTA回连广播名已缓存: ${blueDevice.address} -> $pendingName")
        }
        val realName = ConnectedDeviceManager.getDeviceManager(blueDevice.address)?.readDeviceNameSync()
        HostLoggerRegistry.get().i("GadgetsBluetoothManager", "onDeviceReady名称同步: gattName=$realName, pendingName=$pendingName")

        // The GATT-read name wins unless it is null or empty. For example, realName "" with
        // pendingName "W1" gives "W1", and if both are null then null is passed on.
        val finalName = realName?.takeIf { it.isNotEmpty() } ?: pendingName
        GadgetsBleManager.syncDeviceDisplayName(blueDevice.address, blueDevice, finalName, "onDeviceReady")
    }
}
