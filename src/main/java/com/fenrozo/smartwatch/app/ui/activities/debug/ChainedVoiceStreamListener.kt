package com.fenrozo.smartwatch.app.ui.activities.debug

import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.model.VoiceStreamListener
import com.fenrozo.filetransfer.model.VoiceStreamStartInfo
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * 将多个 [VoiceStreamListener] 链成一个，按传入顺序逐个分发。
 *
 * 每个回调自带 try/catch，避免某个 listener 抛异常后影响其它 listener。
 */
class ChainedVoiceStreamListener(private val listeners: List<VoiceStreamListener>) : VoiceStreamListener {

    /**
     * Null delegates are dropped, so optional listeners can be passed directly. With none left,
     * every callback does nothing.
     */
    constructor(vararg delegates: VoiceStreamListener?) : this(delegates.filterNotNull())

    override fun onVoiceStreamStart(info: VoiceStreamStartInfo) {
        // Listeners run in list order. One that throws is logged and the rest still get the event.
        // Only Exception is caught, so an Error still stops the loop.
        listeners.forEach { l ->
            try {
                l.onVoiceStreamStart(info)
            } catch (e: Exception) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "listener onVoiceStreamStart", e)
            }
        }
    }

    override fun onDeviceLocalIntentClaim(intent: Byte, flags: Int) {
        listeners.forEach { l ->
            try {
                l.onDeviceLocalIntentClaim(intent, flags)
            } catch (e: Exception) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "listener onDeviceLocalIntentClaim", e)
            }
        }
    }

    override fun onUserRoundInterrupt(source: Byte) {
        listeners.forEach { l ->
            try {
                l.onUserRoundInterrupt(source)
            } catch (e: Exception) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "listener onUserRoundInterrupt", e)
            }
        }
    }

    /**
     * Every listener gets the same payload array, so a listener that writes into it changes what
     * later listeners see.
     */
    override fun onOpusFrame(seq: Int, opusPayload: ByteArray) {
        listeners.forEach { l ->
            try {
                l.onOpusFrame(seq, opusPayload)
            } catch (e: Exception) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "listener onOpusFrame seq=$seq", e)
            }
        }
    }

    override fun onVoiceStreamStop(reason: Byte) {
        listeners.forEach { l ->
            try {
                l.onVoiceStreamStop(reason)
            } catch (e: Exception) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "listener onVoiceStreamStop", e)
            }
        }
    }

    override fun onVoiceStreamAbort(errorCode: Byte) {
        listeners.forEach { l ->
            try {
                l.onVoiceStreamAbort(errorCode)
            } catch (e: Exception) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "listener onVoiceStreamAbort", e)
            }
        }
    }
}
