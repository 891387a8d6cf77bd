/*
 * Runs as a coroutine block that reports a stalled download to the manager's log and to the
 * optional download callback.
 */
package com.fenrozo.smartwatch.app.utils

import kotlinx.coroutines.CoroutineScope

internal class DownloadTimeoutHandler(
    private val manager: FtpManager,
    private val callback: FtpManager.DownloadCallback?,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An empty name with zero values resets the shared progress before the timeout error is
        // reported.
        manager.downloadProgress.value = FtpManager.DownloadProgress("", 0f, 0L)
        val msg = "下载超时：长时间没有下载进度更新"
        manager.appendLog(msg)
        callback?.onDownloadError(msg)
    }
}
