/*
 * Logs a batch start on the main dispatcher; the caller resumes only after the line is appended.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DebugFtpViewModel.logBatchStartOnMain(totalFiles: Int) {
    withContext(Dispatchers.Main) {
        logBatchStart(totalFiles)
    }
}
