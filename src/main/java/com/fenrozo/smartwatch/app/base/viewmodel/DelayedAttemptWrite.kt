/*
 * Waits the retry delay, then runs the view model's write attempt again with the same arguments
 * and the same retry counter.
 */
package com.fenrozo.smartwatch.app.base.viewmodel

import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal suspend fun delayedAttemptWrite(
    viewModel: BaseViewModel,
    retryDelayMs: Long,
    data: ByteArray,
    priority: DataSendPriority,
    sendTag: String,
    callback: ((Boolean, String) -> Unit)?,
    timeoutMs: Long,
    retryCount: Ref.IntRef,
    maxRetries: Int
) {
    // This suspends the coroutine rather than blocking a thread while it waits out the retry
    // spacing.
    delay(retryDelayMs)
    // retryDelayMs is passed back so any further retry uses the same spacing, and retryCount is
    // the same IntRef, so increments made by the listener carry over.
    viewModel.attemptWrite(data, priority, sendTag, callback, timeoutMs, retryCount, maxRetries, retryDelayMs)
}
