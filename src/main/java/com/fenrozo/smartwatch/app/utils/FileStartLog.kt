/*
 * Handles the start of one file by setting the progress timeout from its size. It then logs the
 * details, appends a localized line and publishes zero progress before restarting the timeout.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R

/**
 * 文件开始日志
 */
internal class FileStartLog(
    private val manager: FtpManager,
    private val fileSize: Long,
    private val fileName: String,
    private val index: Int,
    private val total: Int
) {
    fun invoke() {
        manager.progressTimeoutMs = FtpManager.progressTimeoutForFileSize(fileSize)
        manager.logInfo(
            "onFileStart",
            "文件=$fileName size=$fileSize progressTimeoutMs=${manager.progressTimeoutMs} index=$index/$total recoverAttempt=${manager.recoverAttempt}"
        )
        val msg = UIHelper.getString(
            R.string.ftp_download_progress,
            index,
            total,
            fileName
        )
        manager.appendLog(msg)
        // Progress starts at 0f with this file's size and its one-based index out of total.
        manager.downloadProgress.value =
            FtpManager.DownloadProgress(fileName, 0f, fileSize, index, total)
        // This comes after progressTimeoutMs has been set for this file.
        manager.resetProgressTimeout()
    }
}
