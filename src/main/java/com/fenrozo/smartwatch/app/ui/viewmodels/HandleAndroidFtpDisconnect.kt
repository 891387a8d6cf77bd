/*
 * Marks the FTP client as disconnected by updating the connection state, the status text and the
 * log, all on the main thread.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 处理AndroidFtpClient断开连接
 */
internal suspend fun DebugFtpViewModel.handleAndroidFtpDisconnect() {
    withContext(Dispatchers.Main) {
        connectionState.value = DebugFtpViewModel.ConnectionState.DISCONNECTED
        ftpStatus.value = "状态: AndroidFtpClient已断开"
        appendLog("AndroidFtpClient连接已断开")
    }
}
