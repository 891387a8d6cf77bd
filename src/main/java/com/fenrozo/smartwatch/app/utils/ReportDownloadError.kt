/*
 * Reports a download failure by logging the message and forwarding the same text to the optional
 * download callback.
 */
package com.fenrozo.smartwatch.app.utils

import kotlinx.coroutines.CoroutineScope

internal class ReportDownloadError(
    private val manager: FtpManager,
    private val message: String?,
    private val callback: FtpManager.DownloadCallback?,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The message must not be null here, because !! throws NullPointerException before
        // anything is logged.
        manager.appendLog(message!!)
        callback?.onDownloadError(message!!)
    }
}
