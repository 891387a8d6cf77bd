/*
 * Logs a batch download's success and failure counts, then notifies any callback.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal suspend fun DebugFtpViewModel.logBatchComplete(
    successCount: Int,
    failCount: Int,
    callback: DebugFtpViewModel.DownloadCallback?
) {
    // The deleted count shown equals successCount; the suffix is empty when deletion is off.
    val deleteMsg = if (deleteAfterDownload) "，删除 $successCount 个服务器文件" else ""
    appendLog("批量下载完成: 成功 $successCount 个，失败 $failCount 个$deleteMsg")
    callback?.onDownloadComplete(successCount, failCount)
}
