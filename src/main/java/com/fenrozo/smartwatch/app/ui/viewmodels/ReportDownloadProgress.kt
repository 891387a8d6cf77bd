/*
 * Publishes a new DownloadProgress value on the main thread, so observers see the file name,
 * progress and total size.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 报告下载进度
 */
internal suspend fun DebugFtpViewModel.reportDownloadProgress(fileName: String, progress: Float, totalSize: Long) {
    withContext(Dispatchers.Main) {
        downloadProgress.value = DebugFtpViewModel.DownloadProgress(fileName, progress, totalSize)
    }
}
