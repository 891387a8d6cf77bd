/*
 * Wraps a single view-model call in a suspending run, so a blocked upgrade is reported through the
 * same posting path as other OTA results.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * Posts the blocked precondition's message as an OTA error result.
 */
internal class OtaBlockedResultPoster(
    private val viewModel: WiFiViewModel,
    private val precondition: WiFiViewModel.OtaUpgradePreconditionResult
) {
    /**
     * The precondition must be the Blocked variant; any other variant makes the cast throw before
     * anything is posted.
     */
    suspend fun run() {
        viewModel.postOtaUpgradeResult(
            WiFiViewModel.OTAUpgradeResult(
                WiFiViewModel.OTAUpgradeResult.ResultType.ERROR,
                (precondition as WiFiViewModel.OtaUpgradePreconditionResult.Blocked).message
            )
        )
    }
}
