/*
 * Handles a finished file by logging success on the main dispatcher. Only after that log step
 * returns, and only when deleteAfterDownload is set, it deletes the same file name under
 * remotePath on the server.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DebugFtpViewModel.downloadFilesOnFileSuccess(fileName: String, remotePath: String) {
    withContext(Dispatchers.Main) {
        appendFileSuccessLog(fileName)
    }
    if (deleteAfterDownload) {
        deleteFtpFile(fileName, remotePath)
    }
}
