/*
 * Logs a finished file on the main thread and then gives the optional callback the file's name and
 * local path.
 */
package com.fenrozo.smartwatch.app.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 文件成功更新
 */
internal class FileSuccessUpdate(
    private val callback: FtpManager.DownloadCallback?,
    private val fileName: String,
    private val filePath: String,
    private val manager: FtpManager
) {
    suspend fun invoke() {
        withContext(Dispatchers.Main) {
            FileSuccessLog(manager, fileName).invoke()
        }
        // This runs after the log line, back in the caller's context and not on the main
        // dispatcher.
        callback?.onSingleFileDownloaded(
            fileName,
            filePath
        )
    }
}
