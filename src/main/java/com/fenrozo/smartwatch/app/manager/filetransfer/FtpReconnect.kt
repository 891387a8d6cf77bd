/*
 * Binds a status callback to the orchestrator's suspending switch to the glasses hotspot, so a
 * coroutine can run it later.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel

internal class FtpReconnect(
    private val orchestrator: FtpConnectionOrchestrator,
    private val callback: FtpViewModel.ConnectionStatusCallback
) {
    suspend fun run() {
        orchestrator.switchToGlassesHotspot(callback)
    }
}
