/*
 * Writes one log line announcing how many files a batch will download.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal suspend fun DebugFtpViewModel.logBatchStart(totalFiles: Int) {
    appendLog("开始批量下载 $totalFiles 个文件")
}
