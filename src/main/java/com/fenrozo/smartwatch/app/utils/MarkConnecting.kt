/*
 * Sets the connection state to CONNECTING and the status text to the matching string resource.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R

/**
 * FtpManager 的扩展方法文件
 */

/** 标记为正在连接状态 */
internal suspend fun FtpManager.markConnecting() {
    connectionState.value = FtpManager.ConnectionState.CONNECTING
    ftpStatus.value = UIHelper.getString(R.string.ftp_status_connecting)
}
