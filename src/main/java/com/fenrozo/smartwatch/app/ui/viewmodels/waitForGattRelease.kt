/*
 * Polls every 100 ms until the address reports disconnected, then returns true; there is no
 * timeout.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import kotlinx.coroutines.delay

suspend fun waitForGattRelease(macAddress: String): Boolean {
    while (BleDeviceManager.isDeviceConnected(macAddress)) {
        delay(100)
    }
    return true
}
