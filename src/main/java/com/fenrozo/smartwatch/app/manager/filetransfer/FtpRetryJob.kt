/*
 * Captures the orchestrator and status callback, so a coroutine can retry the FTP connection
 * through a single suspend call.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel

internal class FtpRetryJob(
    private val orchestrator: FtpConnectionOrchestrator,
    private val callback: FtpViewModel.ConnectionStatusCallback
) {
    suspend fun run() {
        orchestrator.retryFtpConnection(callback)
    }
}
