/*
 * Sets the connection state to DISCONNECTED and the status text to the matching string resource.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R

/**
 * FtpManager 的扩展方法文件
 */

/** 标记为断开连接状态 */
internal suspend fun FtpManager.markDisconnected() {
    connectionState.value = FtpManager.ConnectionState.DISCONNECTED
    ftpStatus.value = UIHelper.getString(R.string.ftp_status_disconnected)
}
