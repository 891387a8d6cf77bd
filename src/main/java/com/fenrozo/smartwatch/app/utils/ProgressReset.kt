/*
 * Clears the shared download progress to an empty name with zero progress and size.
 */
package com.fenrozo.smartwatch.app.utils

/**
 * 进度重置
 */
internal class ProgressReset(
    private val manager: FtpManager,
){
    fun invoke() {
        manager.downloadProgress.value = FtpManager.DownloadProgress("", 0f, 0L)
    }
}
