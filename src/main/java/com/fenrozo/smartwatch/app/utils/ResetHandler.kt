/*
 * Failure callback that sets the shared done flag and unregisters the network callback, not the
 * WiFi receiver.
 */
package com.fenrozo.smartwatch.app.utils

import kotlin.jvm.internal.Ref

class ResetHandler(private val done: Ref.BooleanRef, private val wifiManagerHelper: WifiManagerHelper) {
    fun handleFailure(it: Throwable?) {
        done.element = true
        wifiManagerHelper.unregisterNetworkCallback()
    }
}
