/*
 * Coroutine block that logs a file-listing error and then passes the same message to the optional
 * list callback.
 */
package com.fenrozo.smartwatch.app.utils

import kotlinx.coroutines.CoroutineScope

internal class ReportFileListErrorAlt(
    private val manager: FtpManager,
    private val message: String?,
    private val callback: FtpManager.FileListCallback?,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The message must be non-null, because !! throws before the log entry or the callback.
        manager.appendLog(message!!)
        callback?.onFileListError(message!!)
    }
}
