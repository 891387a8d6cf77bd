package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * Publishes an OTA check outcome for the silent home check and then applies
 * it to the badge of the checked device.
 */
internal class SilentHomeOtaCheckOutcomePublisher(
    private val viewModel: WiFiViewModel,
    private val outcome: WiFiViewModel.OtaCheckOutcome,
    private val deviceMac: String
) {
    suspend fun run() {
        // Same order as the non-silent publisher: the user-facing outcome first, then the badge
        // for deviceMac.
        viewModel.publishOtaCheckOutcomeToUser(outcome)
        viewModel.applyOtaBadgeCheckResult(deviceMac, outcome)
    }
}
