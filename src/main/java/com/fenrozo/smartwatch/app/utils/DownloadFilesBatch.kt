/*
 * Runs one batch download of the given FTP files into actualRemotePath using the stored connection
 * config. Start logging runs on the main thread, then the progress timeout is armed before
 * downloadManager is called with a wrapper around the caller's callback. A cancellation from a
 * soft recover returns quietly. Any other cancellation stops the timeout, resets progress and
 * rethrows. Other exceptions send a localized error to the callback and clear the downloading flag
 * and job.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

import org.apache.commons.net.ftp.FTPFile

internal suspend fun FtpManager.DownloadFilesBatch(
    callback: FtpManager.DownloadCallback,
    filesToDownload: List<FTPFile>,
    actualRemotePath: String
) {
    try {
        // 显示开始下载日志
        withContext(Dispatchers.Main) {
            DownloadFilesBatchStartLogger(filesToDownload)
        }

        // A missing config throws here, so the generic handler below reports it to the callback.
        val config = connectionConfig ?: throw IllegalStateException("FTP连接配置为空")

        ProgressTimeoutStarter(callback)

        // If downloadManager is null, nothing is downloaded.
        downloadManager?.downloadFiles(
            ftpFiles = filesToDownload,
            server = config.server,
            port = config.port,
            username = config.username,
            password = config.password,
            localPath = actualRemotePath,
            deleteAfterDownload = deleteAfterDownload,
            callback = DownloadFilesBatchCallback(this, callback)
        )
    } catch (e: CancellationException) {
        logDebug("downloadFiles", "下载协程被取消: ${e.message} softRecoverPending=$softRecoverPending")
        downloadJob = null
        if (softRecoverPending) {
            // 软恢复接管：不通知失败
            logWarn("downloadFiles", "进度超时软恢复：取消当前批下载，不拆热点、不通知失败")
            return
        }
        // 取消原因为软恢复时同样不通知失败
        if (e.message?.contains("soft recover") == true) {
            logWarn("downloadFiles", "进度超时软恢复：取消当前批下载，不拆热点、不通知失败")
            return
        }
        stopProgressTimeout()
        // NonCancellable lets the progress reset finish even though this coroutine is already
        // cancelled.
        withContext(NonCancellable + Dispatchers.Main) {
            ProgressReset()
        }
        downloading = false
        throw e
    } catch (e: Exception) {
        // 清理进度超时
        stopProgressTimeout()

        val errorMsg = UIHelper.getString(R.string.ftp_batch_download_failed, e.message ?: "")
        withContext(Dispatchers.Main) {
            DownloadErrorUpdate(errorMsg, callback)
        }
        downloading = false
        downloadJob = null
        // 异常时也要释放下载互斥锁
        logError("downloadFiles", "下载异常，释放下载互斥锁")
        return
    }
}
