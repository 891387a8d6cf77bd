/*
 * Runs when the normal connect continuation is cancelled. It marks the attempt finished so
 * callbacks and timers stop acting, cancels the pending job, and unregisters any network callback
 * still held in callbackRef.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.net.ConnectivityManager

import kotlinx.coroutines.Job

import kotlin.jvm.internal.Ref

internal class CancelCleanupHandler(
    private val finished: Ref.BooleanRef,
    private val jobRef: Ref.ObjectRef<Job?>,
    private val callbackRef: Ref.ObjectRef<ConnectivityManager.NetworkCallback?>,
    private val connector: GlassesHotspotConnector
) : (Throwable?) -> Unit {

    override fun invoke(it: Throwable?) {
        // Set first, so a callback that races with the cancellation sees the attempt as already
        // settled.
        finished.element = true
        jobRef.element?.cancel()
        val cb = callbackRef.element
        if (cb != null) {
            // The callback may already be unregistered; failures are ignored
            try { connector.connectivityManager.unregisterNetworkCallback(cb) } catch (_: Exception) {}
        }
    }
}
