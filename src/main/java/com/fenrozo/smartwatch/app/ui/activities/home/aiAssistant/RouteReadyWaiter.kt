/*
 * Polls on the assistant's main handler every 100 ms for a preferred Bluetooth output before
 * continuing a multimodal voice stream. Each run first compares its generation with the
 * assistant's continuation counter, so a waiter left over from an earlier start exits silently. It
 * then counts the attempt in the shared counter.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.model.VoiceStreamStartInfo
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlin.jvm.internal.Ref

private class RouteReadyWaiter(
    private val generation: Int,
    private val assistant: DeviceMultimodalVoiceAssistant,
    private val nAttempts: Ref.IntRef,
    private val startInfo: VoiceStreamStartInfo,
    private val mode: Int,
) : Runnable {

    override fun run() {
        if (generation != assistant.continuationCounter.get()) return
        nAttempts.element++
        val bt = assistant.findPreferredBluetoothOutput()
        // Continues once a device is found or after 15 attempts (about 1500 ms), clearing the
        // assistant's waiter reference first.
        if (bt != null || nAttempts.element >= 15) {
            assistant.routeReadyWaiter = null
            if (nAttempts.element >= 15 && bt == null) {
                val t = "[P7] Multimodal A2DP wait timeout (~${nAttempts.element * 100}ms), continue default route"
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, t)
                VoiceStreamDiagnostics.w(t)
            }
            assistant.continueAfterRouteReady(startInfo, mode, generation)
            return
        }
        assistant.mainHandler.postDelayed(this, 100L)
    }
}
