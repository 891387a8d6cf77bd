/*
 * Publishes the found video files to the model's videoList, then logs how many video files were
 * found.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import org.apache.commons.net.ftp.FTPFile

internal class ListVideoFilesSuccess(
    private val model: DebugFtpViewModel,
    private val videoFiles: List<FTPFile>,
) {
    fun execute() {
        model.videoList.value = videoFiles
        model.appendLog("找到 ${videoFiles.size} 个视频文件")
    }
}
