/*
 * Decides, before passing a voice stream start to the delegate, whether to reject it, start at
 * once, or wait for a credential fetch. A running import or FTP download causes a reject. A cached
 * credential starts the session at once while fetchBeforeStart refreshes in the background.
 * Otherwise a single fetch races a 25-second timeout on mainHandler, and whichever settles first
 * under prefetchLock clears the in-flight flag and handles the most recent start. The other
 * callbacks pass straight to the delegate.
 */
package com.fenrozo.smartwatch.app.service

import android.os.Handler
import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.model.VoiceStreamListener
import com.fenrozo.filetransfer.model.VoiceStreamRejectReason
import com.fenrozo.filetransfer.model.VoiceStreamStartInfo
import com.fenrozo.filetransfer.service.AiVoiceStreamHandler
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator
import com.fenrozo.smartwatch.app.utils.FtpManager

/**
 * [P6] STREAM_START 前的凭据闸门：导图/FTP 下载中直接 reject；有本地缓存凭据则直接起会话并后台刷新；
 * 否则先拉取凭据，拉取完成或超时后再决定起会话还是 reject。
 */
class VoiceStreamStartCredentialGate(
    private val delegate: VoiceStreamListener,
    private val mainHandler: Handler,
    private val voiceHandler: AiVoiceStreamHandler,
    private val fetchBeforeStart: ((Boolean) -> Unit) -> Unit,
    private val hasCachedCredential: () -> Boolean,
) : VoiceStreamListener {
    /**
     * Guards prefetchInFlight, pendingStartInfo and prefetchGeneration, which the caller's thread
     * and the main-handler callbacks both read and write.
     */
    private val prefetchLock = Any()
    private var prefetchInFlight = false
    /**
     * Holds the newest start that arrived during a fetch. A later one overwrites it, and the
     * settling callback uses it in place of its own captured info.
     */
    private var pendingStartInfo: VoiceStreamStartInfo? = null
    /** 每次发起 prefetch 递增；超时/完成回调须校验代次，避免下一轮 STREAM 被上一轮谎报消费。 */
    private var prefetchGeneration = 0

    override fun onVoiceStreamStart(info: VoiceStreamStartInfo) {
        val importRunning = ImportStateCoordinator.isRunning()
        val actuallyImporting = ImportStateCoordinator.isActuallyImporting()
        val ftpDownloading = FtpManager.getInstance().isDownloading()
        // Any one of the three flags rejects the start before the credential checks run, so no
        // fetch is started.
        if (importRunning || actuallyImporting || ftpDownloading) {
            AppLog.w(
                "VoiceStreamStartCredentialGate",
                "导图中拒语音 STREAM_START -> REJECT NETWORK_OR_SERVICE_UNAVAILABLE(0x03) importRunning=" +
                    "$importRunning actuallyImporting=$actuallyImporting ftpDownloading=$ftpDownloading info=$info",
            )
            VoiceStreamDiagnostics.w(
                "[P6] STREAM_START reject during FTP import -> NETWORK_OR_SERVICE_UNAVAILABLE(0x03)",
            )
            voiceHandler.sendStreamStartReject(VoiceStreamRejectReason.NETWORK_OR_SERVICE_UNAVAILABLE)
            return
        }
        if (hasCachedCredential()) {
            VoiceStreamDiagnostics.d("[P6] STREAM_START proceed with cached credential, refresh in background")
            // The completion result is ignored here because the session has already started on the
            // cached credential.
            fetchBeforeStart { }
            delegate.onVoiceStreamStart(info)
            return
        }
        // 无缓存凭据：先拉取；超时后本地仍无凭据则 reject，不冒称有凭据
        val gen =
            synchronized(prefetchLock) {
                // A second start during a fetch starts no new fetch or timeout. For example, if
                // starts A and B arrive while a fetch is running, only B is later forwarded or
                // rejected, and A gets neither.
                if (prefetchInFlight) {
                    pendingStartInfo = info
                    VoiceStreamDiagnostics.w("[P6] STREAM_START coalesced while credential prefetch in flight")
                    return
                }
                prefetchInFlight = true
                pendingStartInfo = null
                // The new generation is captured as gen by both the timeout and the completion
                // closures.
                ++prefetchGeneration
            }
        val timeoutRunnable =
            Runnable {
                val hadCred = hasCachedCredential()
                val toProceed: VoiceStreamStartInfo
                synchronized(prefetchLock) {
                    // Exits if the fetch completion already settled this round, or if a newer
                    // prefetch has raised the generation.
                    if (!prefetchInFlight || prefetchGeneration != gen) {
                        return@Runnable
                    }
                    prefetchInFlight = false
                    toProceed = pendingStartInfo ?: info
                    pendingStartInfo = null
                }
                // Even after a timeout, the start proceeds if a credential has reached the cache
                // in the meantime.
                if (hadCred) {
                    AppLog.w(
                        "VoiceStreamStartCredentialGate",
                        "STREAM_START credential prefetch TIMEOUT -> 用缓存凭据起会话 gen=$gen",
                    )
                    VoiceStreamDiagnostics.appendPersistentDiag(
                        "credential_gate TIMEOUT gen=$gen -> PROCEED with cached credential",
                    )
                    delegate.onVoiceStreamStart(toProceed)
                } else {
                    VoiceStreamDiagnostics.w("[P6] STREAM_START credential prefetch TIMEOUT -> REJECT APP_NOT_READY")
                    VoiceStreamDiagnostics.appendPersistentDiag(
                        "credential_gate TIMEOUT gen=$gen -> REJECT APP_NOT_READY(0x01)",
                    )
                    voiceHandler.sendStreamStartReject(VoiceStreamRejectReason.APP_NOT_READY)
                }
            }
        // The timeout is queued before the fetch begins, so the completion's removeCallbacks on
        // the main thread finds it.
        mainHandler.postDelayed(timeoutRunnable, 25_000L)
        fetchBeforeStart { hadCredentialAfter ->
            mainHandler.post {
                mainHandler.removeCallbacks(timeoutRunnable)
                val toProceed: VoiceStreamStartInfo
                synchronized(prefetchLock) {
                    // A cleared flag means the timeout has already answered this round.
                    if (!prefetchInFlight) {
                        VoiceStreamDiagnostics.appendPersistentDiag(
                            "credential_gate fetch_done ignored prefetchCleared gen=$gen hasNetCred=$hadCredentialAfter",
                        )
                        return@post
                    }
                    if (prefetchGeneration != gen) {
                        return@post
                    }
                    toProceed = pendingStartInfo ?: info
                    pendingStartInfo = null
                    prefetchInFlight = false
                }
                // The start is rejected only when the fetch reports no credential and the cache is
                // still empty.
                if (!hadCredentialAfter && !hasCachedCredential()) {
                    VoiceStreamDiagnostics.w("[P6] STREAM_START reject APP_NOT_READY after prefetch (no credential)")
                    VoiceStreamDiagnostics.appendPersistentDiag(
                        "credential_gate no credential -> REJECT APP_NOT_READY(0x01)",
                    )
                    voiceHandler.sendStreamStartReject(VoiceStreamRejectReason.APP_NOT_READY)
                } else {
                    delegate.onVoiceStreamStart(toProceed)
                }
            }
        }
    }

    /**
     * Frames are forwarded unconditionally, even while a start is still pending here or after it
     * was rejected.
     */
    override fun onOpusFrame(seq: Int, opusPayload: ByteArray) {
        delegate.onOpusFrame(seq, opusPayload)
    }

    override fun onVoiceStreamStop(reason: Byte) {
        delegate.onVoiceStreamStop(reason)
    }

    override fun onUserRoundInterrupt(source: Byte) {
        delegate.onUserRoundInterrupt(source)
    }

    override fun onDeviceLocalIntentClaim(intent: Byte, flags: Int) {
        delegate.onDeviceLocalIntentClaim(intent, flags)
    }

    override fun onVoiceStreamAbort(errorCode: Byte) {
        delegate.onVoiceStreamAbort(errorCode)
    }
}
