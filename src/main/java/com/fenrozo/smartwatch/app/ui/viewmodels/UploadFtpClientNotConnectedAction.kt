/*
 * Logs an upload attempt made while AndroidFtpClient had no FTP connection.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal suspend fun uploadFtpClientNotConnectedAction(viewModel: DebugFtpViewModel) {
    viewModel.appendLog("错误: AndroidFtpClient未连接到FTP服务器")
}
