/*
 * On cancellation, sets the shared done flag so other paths skip resuming, then unregisters the
 * WiFi receiver.
 */
package com.fenrozo.smartwatch.app.utils

import kotlin.jvm.internal.Ref

class CancelHandler2(private val done: Ref.BooleanRef, private val wifiManagerHelper: WifiManagerHelper) {
    fun handleCancel(it: Throwable?) {
        done.element = true
        wifiManagerHelper.unregisterWifiReceiver()
    }
}
