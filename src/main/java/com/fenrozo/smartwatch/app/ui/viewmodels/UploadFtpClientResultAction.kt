/*
 * Turns an AndroidFtpClient upload result into a single log line.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import java.io.File

internal suspend fun uploadFtpClientResultAction(success: Boolean, viewModel: DebugFtpViewModel, localFile: File, remotePath: String) {
    // On success it logs the local file name and the remote path. On failure it logs only the
    // local file name.
    if (success) {
        viewModel.appendLog("AndroidFtpClient上传文件成功: ${localFile.name} -> $remotePath")
    } else {
        viewModel.appendLog("AndroidFtpClient上传文件失败: ${localFile.name}")
    }
}
