/*
 * Holds the GATT service and characteristic UUIDs the library uses: a UART-style service with
 * separate write and notify characteristics, the standard Device Information and Battery services,
 * and flags for matching service UUIDs by prefix and suffix.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.bluetooth.BluetoothGattCharacteristic
import java.util.UUID

/**
 * 蓝牙通讯参数
 */
class Config {

    var uartServiceUUID: UUID = UUID.fromString("7E400001-B5A3-F393-E0A9-E50E24DCCA9D")
    var uartServiceUUID2: UUID = UUID.fromString("7E400001-B5A4-F393-E0A9-E50E24DCCA9D")
    val uartWriteCharacteristicUUID: UUID = UUID.fromString("7E400002-B5A3-F393-E0A9-E50E24DCCA9D") // only for write data
    val uartNotifyCharacteristicUUID: UUID = UUID.fromString("7E400003-B5A3-F393-E0A9-E50E24DCCA9D") // only for read data

    val deviceServiceUUID: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
    val deviceVersionUUID: UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")
    val deviceFunctionUUID: UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb")

    val batteryServiceUUID: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
    val batteryCharacteristicUUID: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")

    var isFuzzyMatching = true
    /**
     * Both UART service UUIDs start with this header and end with the trail flag; they differ only
     * in their second group, B5A3 versus B5A4.
     */
    var myUUIDHeaderFlag = "7E4"
    var myUUIDTrailFlag = "F393-E0A9-E50E24DCCA9D"
    
    // 写入类型常量
    companion object {
        /**
         * Write without response: the peripheral sends no acknowledgement for each write.
         */
        const val DEFAULT_WRITE_TYPE = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
    }
}
