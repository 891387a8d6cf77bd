package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * Publishes an OTA check outcome to the user and then applies it to the
 * badge of the checked device.
 */
internal class OtaCheckOutcomePublisher(
    private val viewModel: WiFiViewModel,
    private val outcome: WiFiViewModel.OtaCheckOutcome,
    private val deviceMac: String
) {
    suspend fun run() {
        // The user sees the outcome first; only then is the badge for deviceMac updated.
        viewModel.publishOtaCheckOutcomeToUser(outcome)
        viewModel.applyOtaBadgeCheckResult(deviceMac, outcome)
    }
}
