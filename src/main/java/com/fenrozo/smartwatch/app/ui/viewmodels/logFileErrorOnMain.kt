/*
 * Logs a single file's download failure from any coroutine by switching to the main dispatcher
 * first.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DebugFtpViewModel.logFileErrorOnMain(
    fileName: String,
    error: String
) {
    withContext(Dispatchers.Main) {
        logFileError(fileName, error)
    }
}
