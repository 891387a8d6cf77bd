/*
 * Runnable timeout for a connect attempt that waits through a network callback. It sleeps for
 * timeoutMillis, then, unless done was set meanwhile, marks done, unregisters the network callback
 * and resumes the continuation with false.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.logging.AppLog
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class WifiTimeoutTask(
    private val timeoutMillis: Long,
    private val done: Ref.BooleanRef,
    private val wifiManagerHelper: WifiManagerHelper,
    private val ssid: String,
    private val continuation: CancellableContinuation<Boolean?>
) : Runnable {
    
    override fun run() {
        try {
            Thread.sleep(timeoutMillis)
            if (!done.element) {
                AppLog.w(wifiManagerHelper.tag, "WiFi连接超时: $ssid")
                done.element = true
                // This releases the network callback, unlike TimeoutTask, which unregisters the
                // WiFi broadcast receiver.
                wifiManagerHelper.unregisterNetworkCallback()
                continuation.resume(false)
            }
        } catch (e: InterruptedException) {
            // 任务被取消，正常情况
        }
    }
}
