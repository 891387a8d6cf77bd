/*
 * Turns a network failure from the OTA check into a Failed outcome, with its message formatted by
 * the view model, and resumes the suspended checker with it.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.app.Application
import com.fenrozo.smartwatch.network.model.NetworkError
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

private class OtaCheckFailureCallback(
    private val continuation: CancellableContinuation<WiFiViewModel.OtaCheckOutcome>,
    private val viewModel: WiFiViewModel,
    private val context: Application?
) : (NetworkError) -> Unit {
    override fun invoke(error: NetworkError) {
        if (continuation.isActive) {
            // context must be non-null by now, because the !! throws inside the callback when the
            // Application is missing.
            val message = viewModel.formatOtaCheckErrorMessage(error.errorMessage, context!!)
            continuation.resume(WiFiViewModel.OtaCheckOutcome.Failed(message))
        }
    }
}
