/*
 * Fills the device-function cache for one device by reading it over BLE, unless a value is already
 * cached. A successful read is decoded to a string and handed to the manager, which caches and
 * broadcasts it. A failed read or an exception is only logged.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.DeviceInfoRepository
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.ByteUtil
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import kotlinx.coroutines.delay

/**
 * 异步读取设备功能。
 *
 * 流程：设备功能已缓存时跳过；否则延时后从设备读取，读取成功则缓存并广播。
 */
internal class ReadDeviceFunctionBlock(
    private val macAddress: String,
    private val deviceInfoRepo: DeviceInfoRepository,
    private val manager: DeviceDataSyncManager
) {
    suspend operator fun invoke() {
        try {
            HostLoggerRegistry.get().d("DeviceDataSyncManager", "开始异步读取设备功能: $macAddress")

            val cachedInfoSync = deviceInfoRepo.getDeviceInfoByMac(macAddress)
            // A missing row and a null deviceFunction both lead to a read. Any non-null cached
            // value, even an empty string, skips it.
            if (cachedInfoSync?.deviceFunction != null) {
                HostLoggerRegistry.get().d("DeviceDataSyncManager", "设备功能已缓存，跳过异步读取: $macAddress")
                return
            }

            // Waits 200 ms before the synchronous read. As a suspend delay it does not block the
            // thread and can be cancelled.
            delay(200L)
            val responseBytes = BleDeviceManager.readDataFunctionFromDeviceSync(macAddress)
            // A null response leaves the cache empty, so the next invocation attempts the read
            // again.
            if (responseBytes != null) {
                val deviceFunction = ByteUtil.bytetoString(responseBytes)
                HostLoggerRegistry.get().d("DeviceDataSyncManager", "异步设备功能读取成功: $macAddress, $deviceFunction")
                // 只有真正读取成功后才缓存与广播，读取失败时不缓存。
                manager.cacheDeviceInfo(macAddress, DeviceDataSyncManager.DeviceInfoType.DEVICE_FUNCTION, deviceFunction)
                manager.broadcastDeviceFunction(macAddress, deviceFunction)
            } else {
                HostLoggerRegistry.get().w("DeviceDataSyncManager", "异步设备功能读取失败: $macAddress")
            }
        } catch (e: Exception) {
            HostLoggerRegistry.get().e("DeviceDataSyncManager", "异步读取设备功能过程中发生错误: $macAddress", e)
        }
    }
}
