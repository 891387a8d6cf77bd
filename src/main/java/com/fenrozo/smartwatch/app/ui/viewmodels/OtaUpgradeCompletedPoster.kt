/*
 * Posts an UPGRADE_COMPLETED result to the view model whose message is the
 * ota_waiting_device_upgrade string, read from the Application's resources when run is called.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.app.Application
import com.fenrozo.smartwatch.app.R

private class OtaUpgradeCompletedPoster(
    private val viewModel: WiFiViewModel,
    private val context: Application
) {
    suspend fun run() {
        viewModel.postOtaUpgradeResult(
            WiFiViewModel.OTAUpgradeResult(
                WiFiViewModel.OTAUpgradeResult.ResultType.UPGRADE_COMPLETED,
                context.getString(R.string.ota_waiting_device_upgrade)
            )
        )
    }
}
