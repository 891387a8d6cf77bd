/*
 * Sends the callback false and a message that AndroidFtpClient is not connected to FTP.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal suspend fun uploadOtaNotConnectedAction(callback: (Boolean, String) -> Unit) {
    callback(false, "AndroidFtpClient未连接到FTP服务器")
}
