/*
 * Wraps a TransportHook so frames passing isProduct26DialogStatus are held until the device
 * acknowledges them, while all other frames go straight to the delegate. A held frame is copied
 * into pendingPayload, and retryTask is scheduled on mainHandler. Each firing either resends or
 * gives up. An ack event for the matching MAC cancels the wait. Named busy sources lengthen the
 * wait and disable resends, and a busy transition reschedules any pending wait.
 */
package com.fenrozo.smartwatch.app.service

import android.os.Handler
import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.transport.TransportHook

/**
 * P6：对话状态帧（判定见 [isProduct26DialogStatus]）发出后等待设备 AckEvent。
 * 未收到回执时按原 wire 重传（间隔与最大次数见 [getRetryDelay] / [getMaxRetries]）。
 * **忙**（`setBusy(true)`）：使用长间隔、**不重试**；**非忙**：短间隔、最多重试 [getMaxRetries] 次。
 */
class VoiceDialogStatusAckCoordinator(
    private val deviceMac: String,
    private val mainHandler: Handler,
    private val delegate: TransportHook,
) {
    private var pendingPayload: ByteArray? = null
    private var retryCount = 0

    /** 任一来源置忙即视为忙。 */
    private val busySources = mutableSetOf<String>()

    private val retryTask =
        Runnable {
            retryPendingSend()
        }

    companion object {
        /**
         * Rejects frames shorter than 10 bytes before indexing, then requires fixed values at
         * offsets 0, 3, 4, 5 and 8.
         */
        fun isProduct26DialogStatus(wire: ByteArray): Boolean {
            if (wire.size < 10) return false
            if (wire[0] != 0xCD.toByte()) return false
            if (wire[3] != 0x26.toByte()) return false
            if (wire[4] != 0x01.toByte()) return false
            if (wire[5] != 0x02.toByte()) return false
            return wire[8] == 0x0A.toByte()
        }
    }

    fun onDeviceAckSuccessFromEventBus(macAddress: String?) {
        if (macAddress.isNullOrEmpty()) return
        if (!deviceMac.equals(macAddress, ignoreCase = true)) return
        // Clearing is posted to mainHandler so it runs on the same queue as retryTask. An ack with
        // nothing pending is ignored in clearPending.
        mainHandler.post { clearPending() }
    }

    fun reset() {
        mainHandler.removeCallbacks(retryTask)
        pendingPayload = null
        retryCount = 0
    }

    fun setBusy(
        source: String,
        busy: Boolean,
    ) {
        // Only the change between having no busy source and having at least one matters. Adding a
        // second source, or adding the same source twice, returns at the check below.
        val wasBusy = busySources.isNotEmpty()
        if (busy) {
            busySources.add(source)
        } else {
            busySources.remove(source)
        }
        val nowBusy = busySources.isNotEmpty()
        if (wasBusy == nowBusy) return
        // Restarts the wait with the new delay but keeps retryCount.
        if (pendingPayload != null) {
            mainHandler.removeCallbacks(retryTask)
            mainHandler.postDelayed(retryTask, getRetryDelay())
        }
        VoiceStreamDiagnostics.d("[P6] DIALOG_STATUS busy=$nowBusy sources=${busySources.sorted().joinToString(",")}")
    }

    fun wrappedTransport(): TransportHook =
        TransportHook { data ->
            if (isProduct26DialogStatus(data)) {
                sendWithRetry(data)
            } else {
                delegate.send(data)
            }
        }

    private fun clearPending() {
        if (pendingPayload == null) return
        mainHandler.removeCallbacks(retryTask)
        pendingPayload = null
        retryCount = 0
        VoiceStreamDiagnostics.d("[P6] DIALOG_STATUS: cleared after device AckEvent")
    }

    /** 等待 AckEvent 的间隔：忙 12000ms，非忙 3000ms。 */
    private fun getRetryDelay(): Long = if (busySources.isNotEmpty()) 12000L else 3000L

    /** 忙：0 次重试；非忙：最多 2 次重试。 */
    private fun getMaxRetries(): Int = if (busySources.isNotEmpty()) 0 else 2

    private fun retryPendingSend() {
        val bytes = pendingPayload ?: return
        val max = getMaxRetries()
        val delay = getRetryDelay()
        // Not busy (max 2): sent at 0s, resent at 3s (count 1) and 6s (count 2), then dropped at
        // 9s after 3 attempts. Busy (max 0): dropped at the first firing, 12s after sending.
        if (retryCount >= max) {
            retryCount++
            VoiceStreamDiagnostics.w(
                "[P6] DIALOG_STATUS: no AckEvent within ${delay}ms after $retryCount attempt(s), stop retry",
            )
            pendingPayload = null
            retryCount = 0
            return
        }
        retryCount++
        VoiceStreamDiagnostics.w(
            "[P6] DIALOG_STATUS: retry $retryCount/$max (no AckEvent in ${delay}ms)",
        )
        // Sends a copy so the delegate never receives the stored array.
        delegate.send(bytes.copyOf())
        mainHandler.postDelayed(retryTask, getRetryDelay())
    }

    /**
     * A new dialog-status frame replaces any pending one and restarts the retry count.
     */
    private fun sendWithRetry(data: ByteArray) {
        mainHandler.removeCallbacks(retryTask)
        delegate.send(data)
        // Stores a copy so that later changes to the caller's array do not affect resends.
        pendingPayload = data.copyOf()
        retryCount = 0
        mainHandler.postDelayed(retryTask, getRetryDelay())
    }
}
