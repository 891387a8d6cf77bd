/*
 * Runs the batch-complete log and callback on the main dispatcher, suspending the caller until
 * both finish.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DebugFtpViewModel.logBatchCompleteOnMain(
    successCount: Int,
    failCount: Int,
    callback: DebugFtpViewModel.DownloadCallback?
) {
    withContext(Dispatchers.Main) {
        logBatchComplete(successCount, failCount, callback)
    }
}
