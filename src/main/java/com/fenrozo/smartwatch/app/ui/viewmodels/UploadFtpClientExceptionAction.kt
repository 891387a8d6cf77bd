/*
 * Logs an exception thrown during an AndroidFtpClient upload, with its message.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal suspend fun uploadFtpClientExceptionAction(viewModel: DebugFtpViewModel, e: Exception) {
    viewModel.appendLog("AndroidFtpClient上传文件异常: ${e.message}")
}
