/*
 * Appends a localized log line saying the named file finished downloading. FileSuccessUpdate calls
 * it on the main thread.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R

/**
 * 文件成功日志
 */
internal class FileSuccessLog(
    private val manager: FtpManager,
    private val fileName: String
){
    fun invoke(){
        manager.appendLog(
            UIHelper.getString(
                R.string.ftp_download_complete,
                fileName
            )
        )
    }
}
