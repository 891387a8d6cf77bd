/*
 * Coroutine block that marks the manager as disconnected in both its connection state and its
 * localized status text.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R
import kotlinx.coroutines.CoroutineScope

internal class MarkDisconnectedFallback(
    private val manager: FtpManager,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Both values are plain assignments, so running this twice leaves the same result.
        manager.connectionState.value = FtpManager.ConnectionState.DISCONNECTED
        manager.ftpStatus.value = UIHelper.getString(R.string.ftp_status_disconnected)
    }
}
