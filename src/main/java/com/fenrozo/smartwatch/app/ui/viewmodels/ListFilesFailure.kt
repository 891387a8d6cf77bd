/*
 * Logs a failed file listing through the model's appendLog, including the IOException message.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import java.io.IOException

internal class ListFilesFailure(
    private val model: DebugFtpViewModel,
    private val e: IOException,
) {
    fun execute() {
        model.appendLog("列出文件失败: ${e.message}")
    }
}
