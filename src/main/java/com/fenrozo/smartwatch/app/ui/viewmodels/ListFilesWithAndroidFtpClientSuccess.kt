/*
 * Copies the array that AndroidFtpClient listed into the model's fileList as a list, then logs how
 * many files it listed.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import org.apache.commons.net.ftp.FTPFile

internal class ListFilesWithAndroidFtpClientSuccess(
    private val model: DebugFtpViewModel,
    private val files: Array<FTPFile>,
) {
    fun execute() {
        model.fileList.value = files.toList()
        model.appendLog("AndroidFtpClient成功列出 ${files.size} 个文件")
    }
}
