package com.fenrozo.smartwatch.app.utils

/**
 * Publishes the progress of the current file, keeping the file index and
 * total count, and resets the progress timeout.
 */
internal class ProgressUpdate(
    private val manager: FtpManager,
    private val fileName: String,
    private val progress: Float,
    private val bytes: Long
) {
    suspend fun invoke() {
        val currentProgress = manager.downloadProgress.value

        manager.downloadProgress.value = FtpManager.DownloadProgress(
            currentFile = fileName,
            progress = progress,
            downloadedBytes = bytes,
            currentFileIndex = currentProgress?.currentFileIndex ?: 0,
            totalFiles = currentProgress?.totalFiles ?: 0
        )

        // Every update restarts the timeout, so it fires only when updates stop arriving.
        manager.resetProgressTimeout()
    }
}
