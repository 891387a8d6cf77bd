/*
 * Tries an FTP connect with the given credentials and returns true on success, or logs the
 * exception under the view model's tag and returns false.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.AndroidFtpClient

suspend fun checkFtpConnection(
    client: AndroidFtpClient,
    server: String,
    port: Int,
    user: String,
    pass: String,
    model: WiFiViewModel
): Boolean {
    return try {
        client.connect(server, port, user, pass)
        true
    } catch (e: Exception) {
        AppLog.e(model.TAG, "OTA FTP连接失败: ${e.message}", e)
        false
    }

}
