/*
 * Posts an UPGRADING result to the view model whose message is the transfer string formatted with
 * the progress percentage.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.app.Application
import com.fenrozo.smartwatch.app.R

suspend fun showTransferProgress(
    model: WiFiViewModel,
    context: Application,
    progress: Int
) {
    model.postOtaUpgradeResult(
        WiFiViewModel.OTAUpgradeResult(
            WiFiViewModel.OTAUpgradeResult.ResultType.UPGRADING,
            context.getString(R.string.ota_transferring_to_device, progress)
        )
    )
}
