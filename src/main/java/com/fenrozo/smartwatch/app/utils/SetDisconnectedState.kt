/*
 * Marks the connection disconnected and sets the matching localized status text.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R

suspend fun FtpManager.setDisconnectedState() {
    connectionState.value = FtpManager.ConnectionState.DISCONNECTED
    ftpStatus.value = UIHelper.getString(R.string.ftp_status_disconnected)
}
