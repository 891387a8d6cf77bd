/*
 * Settles a connect attempt once the receiver has seen the target SSID connected. It suspends on
 * verifyWifiConnectionDelayed and resumes the shared continuation with true on success. Otherwise
 * it asks wifiGuideHelper to guide the user to connect manually and resumes with false. The WiFi
 * receiver is unregistered first in both cases.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.logging.AppLog
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class ConnectVerifyCoroutine(private val wifiManagerHelper: WifiManagerHelper, private val ssid: String,
                             private val done: Ref.BooleanRef,
                             private val resultHolder: Ref.ObjectRef<Boolean?>,
                             private val continuation: CancellableContinuation<Boolean?>,
                             private val password: String?) {

    suspend fun run() {
        val reallyConnected = wifiManagerHelper.verifyWifiConnectionDelayed(ssid)

        if (reallyConnected) {
            // Another path, such as a DISCONNECTED broadcast or a timeout, may have settled the
            // attempt while the verification was suspended.
            if (!done.element) {
                done.element = true
                resultHolder.element = true
                wifiManagerHelper.unregisterWifiReceiver()
                continuation.resume(true)
            }
        } else {
            AppLog.w(
                wifiManagerHelper.tag,
                "检测到虚假连接，引导用户手动连接: $ssid"
            )
            // Unlike the success branch, resultHolder is left unchanged here, and only the
            // continuation carries false.
            if (!done.element) {
                done.element = true
                wifiManagerHelper.unregisterWifiReceiver()
                wifiManagerHelper.wifiGuideHelper.guideUserToConnect(ssid, password)
                continuation.resume(false)
            }
        }
    }
}
