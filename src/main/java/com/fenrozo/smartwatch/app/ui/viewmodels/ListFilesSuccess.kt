/*
 * Stores the listed array as a list in the model's fileList and logs its size; files must be
 * non-null when execute runs.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import org.apache.commons.net.ftp.FTPFile

internal class ListFilesSuccess(
    private val model: DebugFtpViewModel,
    private val files: Array<FTPFile>?,
) {
    fun execute() {
        model.fileList.value = files!!.toList()
        model.appendLog("成功列出 ${files.size} 个文件")
    }
}
