/*
 * Replaces download progress with an empty string and two zero values.
 */
package com.fenrozo.smartwatch.app.utils

/**
 * FtpManager 的扩展方法文件
 */

/** 重置下载进度 */
internal suspend fun FtpManager.resetDownloadProgress() {
    downloadProgress.value = FtpManager.DownloadProgress("", 0f, 0L)
}
