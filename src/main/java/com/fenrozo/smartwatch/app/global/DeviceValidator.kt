/*
 * Asks BluetoothManager.instance whether data tagged with a MAC address belongs to the current
 * device, and logs a warning before returning false so the caller can skip caching it.
 */
package com.fenrozo.smartwatch.app.global

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager

/**
 * 统一的设备有效性验证
 */
class DeviceValidator {
    /**
     * 判断数据来源设备是否是当前设备
     */
    fun isCurrentDeviceData(macAddress: String?): Boolean {
        val isCurrentDevice: Boolean = BluetoothManager.instance.isCurrentDevice(macAddress)
        if (!isCurrentDevice) {
            AppLog.w(
                TAG,
                "数据来源设备(" + macAddress + ")不是当前设备，跳过缓存"
            )
        }
        return isCurrentDevice
    }

    companion object {
        private const val TAG = "DeviceValidator"
    }
}
