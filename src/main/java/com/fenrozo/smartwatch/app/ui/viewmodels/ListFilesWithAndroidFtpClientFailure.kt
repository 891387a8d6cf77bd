/*
 * Logs that listing files with AndroidFtpClient failed, including the exception's message, through
 * the model's appendLog.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal class ListFilesWithAndroidFtpClientFailure(
    private val model: DebugFtpViewModel,
    private val e: Exception,
) {
    fun execute() {
        model.appendLog("AndroidFtpClient列出文件失败: ${e.message}")
    }
}
