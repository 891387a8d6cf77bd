package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R
import kotlinx.coroutines.CoroutineScope

internal class MarkDisconnected(
    private val manager: FtpManager,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Sets both the connection state and its status text to disconnected.
        manager.connectionState.value = FtpManager.ConnectionState.DISCONNECTED
        manager.ftpStatus.value = UIHelper.getString(R.string.ftp_status_disconnected)
    }
}
