/*
 * Logs an error raised while disconnecting the FTP client, on the main thread, and leaves the
 * connection state unchanged.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 处理AndroidFtpClient断开连接错误
 */
internal suspend fun DebugFtpViewModel.handleAndroidFtpDisconnectError(e: Exception) {
    withContext(Dispatchers.Main) {
        appendLog("AndroidFtpClient断开连接时发生错误: ${e.message}")
    }
}
