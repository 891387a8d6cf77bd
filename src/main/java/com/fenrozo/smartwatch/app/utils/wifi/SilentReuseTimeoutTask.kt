/*
 * Waits timeoutMs and, if the system has not delivered a network by then, ends the silent reuse
 * attempt with false through finishSilentConnect. Cancelling its coroutine during the delay stops
 * it before anything is reported.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.net.ConnectivityManager

import com.fenrozo.smartwatch.app.logging.AppLog

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay

import kotlin.jvm.internal.Ref

suspend fun SilentReuseTimeoutTask(
    timeoutMs: Long, finished: Ref.BooleanRef,
    callbackRef: Ref.ObjectRef<ConnectivityManager.NetworkCallback?>,
    connector: GlassesHotspotConnector, continuation: CancellableContinuation<Boolean>
) {
    delay(timeoutMs)
    // Skipped when the callback or cancellation has already settled the attempt.
    if (!finished.element) {
        AppLog.d(connector.tag, "静默复用连接请求在 ${timeoutMs}ms 内未获得系统响应")
        GlassesHotspotConnector.finishSilentConnect(
            finished,
            callbackRef,
            continuation,
            connector,
            false
        )
    }
}
