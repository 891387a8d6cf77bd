/*
 * Publishes a fetched audio listing: stores it in the manager's audio list, logs how many files it
 * holds and hands it to the callback.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R
import kotlinx.coroutines.CoroutineScope
import org.apache.commons.net.ftp.FTPFile

internal class PublishAudioFileList(
    private val manager: FtpManager,
    private val files: List<FTPFile>,
    private val callback: FtpManager.FileListCallback?,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.audioList.value = files
        // An empty list is still stored, logged with a count of 0 and passed on to the callback.
        manager.appendLog(UIHelper.getString(R.string.ftp_found_audio_files, files.size))
        callback?.onFileListReady(files)
    }
}
