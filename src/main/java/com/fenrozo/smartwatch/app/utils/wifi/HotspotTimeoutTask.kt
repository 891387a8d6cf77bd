/*
 * Waits timeoutMs and then, if no other path has finished the attempt, fails it through
 * finishNormalConnect with a message carrying the duration. If its coroutine is cancelled during
 * the delay, delay throws CancellationException and nothing is reported.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.net.ConnectivityManager

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import kotlin.jvm.internal.Ref

suspend fun HotspotTimeoutTask(
    timeoutMs: Long, finished: Ref.BooleanRef, jobRef: Ref.ObjectRef<Job?>,
    callbackRef: Ref.ObjectRef<ConnectivityManager.NetworkCallback?>,
    connector: GlassesHotspotConnector, continuation: CancellableContinuation<Boolean>
) {
    delay(timeoutMs)
    // Success, an earlier failure or cancellation will already have set this flag.
    if (!finished.element) {
        GlassesHotspotConnector.finishNormalConnect(
            finished,
            jobRef,
            callbackRef,
            connector,
            continuation,
            "Android 10+ 连接眼镜热点超时 ($timeoutMs ms)"
        )
    }
}
