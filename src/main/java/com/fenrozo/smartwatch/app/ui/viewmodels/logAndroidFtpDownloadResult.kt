/*
 * Logs one line per download outcome: success adds the local file's absolute path, while failure
 * names only the remote path.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import java.io.File

/**
 * 记录下载结果
 */
private suspend fun DebugFtpViewModel.logAndroidFtpDownloadResult(
    success: Boolean,
    remotePath: String,
    localFile: File
) {
    if (success) {
        appendLog("AndroidFtpClient下载文件成功: $remotePath -> ${localFile.absolutePath}")
    } else {
        appendLog("AndroidFtpClient下载文件失败: $remotePath")
    }
}
