/*
 * Immutable holder for one Bluetooth device found in a scan, with its name, address, signal
 * strength and optional device record.
 */
package com.fenrozo.smartwatch.app.bluetooth

import android.bluetooth.BluetoothDevice
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.model.RecordInfoModel

data class BluetoothDeviceItem(
    val device: BluetoothDevice,
    val deviceName: String,
    val macAddress: String,
    val rssi: Int,
    val deviceInfo: RecordInfoModel?  // 可能为null
)
