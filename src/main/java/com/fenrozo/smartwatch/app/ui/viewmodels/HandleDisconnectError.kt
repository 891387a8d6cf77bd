/*
 * On an I/O error during disconnect, still marks the connection disconnected and logs the error
 * message on the main thread.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 处理断开连接错误
 */
internal suspend fun DebugFtpViewModel.handleDisconnectError(e: IOException) {
    withContext(Dispatchers.Main) {
        connectionState.value = DebugFtpViewModel.ConnectionState.DISCONNECTED
        appendLog("断开时发生错误: ${e.message}")
    }
}
