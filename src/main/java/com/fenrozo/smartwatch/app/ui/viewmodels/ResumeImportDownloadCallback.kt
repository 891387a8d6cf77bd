/*
 * Download callback for a resumed import. Per-file updates and the error path match the device
 * download callback: it saves the count, resets, refreshes counts, then either falls back to WiFi
 * once or posts the error. On completion it clears the WiFi-wait flag and reports the larger
 * success figure to onImportComplete.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.utils.UIHelper

/** 恢复导入的下载回调 */
class ResumeImportDownloadCallback(
    private val viewModel: AlbumViewModel
) : FtpViewModel.DownloadCallback {

    override fun onDownloadComplete(successCount: Int, failCount: Int) {
        viewModel.logI("resumeImport", "文件下载完成 - 成功: $successCount, 失败: $failCount")

        // 清除等待WiFi连接标记
        viewModel.waitingForWifiConnection = false

        // This takes the larger of the two tallies. For example, successCount 3 with
        // completedFileCount 5 reports 5. It is read before resetImportProgress, the same
        // save-before-reset order used on the error path.
        val actualSuccessCount = maxOf(successCount, viewModel.completedFileCount)
        viewModel.resetImportProgress()

        // 通知导入完成
        viewModel.onImportComplete(actualSuccessCount, failCount)
    }

    /**
     * IMPORT_CANCELLED skips the fallback, so a user cancel only shows its error text.
     */
    override fun onDownloadError(exception: FtpException) {
        // 标记不再等待WiFi连接
        viewModel.waitingForWifiConnection = false

        // 获取已完成的文件数（在重置前保存）
        val successfulCount = viewModel.completedFileCount

        // 重置进度状态
        viewModel.resetImportProgress()

        // 导入失败时刷新设备文件数
        viewModel.refreshDeviceFileCountsOnImportFailed(successfulCount)

        // 同步设备文件数到UI
        viewModel.syncDeviceFileCountsFromGlobalAndUpdateUi()

        // 导图失败降级：尚未降级、不是用户取消且眼镜有外部WiFi时，
        // 延迟3秒后改用局域网WiFi导出
        if (!viewModel.hasFallenBackToWifi &&
            exception != FtpException.IMPORT_CANCELLED &&
            viewModel.glassesHaveExternalWifi()) {
            // Setting this before the delay keeps a second error within the 3 s wait from
            // launching another export.
            viewModel.hasFallenBackToWifi = true
            viewModel.attemptingWifiFallback = false
            viewModel.wifiFallbackRetryCount = 0
            viewModel. logI(
                "resumeImport",
                "导图失败(${exception})，眼镜有外部WiFi，触发局域网WiFi降级（延迟3s等待WiFi切换）"
            )
            viewModel. deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
            // The return after launching leaves the fallback status shown rather than the error
            // message.
            viewModel.launchIO {
                kotlinx.coroutines.delay(3000)
                viewModel.triggerBatchExportViaWifi()
            }
            return
        }

        // 设置状态为错误信息
        viewModel. deviceFileStatus.postValue(UIHelper.getString(exception.messageResId))
        viewModel. logE("resumeImport", "下载文件失败: ${UIHelper.getString(exception.messageResId)}")
    }

    /**
     * onDownloadComplete and onDownloadError both read this counter before it is reset.
     */
    override fun onSingleFileDownloaded(fileName: String, filePath: String) {
        // 每个文件下载完成时更新进度
        viewModel.completedFileCount++

        // 实时刷新本地列表，让用户在导入过程中就能看到已下载的文件
        viewModel.loadLocalMedia()
    }
}
