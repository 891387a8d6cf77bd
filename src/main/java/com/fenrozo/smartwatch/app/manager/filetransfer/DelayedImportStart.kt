/*
 * Suspends for the orchestrator's import start delay, then starts the import. If the coroutine is
 * cancelled during the delay, startImport is never called.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel

internal class DelayedImportStart(
    private val orchestrator: FtpConnectionOrchestrator,
    private val callback: FtpViewModel.ConnectionStatusCallback,
    private val function: (Pair<String, String>) -> Unit
) {
    suspend fun run() {
        kotlinx.coroutines.delay(orchestrator.importStartDelayMs)
        orchestrator.startImport(callback, function)
    }
}
