/*
 * Logs a fixed error line saying the client has no server connection.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 当 AndroidFtpClient 未连接时，记录错误
 */
private suspend fun DebugFtpViewModel.logAndroidFtpNotConnected() {
    appendLog("错误: AndroidFtpClient未连接到FTP服务器")
}
