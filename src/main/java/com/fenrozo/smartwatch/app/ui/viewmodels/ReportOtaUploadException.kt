/*
 * Logs an OTA upload exception via appendLog, then passes the same message to the callback with
 * false.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal fun DebugFtpViewModel.reportOtaUploadException(
    e: Exception,
    callback: (Boolean, String) -> Unit
) {
    val errorMsg = "OTA文件上传异常: ${e.message}"
    appendLog(errorMsg)
    callback(false, errorMsg)
}
