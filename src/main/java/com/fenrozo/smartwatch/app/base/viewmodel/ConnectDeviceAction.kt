/*
 * Wraps one Bluetooth device and, when invoked as a suspend function, asks the GadgetsBleManager
 * SDK to connect to it.
 */
package com.fenrozo.smartwatch.app.base.viewmodel

import android.bluetooth.BluetoothDevice
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import kotlinx.coroutines.CoroutineScope

// Lambda action: connect device via SDK
internal class ConnectDeviceAction(
    private val device: BluetoothDevice
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        GadgetsBleManager.connectDevice(device)
    }
}
