/*
 * Wraps one Bluetooth device and, when invoked as a suspend function, asks the GadgetsBleManager
 * SDK to unbind it.
 */
package com.fenrozo.smartwatch.app.base.viewmodel

import android.bluetooth.BluetoothDevice
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import kotlinx.coroutines.CoroutineScope

// Lambda action: unbind device via SDK
internal class UnbindDeviceAction(
    private val device: BluetoothDevice
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        GadgetsBleManager.unbindDevice(device)
    }
}
