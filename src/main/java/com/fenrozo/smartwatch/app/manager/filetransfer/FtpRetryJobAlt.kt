/*
 * Binds a status callback to the orchestrator's FTP retry, giving a coroutine one suspend entry
 * point to run it.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel

internal class FtpRetryJobAlt(
    private val orchestrator: FtpConnectionOrchestrator,
    private val callback: FtpViewModel.ConnectionStatusCallback
) {
    suspend fun run() {
        orchestrator.retryFtpConnection(callback)
    }
}
