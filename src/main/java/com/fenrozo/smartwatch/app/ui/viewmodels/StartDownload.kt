/*
 * Logs the start of a download and resets progress to zero for that file; a null fileName throws
 * at the !! step.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 开始下载
 */
internal suspend fun DebugFtpViewModel.startDownload(fileName: String?, fileSize: Long) {
    appendLog("开始下载: $fileName (${formatFileSize(fileSize)})")
    downloadProgress.value = DebugFtpViewModel.DownloadProgress(fileName!!, 0f, fileSize)
}
