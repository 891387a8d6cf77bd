package com.fenrozo.smartwatch.app.base.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// onAck callback: run the listener's retry function after its retry delay
internal class TempAckListenerOnAckReceived(
    private val listener: BaseViewModel.TempAckListener
) {
    /**
     * Waits the listener's retryDelayMs before calling retryFunction, so the retry never runs at
     * once.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        delay(listener.retryDelayMs)
        listener.retryFunction()
    }
}
