/*
 * Starts data sync for one device after a fixed one-second pause, then logs whether the start call
 * succeeded or threw.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.bluetooth.BluetoothDevice

import com.fenrozo.gadgets.log.api.HostLoggerRegistry

import kotlinx.coroutines.delay

internal class InitDataSyncStart(
    private val blueDevice: BluetoothDevice
) {
    suspend fun execute() {
        // The pause sits outside the try, so cancelling the caller here ends the call before any
        // sync starts.
        delay(1000)
        try {
            GadgetsBleManager.deviceDataSyncManager.startDeviceDataSync(blueDevice.address)
            HostLoggerRegistry.get().d("GadgetsBluetoothManager", "设备 ${blueDevice.address} 数据同步已开始")
        } catch (e: Exception) {
            HostLoggerRegistry.get().e("GadgetsBluetoothManager", "设备 ${blueDevice.address} 数据同步启动失败: ${e.message}", e)
        }
    }
}
