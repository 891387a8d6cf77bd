/*
 * Holds a write attempt's arguments; invoking it waits retryDelayMs, then reruns attemptWrite with
 * the same arguments, including the same delay and shared retryCount reference.
 */
package com.fenrozo.smartwatch.app.base.viewmodel

import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// onAck action: retry the write after the retry delay
internal class WriteAttemptTempAckAction(
    private val retryDelayMs: Long,
    private val model: BaseViewModel,
    private val data: ByteArray,
    private val priority: DataSendPriority,
    private val sendTag: String,
    private val callback: (Boolean, String) -> Unit,
    private val timeoutMs: Long,
    private val retryCount: Ref.IntRef,
    private val maxRetries: Int
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // delay is cancellable, so cancelling the calling coroutine during the wait skips the
        // retry entirely.
        delay(retryDelayMs)
        model.attemptWrite(data, priority, sendTag, callback, timeoutMs, retryCount, maxRetries, retryDelayMs)
    }
}
