/*
 * Adapts FtpConnectionOrchestrator to ImportTransport: start passes the callback through
 * unchanged, and cancel keeps the empty default.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel

internal class FtpImportTransport(
    private val orchestrator: FtpConnectionOrchestrator
) : ImportTransport {

    override fun start(callback: FtpViewModel.ConnectionStatusCallback) {
        orchestrator.start(callback)
    }
}
