/*
 * Pairs a scanned Bluetooth device with its name, MAC address and RSSI.
 */
package com.fenrozo.smartwatch.app.model.home

import android.bluetooth.BluetoothDevice

data class DeviceScan(
    val device: BluetoothDevice,
    val deviceName: String,
    val macAddress: String,
    val rssi: Int
)
