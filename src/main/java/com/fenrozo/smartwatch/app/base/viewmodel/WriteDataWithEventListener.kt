/*
 * Connects BaseViewModel.OnEventListener to the event-based write flow. When an event arrives, it
 * passes the event and the write's shared state (settled flag, retry counter, timeout and listener
 * holders) to the view model's finishEvent. The class has no logic of its own.
 */
package com.fenrozo.smartwatch.app.base.viewmodel

import android.os.Handler
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class WriteDataWithEventListener(
    val settled: AtomicBoolean,
    val viewModel: BaseViewModel,
    val retryCount: Ref.IntRef,
    val onEventReceived: (BaseEvent.() -> Unit)?,
    val timeoutRunnable: Ref.ObjectRef<Runnable?>,
    val currentListener: Ref.ObjectRef<BaseViewModel.OnEventListener?>,
    val timeoutHandler: Handler,
    val eventClass: Class<out BaseEvent>,
) : BaseViewModel.OnEventListener {
    override fun onEventReceived(event: BaseEvent) {
        viewModel.finishEvent(settled, retryCount, onEventReceived, timeoutRunnable, currentListener, timeoutHandler, eventClass, event)
    }
}
