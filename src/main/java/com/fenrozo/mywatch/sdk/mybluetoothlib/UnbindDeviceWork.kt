/*
 * Unbinds a watch given its BLE MAC by sending an UnbindEvent to any registered listener, removing
 * the device from GadgetsBleManager's connected devices, updating the current-device connection
 * state, clearing synced data, then disconnecting through BleDeviceManager. Exceptions are logged
 * and not rethrown.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.mywatch.sdk.mybluetoothlib.event.UnbindEvent
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun unbindDeviceWork(macAddress: String) {
    try {
        val brMacAddress = GadgetsBleManager.findBrMacAddressByBleMac(macAddress)
        
        val unbindEvent = UnbindEvent(
            macAddress = macAddress,
            brMacAddress = brMacAddress,
            reason = "用户主动解绑"
        )
        
        GadgetsBleManager.eventListener?.onEvent(unbindEvent)
        HostLoggerRegistry.get().d("GadgetsBluetoothManager", "发送解绑事件: $unbindEvent")
        
        // This is read before removeConnectedDevice, since after removal the device may no longer
        // count as current.
        val isCurrentDevice = GadgetsBleManager.isCurrentDevice(macAddress)
        
        GadgetsBleManager.removeConnectedDevice(macAddress)
        
        if (isCurrentDevice) {
            // After removal this is whichever device is now current, if any; its connection state
            // is pushed so observers follow the switch.
            val currentDevice = GadgetsBleManager.getCurrentDevice()
            if (currentDevice != null) {
                val isConnected = GadgetsBleManager.isDeviceConnected(currentDevice.macAddress)
                GadgetsBleManager.updateCurrentDeviceConnectionState(currentDevice.macAddress, isConnected)
                HostLoggerRegistry.get().d("GadgetsBluetoothManager", "解绑当前设备后，切换到新设备: ${currentDevice.macAddress}, 连接状态: $isConnected")
            } else {
                // The write runs on the main dispatcher in a new scope that is not awaited, so it
                // may land after this function returns.
                CoroutineScope(Dispatchers.Main).launch {
                    GadgetsBleManager._currentDeviceConnectionState.value = false
                }
                HostLoggerRegistry.get().d("GadgetsBluetoothManager", "解绑当前设备后，没有其他设备，连接状态设为false")
            }
        }
        
        // deviceDataSyncManager is lateinit; skip clearing data when it has not been set yet
        val deviceDataSyncManager = try {
            GadgetsBleManager.deviceDataSyncManager
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        deviceDataSyncManager?.clearDeviceData(macAddress)
        
        // Disconnecting comes last, after the event and the state cleanup.
        BleDeviceManager.disconnectDevice(macAddress)
        
        HostLoggerRegistry.get().d("GadgetsBluetoothManager", "设备 $macAddress 解绑完成")
        
    } catch (e: Exception) {
        // Steps done before the exception stay applied; for example, the event may be sent while
        // the device stays connected.
        HostLoggerRegistry.get().e("GadgetsBluetoothManager", "解绑设备失败: $macAddress", e)
    }
}
