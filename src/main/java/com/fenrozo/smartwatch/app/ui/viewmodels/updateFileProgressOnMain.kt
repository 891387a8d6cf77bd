/*
 * Sets download progress from any coroutine by switching to the main dispatcher, where the value
 * assignment then runs.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DebugFtpViewModel.updateFileProgressOnMain(
    fileName: String,
    progress: Float,
    totalSize: Long
) {
    withContext(Dispatchers.Main) {
        updateFileProgress(fileName, progress, totalSize)
    }
}
