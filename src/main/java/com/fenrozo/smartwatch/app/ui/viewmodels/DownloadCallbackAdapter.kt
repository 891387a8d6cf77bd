/*
 * Turns FtpManager download events into FtpViewModel.DownloadCallback calls. It ends the import on
 * completion or error by releasing the view model's import state. Per-file events pass through
 * without releasing anything.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.utils.FtpManager

/**
 * 下载回调适配器，将内部回调转换为UI回调
 */
internal class DownloadCallbackAdapter(
    private val callback: FtpViewModel.DownloadCallback?,
    private val viewModel: FtpViewModel
) : FtpManager.DownloadCallback {

    override fun onDownloadComplete(successCount: Int, failCount: Int) {
        // 下载完成后关闭FTP服务并断开WiFi连接
        viewModel.launchIO {
            viewModel.aiGlassesService.disableFtpService()
            viewModel.logI("downloadDeviceFiles", "资源同步完成，准备断开WiFi连接")
            viewModel.aiGlassesService.disconnectWifi()
        }

        // The view model's callback runs while it still owns the import (it drops results once released).
        callback?.onDownloadComplete(successCount, failCount)
        viewModel.releaseImportState()
    }

    override fun onDownloadError(error: String) {
        // 将原始错误字符串转换为异常类型
        val exception = when {
            error.startsWith("FTP_CONNECTION_DISCONNECTED:") -> FtpException.DISCONNECTED
            else -> FtpException.FILE_DOWNLOAD_FAILED
        }
        callback?.onDownloadError(exception)
        viewModel.releaseImportState()
    }

    override fun onSingleFileDownloaded(fileName: String, filePath: String) {
        callback?.onSingleFileDownloaded(fileName, filePath)
    }
}
