/*
 * Suspends to load every stored Bluetooth device record from the shared repository.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice

suspend fun allDevicesTask(): List<BluetoothDevice> = GadgetsBleManager.bluetoothDeviceRepository.getAllDevicesSync()
