/*
 * Handles FTP download results for the recording view model. On completion it logs the counts and
 * resets import progress. On error it resets progress, refreshes device file counts using the
 * completed count, then either retries once over LAN Wi-Fi after 3 seconds or posts the error,
 * empties the recording list and saves a failed load status.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.utils.UIHelper
import kotlinx.coroutines.delay

/**
 * downloadDeviceFiles 的 FTP 下载回调实现
 */
class RecordingViewModelFtpDownloadCallback(private val viewModel: RecordingViewModel) : FtpViewModel.DownloadCallback {
    override fun onSingleFileDownloaded(
        fileName: String,
        filePath: String
    ) {
        // FtpViewModel.downloadFiles already hands each file to RecordingViewModel.onSingleFileDownloaded.
    }

    override fun onDownloadComplete(successCount: Int, failCount: Int) {
        // FtpViewModel.downloadFiles calls onImportComplete right after this callback.
        viewModel.logI("downloadDeviceFiles", "文件下载完成 - 成功: $successCount, 失败: $failCount")

        viewModel.resetImportProgress()
    }

    override fun onDownloadError(exception: FtpException) {
        viewModel.isWaitingForWifiConnection = false
        val errorMsg = UIHelper.getString(exception.messageResId)
        // Read before resetImportProgress, so the refresh gets the count from before the reset.
        val completedCount = viewModel.completedFileCount
        viewModel.resetImportProgress()
        viewModel.refreshDeviceFileCountsOnImportFailed(completedCount)

        // Fallback is skipped after an earlier fallback, for IMPORT_CANCELLED, or when the glasses
        // report no external Wi-Fi.
        val shouldFallback = !viewModel.hasFallenBackToWifi
                && exception != FtpException.IMPORT_CANCELLED
                && viewModel.glassesHaveExternalWifi()

        if (shouldFallback) {
            // Set before the retry starts, so any later error reaching this callback while it
            // stays true takes the else branch.
            viewModel.hasFallenBackToWifi = true
            viewModel.isAttemptingWifiFallback = false
            viewModel.wifiFallbackRetryCount = 0
            viewModel.logI(
                "loadRecordingList",
                "导文件失败($exception)，眼镜有外部WiFi，触发局域网WiFi降级（延迟3s等待WiFi切换）"
            )
            viewModel.deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
            viewModel.launchIO {
                delay(3000L)
                viewModel.triggerBatchExportViaWifi()
            }
        } else {
            viewModel.logE("loadRecordingList", "加载录音列表失败 $errorMsg")
            viewModel.deviceFileStatus.postValue(errorMsg)
            viewModel.recordingList.value = emptyList()
            viewModel.logE("downloadDeviceFiles", "获取文件列表失败: $errorMsg")
            viewModel.saveLoadStatus(false)
        }
    }
}
