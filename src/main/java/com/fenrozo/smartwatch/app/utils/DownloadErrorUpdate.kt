/*
 * Logs a download error and forwards the same text to the optional callback.
 */
package com.fenrozo.smartwatch.app.utils

/**
 * 下载错误更新
 */
internal class DownloadErrorUpdate(
    private val manager: FtpManager,
    private val error: String?,
    private val callback: FtpManager.DownloadCallback?
) {
    fun invoke(){
        // A null error throws here, before anything is logged.
        manager.appendLog(error!!)
        callback?.onDownloadError(error!!)
    }
}
