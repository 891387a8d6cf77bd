/*
 * Suspend lambda that asks the SDK's GadgetsBleManager to reconnect the given address and does not
 * use the passed coroutine scope.
 */
package com.fenrozo.smartwatch.app.manager

import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import kotlinx.coroutines.CoroutineScope

internal class ReconnectDeviceLambda(
    val address: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        GadgetsBleManager.reconnectDevice(address)
    }
}
