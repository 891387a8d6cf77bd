/*
 * Turns FtpViewModel download events into AlbumViewModel state. Each finished file bumps
 * completedFileCount and reloads the local list. On error, the count is read before
 * resetImportProgress, device file counts are refreshed, and then one of two things happens. If
 * the conditions hold, a WiFi fallback export is scheduled; otherwise the error text is posted to
 * deviceFileStatus. hasFallenBackToWifi gates the fallback, so while it stays true, later errors
 * only post their message.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.utils.UIHelper

/**
 * 设备文件下载回调实现类
 * 用于处理从设备下载文件时的回调事件
 */
class DeviceFileDownloadCallback(
    private val viewModel: AlbumViewModel
) : FtpViewModel.DownloadCallback {
    
    /**
     * Resets the progress; FtpViewModel.downloadFiles calls onImportComplete right after this callback.
     */
    override fun onDownloadComplete(successCount: Int, failCount: Int) {
        // 记录完成日志
        viewModel.logI("downloadDeviceFiles", "文件下载完成 - 成功: $successCount, 失败: $failCount")
        
        // 重置进度
        viewModel.resetImportProgress()
    }
    
    /**
     * A user cancel (IMPORT_CANCELLED) never falls back. It always ends with the error message.
     */
    override fun onDownloadError(exception: FtpException) {
        // 标记不再等待WiFi连接
        viewModel.isWaitingForWifiConnection = false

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
            // The flag is set before the 3000 ms delay. An error arriving during the wait
            // therefore posts its own message instead of scheduling a second export.
            viewModel.hasFallenBackToWifi = true
            viewModel.isAttemptingWifiFallback = false
            viewModel.wifiFallbackRetryCount = 0
            viewModel. logI(
                "downloadDeviceFiles",
                "导图失败(${exception})，眼镜有外部WiFi，触发局域网WiFi降级（延迟3s等待WiFi切换）"
            )
            // This fallback text is left as the status. The early return below skips posting the
            // error message.
            viewModel. deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
            // The delay runs in a coroutine, so this callback returns at once and does not block
            // the download thread.
            viewModel.launchIO {
                kotlinx.coroutines.delay(3000)
                viewModel.triggerBatchExportViaWifi()
            }
            return
        }
        
        // 设置状态为错误信息
        viewModel. deviceFileStatus.postValue(UIHelper.getString(exception.messageResId))
        viewModel. logE("downloadDeviceFiles", "下载文件失败: ${UIHelper.getString(exception.messageResId)}")
    }
    
    /**
     * This running count is what a later onDownloadError passes to
     * refreshDeviceFileCountsOnImportFailed.
     */
    override fun onSingleFileDownloaded(fileName: String, filePath: String) {
        // 每个文件下载完成时更新进度
        viewModel.completedFileCount++
        
        // 实时刷新本地列表，让用户在导入过程中就能看到已下载的文件
        viewModel.loadLocalMedia()
    }
}
