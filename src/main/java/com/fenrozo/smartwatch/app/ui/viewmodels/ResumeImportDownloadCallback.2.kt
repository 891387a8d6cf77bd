/*
 * Receives FTP download results for a resumed import and passes them back into the view model. On
 * both completion and error, the wait-for-WiFi flag is cleared and import progress is reset before
 * anything is reported. On error, a WiFi fallback is tried only while hasFallenBackToWifi is
 * unset, the failure is not a cancellation and the glasses have external WiFi; otherwise the
 * exception's message is shown. Each downloaded file is handed to the view model as it arrives.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.utils.UIHelper
import kotlinx.coroutines.delay
import kotlin.math.max

/**
 * 续传导入下载回调
 *
 * 回调行为：
 * - onDownloadComplete: 文件下载完成，通知 ViewModel 导入完成
 * - onDownloadError: 下载失败，尝试WiFi降级或通知用户
 * - onSingleFileDownloaded: 单个文件下载完成，交给 ViewModel 处理
 */
class RecordingViewModelResumeImportDownloadCallback(
    private val viewModel: RecordingViewModel
) : FtpViewModel.DownloadCallback {

    override fun onDownloadComplete(successCount: Int, failCount: Int) {
        viewModel.logI("resumeImport", "文件下载完成 - 成功: $successCount, 失败: $failCount")
        viewModel.waitingForWifiConnection = false
        // The larger of the callback's success count and the view model's completed count is
        // reported, e.g. 3 successes with 5 completed reports 5; it is read before
        // resetImportProgress runs.
        val actualDownloadCount = max(successCount, viewModel.completedFileCount)
        viewModel.resetImportProgress()
        // 通知 ViewModel 导入完成
        viewModel.onImportComplete(actualDownloadCount, failCount)
    }

    override fun onDownloadError(exception: FtpException) {
        viewModel.waitingForWifiConnection = false
        // Captured before the reset, so the failed-import refresh gets the count reached before
        // the failure.
        val originalCompletedCount = viewModel.completedFileCount
        viewModel.resetImportProgress()
        viewModel.refreshDeviceFileCountsOnImportFailed(originalCompletedCount)

        // 导文件失败且眼镜有外部WiFi → 尝试用局域网WiFi重新导出
        if (!viewModel.hasFallenBackToWifi && exception != FtpException.IMPORT_CANCELLED && viewModel.glassesHaveExternalWifi()) {
            // Setting the flag first keeps a later error from starting another fallback, and the
            // fallback retry counters restart from zero.
            viewModel.hasFallenBackToWifi = true
            viewModel.attemptingWifiFallback = false
            viewModel.wifiFallbackRetryCount = 0
            viewModel.logI("resumeImport", "导文件失败(${exception})，眼镜有外部WiFi，触发局域网WiFi降级（延迟3s等待WiFi切换）")
            viewModel.deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
            viewModel.launchIO {
                // Waits three seconds before exporting over WiFi, longer than the two-second wait
                // in retryBatchExportViaWifi.
                delay(3000)
                viewModel.triggerBatchExportViaWifi()
            }
        } else {
            viewModel.deviceFileStatus.postValue(UIHelper.getString(exception.messageResId))
            viewModel.logE("resumeImport", "下载文件失败: ${UIHelper.getString(exception.messageResId)}")
        }
    }

    override fun onSingleFileDownloaded(fileName: String, filePath: String) {
        viewModel.handleDownloadedAudioFile(fileName, filePath)
    }
}
