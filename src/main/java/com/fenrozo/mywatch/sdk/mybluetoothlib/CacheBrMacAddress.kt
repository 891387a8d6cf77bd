/*
 * Stores the BR MAC address from an event in the sync manager's device info cache, keyed by the
 * event's own MAC address. Errors are logged and dropped instead of being passed on.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent

fun cacheBrMacAddress(event: BaseEvent, brMacAddress: String) {
    try {
        // Nothing is cached while the sync manager is not initialized yet
        val deviceDataSyncManager = try {
            GadgetsBleManager.deviceDataSyncManager
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (deviceDataSyncManager != null) {
            deviceDataSyncManager.cacheDeviceInfo(
                event.macAddress,
                DeviceDataSyncManager.DeviceInfoType.BR_MAC_ADDRESS,
                brMacAddress
            )
            HostLoggerRegistry.get().d("GadgetsBluetoothManager", "BR MAC地址已缓存到DeviceInfo: $brMacAddress")
        }
    } catch (e: Exception) {
        HostLoggerRegistry.get().e("GadgetsBluetoothManager", "缓存BR MAC地址失败: ${e.message}")
    }
}
