/*
 * Appends one localized log line announcing a batch download, with the number of FTP files to
 * fetch.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R
import org.apache.commons.net.ftp.FTPFile

/**
 * 批量开始日志
 */
private class BatchStartLog(
    private val manager: FtpManager,
    private val files: List<FTPFile>
){
    /**
     * The count is files.size, so an empty list logs a batch of zero.
     */
    fun invoke() {
        manager.appendLog(
            UIHelper.getString(
                R.string.ftp_batch_download_start,
                files.size
            )
        )
    }
}
