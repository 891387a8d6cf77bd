/*
 * Turns an OTA upload outcome into a log line and a callback result; success also sends one final
 * progress event.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import java.io.File

internal fun DebugFtpViewModel.reportOtaUploadResult(
    success: Boolean,
    otaFile: File,
    remotePath: String,
    onProgress: ((Int, Long, Long) -> Unit)?,
    fileSize: Long,
    callback: (Boolean, String) -> Unit
) {
    if (success) {
        appendLog("OTA文件上传成功: ${otaFile.name} -> $remotePath")
        // Reports completion as 100 with both byte values equal to fileSize, and is skipped when
        // onProgress is null.
        onProgress?.invoke(100, fileSize, fileSize)
        callback(true, "上传成功")
    } else {
        appendLog("OTA文件上传失败: ${otaFile.name}")
        callback(false, "上传失败")
    }
}
