/*
 * Holds a write attempt's arguments so that invoking it reruns attemptWrite with them unchanged
 * and without delay.
 */
package com.fenrozo.smartwatch.app.base.viewmodel

import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import kotlin.jvm.internal.Ref

// Ack listener: start another write attempt
internal class WriteAttemptAckListener(
    private val model: BaseViewModel,
    private val data: ByteArray,
    private val priority: DataSendPriority,
    private val sendTag: String,
    private val callback: (Boolean, String) -> Unit,
    private val timeoutMs: Long,
    private val retryCount: Ref.IntRef,
    private val maxRetries: Int,
    private val retryDelayMs: Long
) {
    suspend operator fun invoke() {
        // retryCount goes on as the same mutable IntRef, not a copy, so all attempts share one
        // counter.
        model.attemptWrite(data, priority, sendTag, callback, timeoutMs, retryCount, maxRetries, retryDelayMs)
    }
}
