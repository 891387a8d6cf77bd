/*
 * Settles the silent reuse continuation with false when it is cancelled. It delegates to
 * finishSilentConnect, which shares the finished flag and callbackRef with the callback and the
 * timeout.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.net.ConnectivityManager

import kotlinx.coroutines.CancellableContinuation

import kotlin.jvm.internal.Ref

internal class SilentReuseCancelHandler(
    private val finished: Ref.BooleanRef,
    private val callbackRef: Ref.ObjectRef<ConnectivityManager.NetworkCallback?>,
    private val continuation: CancellableContinuation<Boolean>,
    private val connector: GlassesHotspotConnector
) : (Throwable?) -> Unit {

    /**
     * The Throwable cause is ignored, so every cancellation leads to the same false result.
     */
    override fun invoke(it: Throwable?) {
        GlassesHotspotConnector.finishSilentConnect(
            finished,
            callbackRef,
            continuation,
            connector,
            false
        )
    }
}
