/*
 * Logs the start of an OTA upload: the remote path, the file name, and the size formatted by
 * formatFileSize.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import java.io.File

internal suspend fun uploadOtaStartAction(viewModel: DebugFtpViewModel, remotePath: String, otaFile: File, fileSize: Long) {
    viewModel.appendLog("开始上传OTA文件到设备根目录 $remotePath: ${otaFile.name} (${viewModel.formatFileSize(fileSize)})")
}
