/*
 * Resumes the suspended OTA check with the outcome that the view model parses from the received
 * upgrade info.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.network.model.OTAUpgradeInfo
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

private class OtaCheckSuccessCallback(
    private val continuation: CancellableContinuation<WiFiViewModel.OtaCheckOutcome>,
    private val viewModel: WiFiViewModel
) : (OTAUpgradeInfo) -> Unit {
    override fun invoke(upgradeInfo: OTAUpgradeInfo) {
        // Skips resuming once the waiting coroutine is cancelled or already resumed, so a late
        // response cannot resume it a second time.
        if (continuation.isActive) {
            continuation.resume(viewModel.parseOtaCheckOutcome(upgradeInfo))
        }
    }
}
