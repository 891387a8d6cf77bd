/*
 * Waits out the timeout. If the shared flag still shows the attempt open, it logs, marks the
 * attempt done, unregisters the receiver and resumes with false.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import com.fenrozo.smartwatch.app.logging.AppLog
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay

internal suspend fun GlassesHotspotConnector.ConnectTimeoutTask(
  timeoutMs: Long,
  cancelled: Ref.BooleanRef,
  continuation: CancellableContinuation<Boolean>,
) {
  delay(timeoutMs)
  if (!cancelled.element) {
    AppLog.w(tag, "Android Legacy 连接眼镜热点超时")
    cancelled.element = true
    unregisterReceiver()
    // The caller waiting on the connect attempt gets false, meaning no connection within the time.
    continuation.resume(false)
  }
}
