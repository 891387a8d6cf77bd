/*
 * Suspends until BleDeviceManager returns the function bytes read from the device with this MAC,
 * possibly null.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.data

import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager

/**
 * 读取设备功能 (GATT 0x2A28)
 */
class ReadDeviceFunctionData {
    suspend fun readFunctionFromDeviceSync(macAddress: String): ByteArray? =
        BleDeviceManager.readDataFunctionFromDeviceSync(macAddress)
}
