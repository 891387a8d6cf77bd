/*
 * Publishes a media listing to the manager's file list, logs its size and forwards the same list
 * to the optional callback.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R
import kotlinx.coroutines.CoroutineScope
import org.apache.commons.net.ftp.FTPFile

internal class PublishMediaFileListCopy(
    private val manager: FtpManager,
    private val files: List<FTPFile>,
    private val callback: FtpManager.FileListCallback?,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The list is stored before the callback runs, so a callback reading fileList sees these
        // files.
        manager.fileList.value = files
        manager.appendLog(UIHelper.getString(R.string.ftp_found_media_files, files.size))
        callback?.onFileListReady(files)
    }
}
