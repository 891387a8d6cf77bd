/*
 * Logs an error through the model's appendLog saying AndroidFtpClient is not connected to the FTP
 * server.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal class ListFilesWithAndroidFtpClientNotConnected(
    private val model: DebugFtpViewModel,
) {
    fun execute() {
        model.appendLog("错误: AndroidFtpClient未连接到FTP服务器")
    }
}
