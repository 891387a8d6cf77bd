/*
 * Forwards batch download events from FtpClientDownloadManager to FtpManager. Each event launches
 * a coroutine on manager.scope that runs a matching update object, and no launched coroutine is
 * awaited. The events record the file start, progress, success, error and the final counts, and
 * the optional DownloadCallback hears about single files, errors and completion.
 */
package com.fenrozo.smartwatch.app.utils

import kotlinx.coroutines.launch

/**
 * 批量下载回调
 */
class DownloadBatchCallback(
    private val manager: FtpManager,
    private val callback: FtpManager.DownloadCallback?
) : FtpClientDownloadManager.BatchDownloadCallback {
    override fun onBatchStart(totalFiles: Int) {
        manager.scope.launch { BatchStartUpdate(manager, totalFiles).invoke() }
    }

    /**
     * The incoming index is zero-based and is shifted by one, so the first of five files shows as
     * 1/5.
     */
    override fun onFileStart(fileName: String, index: Int, total: Int, fileSize: Long) {
        manager.scope.launch { FileStartUpdate(manager, fileSize, fileName, index + 1, total).invoke() }
    }

    override fun onFileProgress(fileName: String, progress: Float, totalSize: Long) {
        manager.scope.launch { FileProgressUpdate(manager, fileName, progress, totalSize).invoke() }
    }

    override fun onFileSuccess(fileName: String, filePath: String) {
        // 记录文件路径：同步写入（不经过 manager.scope）
        synchronized(manager.downloadedFilePaths) {
            manager.downloadedFilePaths.add(filePath)
        }
        manager.scope.launch { FileSuccessUpdate(callback, fileName, filePath, manager).invoke() }
    }

    override fun onFileError(fileName: String, error: String) {
        // A disconnect error sets downloadAborted at once, before the launched error update runs.
        if (error.startsWith("FTP_CONNECTION_DISCONNECTED:")) {
            manager.downloadAborted = true
        }
        manager.scope.launch { FileErrorUpdate(error, manager, fileName, callback).invoke() }
    }

    override fun onBatchComplete(successCount: Int, failCount: Int) {
        manager.scope.launch { FinishBatchDownload(manager, successCount, failCount, callback).invoke() }
    }
}
