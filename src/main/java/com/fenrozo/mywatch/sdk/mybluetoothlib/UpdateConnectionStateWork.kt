/*
 * Sets the shared connection flag only when the MAC belongs to the current device, through an
 * unawaited main-dispatcher launch.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun updateConnectionStateWork(macAddress: String, isConnected: Boolean) {
        if (GadgetsBleManager.isCurrentDevice(macAddress)) {
            CoroutineScope(Dispatchers.Main).launch {
                GadgetsBleManager._currentDeviceConnectionState.value = isConnected
            }
        }
    }
