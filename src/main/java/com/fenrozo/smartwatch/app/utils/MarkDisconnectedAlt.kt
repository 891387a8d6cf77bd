/*
 * Coroutine block that sets the manager's connection state to disconnected and shows the matching
 * localized status text.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R
import kotlinx.coroutines.CoroutineScope

internal class MarkDisconnectedAlt(
    private val manager: FtpManager,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The state is set first and the status text after it, so both describe the same
        // disconnected condition.
        manager.connectionState.value = FtpManager.ConnectionState.DISCONNECTED
        manager.ftpStatus.value = UIHelper.getString(R.string.ftp_status_disconnected)
    }
}
