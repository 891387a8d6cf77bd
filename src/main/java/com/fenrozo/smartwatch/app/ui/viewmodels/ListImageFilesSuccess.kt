/*
 * Publishes the found image files to the model's imageList, then logs how many image files were
 * found.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import org.apache.commons.net.ftp.FTPFile

internal class ListImageFilesSuccess(
    private val model: DebugFtpViewModel,
    private val imageFiles: List<FTPFile>,
) {
    fun execute() {
        model.imageList.value = imageFiles
        model.appendLog("找到 ${imageFiles.size} 个图片文件")
    }
}
