/*
 * Appends one log line naming a failed file and its error text.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal suspend fun DebugFtpViewModel.logFileError(
    fileName: String,
    error: String
) {
    appendLog("下载失败: $fileName - $error")
}
