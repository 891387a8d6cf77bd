/*
 * Records a connection error: sets the error state and status text, logs the message, and passes
 * CONNECTION_ERROR with that message to onConnectionFailed.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R

/**
 * FtpManager 的扩展方法文件
 */

/** 标记为连接错误状态 */
internal suspend fun FtpManager.markConnectionError(message: String, callback: FtpManager.ConnectionCallback?) {
    connectionState.value = FtpManager.ConnectionState.CONNECTION_ERROR
    ftpStatus.value = UIHelper.getString(R.string.ftp_status_connection_error)
    appendLog(message)
    callback?.onConnectionFailed(
        FtpManager.ConnectionState.CONNECTION_ERROR,
        message
    )
}
