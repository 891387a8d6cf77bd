/*
 * Moves the manager to the connected state, updates the status text and log, and fires
 * onConnectionSuccess only when connectInvoked is still false.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R

/**
 * FtpManager 的扩展方法文件
 */

/** 标记为已连接状态 */
internal suspend fun FtpManager.markConnected(callback: FtpManager.ConnectionCallback?) {
    connectionState.value = FtpManager.ConnectionState.CONNECTED
    ftpStatus.value = UIHelper.getString(R.string.ftp_status_connected)
    val successMessage = UIHelper.getString(R.string.ftp_android_client_connection_success)
    appendLog(successMessage)
    // When connectInvoked is set, success was already reported, so the callback is not called
    // twice.
    if (!connectInvoked.get()) {
        logDebug("connect", "新连接成功，调用连接成功回调")
        callback?.onConnectionSuccess()
    } else {
        logDebug("connect", "新连接成功，但连接复用回调已调用过，跳过重复调用")
    }
}
