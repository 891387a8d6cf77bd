/*
 * Appends a download exception's message to the log, printing null if it has none.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 记录下载异常
 */
private suspend fun DebugFtpViewModel.logAndroidFtpDownloadException(e: Exception) {
    appendLog("AndroidFtpClient下载文件异常: ${e.message}")
}
