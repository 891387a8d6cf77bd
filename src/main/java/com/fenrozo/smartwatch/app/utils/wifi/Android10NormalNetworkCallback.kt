/*
 * Handles the system's network callbacks for a hotspot request that may need the user's
 * confirmation in a system dialog, and settles a shared Boolean continuation. The finished flag,
 * the job holder and the callback holder are Ref objects shared with HotspotTimeoutTask and
 * CancelCleanupHandler. Whichever path acts first sets finished, and every later path then returns
 * without touching the continuation. A successful bind resumes true directly, and each failure
 * path goes through GlassesHotspotConnector.finishNormalConnect.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.net.ConnectivityManager
import android.net.Network

import com.fenrozo.smartwatch.app.logging.AppLog

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal class Android10NormalNetworkCallback(
    private val finished: Ref.BooleanRef,
    private val connector: GlassesHotspotConnector,
    private val ssid: String,
    private val jobRef: Ref.ObjectRef<Job?>,
    private val continuation: CancellableContinuation<Boolean>,
    private val callbackRef: Ref.ObjectRef<ConnectivityManager.NetworkCallback?>
) : ConnectivityManager.NetworkCallback() {

    /**
     * The finished check keeps a late callback, arriving after a timeout or cancellation, from
     * resuming the continuation a second time.
     */
    override fun onAvailable(network: Network) {
        if (finished.element) return
        AppLog.i(connector.tag, "常规弹窗连接：系统成功连通热点 Wi-Fi: $ssid, 开始绑定进程网络")

        val bindSuccess = connector.connectivityManager.bindProcessToNetwork(network)
        if (bindSuccess) {
            AppLog.i(connector.tag, "常规弹窗连接：进程网络绑定成功")
            connector.boundNetwork = network
            finished.element = true
            // Cancels whichever job is pending, either the timeout or the delayed onUnavailable
            // failure, so it cannot report failure after success.
            jobRef.element?.cancel()
            // On success this callback is handed to the connector rather than unregistered here.
            connector.networkCallback = this@Android10NormalNetworkCallback
            continuation.resume(true)
        } else {
            GlassesHotspotConnector.finishNormalConnect(
                finished,
                jobRef,
                callbackRef,
                connector,
                continuation,
                "常规弹窗连接：进程网络绑定失败"
            )
        }
    }

    override fun onLost(network: Network) {
        AppLog.w(connector.tag, "眼镜热点网络连接丢失 (onLost)")
    }

    override fun onUnavailable() {
        if (finished.element) return
        AppLog.w(connector.tag, "常规弹窗连接：收到 onUnavailable，2000ms 后判定连接失败: $ssid")
        jobRef.element?.cancel()
        // Failure is deferred by 2000 ms instead of reported at once. The new job replaces any
        // earlier one in jobRef, so an onAvailable inside that window can still cancel it and
        // succeed.
        jobRef.element = connector.scope.launch {
            delay(2000)
            // The flag is checked again because another path may have finished during the delay.
            if (!finished.element) {
                GlassesHotspotConnector.finishNormalConnect(
                    finished,
                    jobRef,
                    callbackRef,
                    connector,
                    continuation,
                    "热点连接不可用（用户可能取消了系统确认）: $ssid"
                )
            }
        }
    }
}
