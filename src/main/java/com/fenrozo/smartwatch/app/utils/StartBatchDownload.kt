/*
 * Logs the batch start with its total count and restarts the progress timeout, which
 * finishBatchDownload later stops.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R

/**
 * 开始批量下载
 */
internal suspend fun FtpManager.startBatchDownload(totalCount: Int) {
    val batchStartMsg = UIHelper.getString(R.string.ftp_batch_download_start, totalCount)
    appendLog(batchStartMsg)
    resetProgressTimeout()
}
