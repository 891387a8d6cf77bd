/*
 * Replaces the value of downloadProgress with a new DownloadProgress built from the file name,
 * progress and total size.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal suspend fun DebugFtpViewModel.updateFileProgress(
    fileName: String,
    progress: Float,
    totalSize: Long
) {
    downloadProgress.value = DebugFtpViewModel.DownloadProgress(
        fileName,
        progress,
        totalSize
    )
}
