/*
 * Logs a failed video listing through the model's appendLog, including the IOException message.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import java.io.IOException

internal class ListVideoFilesFailure(
    private val model: DebugFtpViewModel,
    private val e: IOException,
) {
    fun execute() {
        model.appendLog("获取视频列表失败: ${e.message}")
    }
}
