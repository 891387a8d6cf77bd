/*
 * Publishes a fetched media listing: stores it in the manager's file list, logs how many files it
 * holds and hands it to the callback.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R
import kotlinx.coroutines.CoroutineScope
import org.apache.commons.net.ftp.FTPFile

internal class PublishMediaFileList(
    private val manager: FtpManager,
    private val files: List<FTPFile>,
    private val callback: FtpManager.FileListCallback?,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.fileList.value = files
        // The list size fills the localized message, so an empty listing logs a count of 0.
        manager.appendLog(UIHelper.getString(R.string.ftp_found_media_files, files.size))
        callback?.onFileListReady(files)
    }
}
