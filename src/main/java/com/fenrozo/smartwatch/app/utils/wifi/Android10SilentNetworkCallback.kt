/*
 * Binds the process to the Wi-Fi network the system delivers for a silent reuse request and
 * reports the result through finishSilentConnect. It reports true if the bind succeeds and false
 * otherwise. It shares the finished flag and callbackRef with SilentReuseTimeoutTask and
 * SilentReuseCancelHandler, so only the first of these to act settles the continuation.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.net.ConnectivityManager
import android.net.Network

import com.fenrozo.smartwatch.app.logging.AppLog

import kotlinx.coroutines.CancellableContinuation

import kotlin.jvm.internal.Ref

internal class Android10SilentNetworkCallback(
    private val finished: Ref.BooleanRef,
    private val connector: GlassesHotspotConnector,
    private val callbackRef: Ref.ObjectRef<ConnectivityManager.NetworkCallback?>,
    private val continuation: CancellableContinuation<Boolean>
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        // Ignores a delivery that arrives after a timeout or cancellation has already settled the
        // request.
        if (finished.element) return
        AppLog.i(connector.tag, "静默复用：系统成功派发当前可用 Wi-Fi 网络，开始绑定进程")
        val bindSuccess = connector.connectivityManager.bindProcessToNetwork(network)
        if (bindSuccess) {
            AppLog.i(connector.tag, "静默复用：进程网络绑定成功")
            connector.boundNetwork = network
            // The connector keeps this callback only on the success path, before the result is
            // reported.
            connector.networkCallback = this@Android10SilentNetworkCallback
            GlassesHotspotConnector.finishSilentConnect(
                finished,
                callbackRef,
                continuation,
                connector,
                true
            )
        } else {
            AppLog.w(connector.tag, "静默复用：进程网络绑定失败")
            GlassesHotspotConnector.finishSilentConnect(
                finished,
                callbackRef,
                continuation,
                connector,
                false
            )
        }
    }
}
