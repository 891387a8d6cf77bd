/*
 * Suspends to fetch the repository's current device record, which may be null.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice

suspend fun currentDeviceTask(): BluetoothDevice? = GadgetsBleManager.bluetoothDeviceRepository.getCurrentDevice()
