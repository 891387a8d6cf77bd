/*
 * Downloads one remote file through downloadManager and mirrors its progress in the view model's
 * log and download state. UI state is prepared on the Main dispatcher first, then the transfer
 * runs on IO using the current connection config. Callbacks from the manager are handed to
 * launchIO. On success, the log and a 100% progress entry are posted on Main, after which the
 * remote file may be deleted.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.utils.FtpClientDownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.net.ftp.FTPFile

/**
 * 执行FTP文件下载
 */
private suspend fun DebugFtpViewModel.ftpDownloadTask(ftpFile: FTPFile, remotePath: String) {
    try {
        val fileName = ftpFile.name
        val totalFileSize = ftpFile.size
        
        // This runs before downloadFile is called, so it precedes every callback.
        withContext(Dispatchers.Main) {
            prepareDownload(fileName, totalFileSize)
        }
        
        val config = ftpConnectionConfig
        withContext(Dispatchers.IO) {
            downloadManager.downloadFile(
                ftpFile = ftpFile,
                ftpServer = config.server,
                ftpPort =  config.port,
                ftpUsername = config.username,
                ftpPassword = config.password,
                remotePath = remotePath,
                callback = object :
            FtpClientDownloadManager.DownloadProgressCallback {
                override fun onProgress(
                    fileName: String,
                    progress: Float,
                    fileSize: Long
                ) {
                    launchIO(downloadProgressLog(fileName, progress, fileSize))
                }

                override fun onSuccess(fileName: String, filePath: String) {
                    launchIO {
                        withContext(Dispatchers.Main) {
                            appendLog("下载完成: $fileName -> $filePath")
                            // Uses the size from the FTPFile listing, not the callback's values.
                            downloadProgress.value =
                                DebugFtpViewModel.DownloadProgress(fileName, 100f, totalFileSize)
                        }
                        // 下载成功后删除FTP上的文件
                        if (deleteAfterDownload) {
                            // Runs only after the Main update above completes.
                            deleteFtpFile(fileName, remotePath)
                        }
                    }
                }

                override fun onError(fileName: String, error: String) {
                    launchIO(downloadErrorLog(fileName, error))
                }
            }
            )
        }
    } catch (e: Exception) {
        // Only exceptions thrown here are caught; failures reported through onError are logged
        // separately.
        withContext(Dispatchers.Main) {
            appendLog("下载文件失败: ${e.message}")
        }
    }
}
