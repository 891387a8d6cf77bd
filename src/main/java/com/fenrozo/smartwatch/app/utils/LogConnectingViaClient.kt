/*
 * Builds a connecting message from the server IP and port and appends it to the FTP log.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R

/**
 * FtpManager 的扩展方法文件
 */

/** 记录通过安卓客户端连接的日志 */
internal suspend fun FtpManager.logConnectingViaClient(serverIp: String, port: Int) {
    val selectedIp = serverIp
    val connectingMessage = UIHelper.getString(R.string.ftp_connecting_via_android_client, selectedIp, port)
    appendLog(connectingMessage)
}
