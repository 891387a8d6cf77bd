/*
 * Uploads an OTA file through the FTP client, turns byte counts into percentages posted as
 * progress on the main thread, and disconnects whatever the outcome.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.AndroidFtpClient
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun uploadOtaFile(
    client: AndroidFtpClient,
    file: File,
    remotePath: String,
    model: WiFiViewModel,
    fileSize: Long,
    context: Application
): Boolean {
    return try {
        // 跟踪上次报告的进度，避免重复 postOtaUpgradeResult
        var lastReportedProgress = 0
        // The upload call's own Boolean is the result; the callback only reports progress.
        client.uploadFile(file, remotePath) { bytesUploaded ->
            // bytesUploaded 是已上传的字节数，需要转换为百分比
            val progressPercent = if (fileSize > 0) {
                (bytesUploaded * 100 / fileSize).toInt().coerceIn(0, 100)
            } else {
                // A zero or negative size gives 0, which equals the starting value, so nothing is
                // posted.
                0
            }
            // 只在进度变化时报告，避免重复 postOtaUpgradeResult
            if (progressPercent != lastReportedProgress) {
                // For example, 1500 of 2000 bytes gives 75, which is posted once, and later
                // callbacks still at 75 are skipped.
                lastReportedProgress = progressPercent
                model.viewModelScope.launch(Dispatchers.Main) {
                    showTransferProgress(model, context, progressPercent)
                }
            }
        }
    } catch (e: Exception) {
        AppLog.e(model.TAG, "OTA FTP上传异常: ${e.message}", e)
        false
    } finally {
        try { client.disconnect() } catch (disconnectException: Exception) { }
    }
}
