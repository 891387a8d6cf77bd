/*
 * Records the BR device name carried by an event in the sync manager's device info cache, keyed by
 * the event's MAC address. Any failure is logged and dropped, so callers never see an exception.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent

fun cacheBrDeviceName(event: BaseEvent, brDeviceName: String) {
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
                DeviceDataSyncManager.DeviceInfoType.BR_DEVICE_NAME,
                brDeviceName
            )
            HostLoggerRegistry.get().d("GadgetsBluetoothManager", "BR设备名称已缓存到DeviceInfo: $brDeviceName")
        }
    } catch (e: Exception) {
        HostLoggerRegistry.get().e("GadgetsBluetoothManager", "缓存BR设备名称失败: ${e.message}")
    }
}
