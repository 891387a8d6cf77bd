/*
 * Waits retryDelayMs, then calls attemptWriteDataWithEvent again. It forwards the same settled
 * flag, listener and timeout-runnable holders, and retry counter. These are object references, so
 * the new attempt reads and replaces the state the previous attempt left in them, such as the
 * current listener and the pending timeout runnable.
 */
package com.fenrozo.smartwatch.app.base.viewmodel

import android.os.Handler
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal suspend fun delayedWriteDataWithEvent(
    viewModel: BaseViewModel,
    retryDelayMs: Long,
    data: ByteArray,
    retryCount: Ref.IntRef,
    maxRetries: Int,
    eventClass: Class<out BaseEvent>,
    timeoutMillis: Long,
    priority: DataSendPriority,
    onTimeout: (() -> Unit)?,
    onEventReceived: (BaseEvent.() -> Unit)?,
    timeoutHandler: Handler,
    currentListener: Ref.ObjectRef<BaseViewModel.OnEventListener?>,
    timeoutRunnable: Ref.ObjectRef<Runnable?>,
    settled: AtomicBoolean,
    sendTag: String,
    onError: ((String) -> Unit)?,
    onRetry: ((Int, Int) -> Unit)?
) {
    // This only suspends; nothing here checks settled before retrying.
    delay(retryDelayMs)
    // The argument order differs from this function's own parameter list, with retryDelayMs and
    // onTimeout passed last.
    attemptWriteDataWithEvent(
        settled, viewModel, data, priority, sendTag, currentListener, eventClass, timeoutRunnable,
        timeoutHandler, timeoutMillis, onError, retryCount, onEventReceived, maxRetries, onRetry,
        retryDelayMs, onTimeout
    )
}
