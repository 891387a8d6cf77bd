/*
 * Builds a cold flow that emits one connection-state snapshot each time it is collected.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun deviceConnectionFlow(macAddress: String): Flow<Boolean> = flow {
    emit(GadgetsBleManager.isDeviceConnected(macAddress))
}
