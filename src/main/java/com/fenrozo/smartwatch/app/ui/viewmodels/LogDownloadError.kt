/*
 * Appends a line with the file name and error text of a failed download to the log, on the main
 * thread.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 记录下载错误
 */
internal suspend fun DebugFtpViewModel.logDownloadError(fileName: String, error: String) {
    withContext(Dispatchers.Main) {
        appendLog("下载失败: $fileName - $error")
    }
}
