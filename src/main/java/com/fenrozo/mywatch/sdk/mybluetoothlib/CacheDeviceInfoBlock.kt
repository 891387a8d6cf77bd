/*
 * Writes one device info value into the repository under the device's MAC address, with the update
 * method chosen by the info type. Invoking it suspends through that one update and logs a debug
 * line on success. Any exception is logged and never reaches the caller.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.DeviceInfoRepository

/**
 * 缓存设备信息。
 *
 * 流程：按设备信息类型分别调用对应字段更新方法，并在异常时记录错误日志。
 */
internal class CacheDeviceInfoBlock(
    private val infoType: DeviceDataSyncManager.DeviceInfoType,
    private val deviceInfoRepo: DeviceInfoRepository,
    private val macAddress: String,
    private val value: String
) {
    suspend operator fun invoke() {
        try {
            // Each branch uses macAddress as the key and stores value unchanged, with no parsing
            // or validation.
            when (infoType) {
                DeviceDataSyncManager.DeviceInfoType.SOFTWARE_VERSION -> {
                    deviceInfoRepo.updateSoftwareVersion(macAddress, value)
                    HostLoggerRegistry.get().d("DeviceDataSyncManager", "已缓存软件版本号: $macAddress, $value")
                }
                DeviceDataSyncManager.DeviceInfoType.DEVICE_FUNCTION -> {
                    deviceInfoRepo.updateDeviceFunction(macAddress, value)
                    HostLoggerRegistry.get().d("DeviceDataSyncManager", "已缓存设备功能: $macAddress, $value")
                }
                DeviceDataSyncManager.DeviceInfoType.BR_MAC_ADDRESS -> {
                    deviceInfoRepo.updateBrMacAddress(macAddress, value)
                    HostLoggerRegistry.get().d("DeviceDataSyncManager", "已缓存BR MAC地址: $macAddress, $value")
                }
                DeviceDataSyncManager.DeviceInfoType.BR_DEVICE_NAME -> {
                    deviceInfoRepo.updateBrDeviceName(macAddress, value)
                    HostLoggerRegistry.get().d("DeviceDataSyncManager", "已缓存BR设备名称: $macAddress, $value")
                }
            }
        } catch (e: Exception) {
            // CancellationException is also an Exception, so if the calling coroutine is cancelled
            // during the update, that is logged here and not rethrown.
            HostLoggerRegistry.get().e("DeviceDataSyncManager", "缓存设备信息失败: $macAddress, ${infoType.typeName}, $value", e)
        }
    }

}
