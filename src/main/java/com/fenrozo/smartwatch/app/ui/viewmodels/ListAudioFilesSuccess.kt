/*
 * Publishes the found audio files to the model's audioList, then logs their count, which the
 * message says includes recordings.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import org.apache.commons.net.ftp.FTPFile

internal class ListAudioFilesSuccess(
    private val model: DebugFtpViewModel,
    private val audioFiles: List<FTPFile>,
) {
    fun execute() {
        model.audioList.value = audioFiles
        model.appendLog("找到 ${audioFiles.size} 个音频文件（包括录音）")
    }
}
