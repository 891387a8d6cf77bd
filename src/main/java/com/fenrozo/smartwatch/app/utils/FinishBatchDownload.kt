/*
 * Ends a batch download on the main dispatcher: stops the progress timeout, logs a summary that
 * also reports deletions when deleteAfterDownload is set, and reports completion unless the batch
 * was aborted.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 完成批量下载
 */
internal suspend fun FtpManager.finishBatchDownload(
    successCount: Int, failCount: Int, callback: FtpManager.DownloadCallback?
) {
    withContext(Dispatchers.Main) {
        stopProgressTimeout()
        val completeMessage = if (deleteAfterDownload) {
            UIHelper.getString(R.string.ftp_batch_download_complete_with_delete, successCount, failCount, successCount)
        } else {
            UIHelper.getString(R.string.ftp_batch_download_complete, successCount, failCount)
        }
        appendLog(completeMessage)
        // A set downloadAborted means failure was already reported for this batch, so
        // onDownloadComplete is skipped.
        if (!downloadAborted) {
            callback?.onDownloadComplete(successCount, failCount)
        } else {
            logDebug("onBatchComplete", "本批已因连接断开通知过失败，跳过 onDownloadComplete")
        }
        // Cleared here so the next batch does not inherit the aborted flag.
        downloadAborted = false
    }
    // Download state is reset after the main-thread block, and the FTP connection stays open.
    downloading = false
    downloadJob = null

    logInfo(
        "onBatchComplete",
        "批量下载完成（成功:$successCount 失败:$failCount），保持FTP连接以便后续操作"
    )
}
