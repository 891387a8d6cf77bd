/*
 * Reports a file-listing failure by logging the message and forwarding the same text to the
 * optional list callback.
 */
package com.fenrozo.smartwatch.app.utils

import kotlinx.coroutines.CoroutineScope

internal class ReportFileListError(
    private val manager: FtpManager,
    private val message: String?,
    private val callback: FtpManager.FileListCallback?,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null message throws NullPointerException here, so neither the log nor the callback is
        // reached.
        manager.appendLog(message!!)
        callback?.onFileListError(message!!)
    }
}
