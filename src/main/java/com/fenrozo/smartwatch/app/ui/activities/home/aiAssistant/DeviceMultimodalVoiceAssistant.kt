/*
 * Connects a device voice stream to a cloud multimodal dialog and mirrors the dialog's phases back
 * to the device as DIALOG_STATUS. Device listener events are moved onto the main thread. Device
 * Opus frames are held until the SDK reports the session started, then forwarded. Synthesized PCM
 * is queued into a local player routed to the device's Bluetooth output, with temporary audio
 * focus. Each start or retry bumps sessionKey, and each teardown bumps continuationCounter, so
 * delayed tasks and SDK callbacks from an older session compare against these and drop out.
 * Main-handler timers (first response, response idle, no speech, heartbeat, route wait, cold-start
 * retry, responding-ended) end the session, relaunch it, or finish playback.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import com.aliyun.tongyi.dashscope.multimodal.Constant
import com.aliyun.tongyi.dashscope.multimodal.IDialogCallback
import com.aliyun.tongyi.dashscope.multimodal.MultimodalDialog
import com.aliyun.tongyi.dashscope.multimodal.State
import com.aliyun.tongyi.dashscope.multimodal.params.MultiModalRequestParam
import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.model.DeviceLocalIntentClaimFlags
import com.fenrozo.filetransfer.model.VOICE_SESSION_HEARTBEAT_PERIOD_MS
import com.fenrozo.filetransfer.model.VoiceDialogPhase
import com.fenrozo.filetransfer.model.VoiceDialogPhaseError
import com.fenrozo.filetransfer.model.VoiceStreamListener
import com.fenrozo.filetransfer.model.VoiceStreamRejectReason
import com.fenrozo.filetransfer.model.VoiceStreamStartInfo
import com.fenrozo.filetransfer.service.AiVoiceStreamHandler
import com.fenrozo.smartwatch.app.audio.AppPcmAudioPlayer
import com.fenrozo.smartwatch.app.bluetooth.jieli.BluetoothJieLiTools
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.logging.TtsAudioCache
import com.fenrozo.smartwatch.app.manager.BRConnectionStateManager
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.service.MultimodalGlassesPassthroughBridge
import com.fenrozo.smartwatch.app.ui.activities.debug.OpusMultiPacketSplit
import com.fenrozo.smartwatch.app.utils.BleUtils
import com.fenrozo.smartwatch.app.utils.SaveKeyValues
import com.fenrozo.smartwatch.network.utils.NetworkUtils

import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * 设备侧多模端到端语音会话：设备 Opus 上行 → [MultimodalDialog]，下行 PCM → [AppPcmAudioPlayer]，
 * 并向设备回送 DIALOG_STATUS。
 */
class DeviceMultimodalVoiceAssistant(
    private val appContext: Context,
    private val voiceHandler: AiVoiceStreamHandler,
    private val multimodalEndpointProvider: () -> MultimodalDialogEndpoint?,
    private val apiKeyProvider: () -> String,
    private val dialogMode: Constant.DialogMode,
    private val onTranscript: (text: String, isFinal: Boolean) -> Unit,
    private val onError: ((String) -> Unit)? = null,
    private val clientUserId: String = "device_user",
    private val clientDeviceUuid: String = "ai-glasses",
    private val onRespondingContentExtra: ((Map<String, Any>) -> Unit)? = null,
    private val onAssistantResponseComplete: ((String) -> Unit)? = null,
    private val onAssistantResponseUpdate: ((String) -> Unit)? = null,
    /** true：teardown / 视觉传输开始前补发缓冲区中剩余的 Opus 字节。 */
    private val chunkDeviceOpusUplink: Boolean = true,
    private val multimodalTtsVoiceProvider: () -> String = { "longxiaochun_v2" },
    private val onVoiceSessionBlockingUiMayChange: (() -> Unit)? = null,
    private val isFallbackTtsActive: () -> Boolean = { false },
    private val onDeviceExitOrInterrupt: (() -> Unit)? = null,
    private val onEmptyResponseFallback: ((cmdName: String) -> Boolean)? = null,
) : VoiceStreamListener {
    // Null means no cloud dialog. Volatile because several SDK callbacks read it on the SDK's own
    // thread before hopping to main. Teardown sets it to null before closing the old dialog, so
    // callbacks raised during close see null and return early.
    @Volatile
    private var multimodalDialog: MultimodalDialog? = null
    // Every timer, retry and thread hop is posted here, so removeCallbacks on this same handler is
    // what cancels them during teardown.
    private val mainHandler = Handler(Looper.getMainLooper())
    // Used for focus requests, output device enumeration, and the route-change callback
    // registration.
    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** 每次 teardown 自增，用于丢弃过期的路由就绪回调。 */
    private val continuationCounter = AtomicInteger(0)

    /** 云侧就绪前缓存的设备 Opus 帧。 */
    private val pendingOpusFrames = ArrayDeque<AudioFrame>()
    // Elapsed time at which the current LISTENING window began. 0 disables the 35 s listening cap
    // in checkUplinkAndListeningTimeouts. Speech start, speech end and non-blank transcripts move
    // it forward, and THINKING, RESPONDING, IDLE and responding text reset it to 0.
    private var listeningStartedAt: Long = 0L

    // Built in continueAfterRouteReady from the clamped sample rate and frame duration. Teardown
    // releases it and sets it to null, and retryLaunchIfCurrent rebuilds it before relaunching.
    private var visionSilenceGenerator: MultimodalVisionSilenceOpusGenerator? = null
    // These Runnables are kept as fields so that mainHandler.removeCallbacks can cancel exactly
    // the instance that was posted. A new lambda per post could not be removed later.
    private val visionPumpRunnable = Runnable { runVisionSilencePumpTick() }
    private val firstResponseTimeoutRunnable = Runnable { onFirstResponseTimeout() }
    private val responseIdleRunnable = Runnable { onResponseIdleTimeout() }
    private val noSpeechRunnable = Runnable { onNoSpeechTimeout() }
    // Posted through scheduleUiRefresh with a remove-then-post step, so many state changes in one
    // main-loop pass produce a single UI callback.
    private val blockingUiRunnable = Runnable { onBlockingUiChanged() }
    // Gates runVisionSilencePumpTick. While true, the uplink-idle, listening-cap and no-speech
    // checks are skipped, because the device sends no real audio during a vision transfer.
    @Volatile
    private var visionSilencePumpRunning: Boolean = false

    /** 设备正在通过文件传输向手机发送图片/视频。 */
    @Volatile
    private var visionTransferActive: Boolean = false

    /** 视觉描述经多模下行播报期间为 true，此时不回调助手文本。 */
    @Volatile
    private var visionDescriptionActive: Boolean = false

    // Set by markFirstResponseSeen when the cloud reports started, a LISTENING/THINKING/RESPONDING
    // state arrives, or a non-blank transcript arrives. Once true, every cold-start retry path
    // refuses to relaunch, and the 15 s first-response timeout is cancelled.
    @Volatile
    private var firstResponseSeen: Boolean = false

    // False from each launch until onStarted for the current key. While false, onOpusFrame queues
    // frames in pendingOpusFrames instead of sending them to the SDK.
    @Volatile
    private var cloudReady: Boolean = false

    // Makes register and unregister idempotent. Route callbacks that are already queued when the
    // guards are removed check this flag and do nothing.
    @Volatile
    private var routeGuardsActive: Boolean = false

    // The heartbeat runnable checks this flag before and after its timeout check, because that
    // check can tear the session down and clear the flag in the middle of a tick.
    @Volatile
    private var sessionHeartbeatActive: Boolean = false

    // Set by trySpeakVisionDescriptionWithMultimodalDownstream. It is consumed at most once, when
    // empty responding content arrives while the passthrough loop guard is active. It is cleared
    // as soon as real text or spoken content arrives.
    @Volatile
    private var visionTtsFailedCallback: (() -> Unit)? = null

    /** 视觉传输期间云侧因 ClientAudioTimeout 被关闭，仅保留设备流。 */
    private var cloudDroppedDuringVision: Boolean = false

    /** 云侧被关闭后已开始本地回退播报。 */
    private var fallbackPlaybackAfterCloudDrop: Boolean = false

    // Byte staging buffer sent to the SDK in 120-byte chunks by drainPendingPcmChunks. Only its
    // first pendingPcmLength bytes are valid.
    private var pcmBuffer = ByteArray(512)
    // Reset to 0 on every start, launch and teardown, and after flushTailPcm, so stale bytes never
    // carry into a new dialog.
    private var pendingPcmLength = 0
    // Counts silence frames fed since the pump started. Both start and stop reset it to 0.
    private var visionPumpTicks: Int = 0
    // Taken from the start info clamped to 8000..48000 Hz, and used to build the silence
    // generator. Teardown keeps it, so a retry reuses the last value.
    private var sampleRateHz: Int = 16000
    // Clamped to 10..120 ms from the start info. The silence pump also uses it as its tick period,
    // clamped again to 10..200 ms.
    private var frameDurationMs: Int = 20
    // Created lazily by ensureTtsPlayer. Teardown releases it and sets it to null, so every
    // session and retry starts with a fresh player.
    private var ttsPlayer: AppPcmAudioPlayer? = null
    // Reset to 16000 on each start, which matches the 16000 Hz PCM downstream requested in
    // buildRequestParam.
    private var ttsSampleRateHz: Int = 16000

    // Collects responding text chunks for one round. It is cleared on THINKING and after the
    // completion callback. On teardown it is delivered as a partial reply.
    private val assistantResponseBuffer = StringBuilder()

    /** 本轮多模 TTS 正在进行。 */
    private var ttsRoundActive: Boolean = false

    /** 等本地/回退 TTS 播完后再向设备发送 LISTENING。 */
    private var pendingDeviceListening: Boolean = false

    /** 最近一次 SDK 回调的会话阶段（onConvStateChanged）。 */
    private var convState: State.DialogState = State.DialogState.IDLE

    /** DEVICE_LOCAL_INTENT_CLAIM：丢弃 RESPONDING 之前到达的多模 TTS。 */
    private var suppressPreResponseTts: Boolean = false

    // True after text or PCM arrived before the SDK reported RESPONDING, and the device was
    // therefore sent RESPONDING early. It stops that early path from repeating for every chunk.
    // Every SDK state change clears it.
    private var forcedResponding: Boolean = false

    // Set by startListeningPhase. Both the uplink-idle and listening-cap checks require it.
    // THINKING, RESPONDING, IDLE, the fallback RESPONDING path and teardown clear it.
    private var listeningWatchdogArmed: Boolean = false

    // Elapsed time of the last real device frame (seq != -1), or of a deliberate reset point such
    // as listening start or the end of a vision transfer. A gap of 15 s or more ends the session.
    private var lastUplinkAt: Long = 0L
    // Throttles UPLINK_DIAG success logs to one every 2500 ms.
    private var lastDiagUplinkLogAt: Long = 0L

    /** 当前多模会话开始时的 elapsed 时间（ms） */
    private var sessionStartedAt: Long = 0L

    /** 多模会话代号：用于丢弃过期会话的延迟回调。 */
    private var sessionKey: Int = 0

    /** 当前流的启动参数，冷启动重试时复用 */
    private var currentStartInfo: VoiceStreamStartInfo? = null

    /** 当前流是否已向设备发送 START_ACK */
    private var startAckSent: Boolean = false

    /** 冷启动计数（最多 3 次，含首发） */
    private var launchCount: Int = 0

    /** 延迟重试的 runnable，teardown 时必须取消 */
    private var coldStartRetryTask: Runnable? = null

    /** 收到 finished 的 RespondingContent 后置位；6 秒内未收到 onRespondingEnded 则强制 markStreamFinished。 */
    private var awaitingRespondingEnded: Boolean = false
    // Holds the pending 6 s watchdog, so each re-arm can remove the previous instance before
    // posting a new one.
    private var respondingEndedWatchdog: Runnable? = null

    /** TTS PCM 软件增益 */
    private var pcmGain: Float = 1.0f

    // Reset to -1 whenever the focus-related gain is reset.
    private var preferredOutputId: Int = -1

    /** TTS 播放期间申请的音频焦点。 */
    private var audioFocusRequest: AudioFocusRequest? = null

    // Focus changes are only logged. The listener does not change playback state.
    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { logFocusChange(it) }

    /** 路由就绪等待器。 */
    private var routeReadyWaiter: Runnable? = null

    // Reached when the socket closed and no cold-start reconnect was scheduled. For example, close
    // code 1006 with a blank reason produces "多模连接已断开 (1006)" with no suffix. Because
    // reportErrorIfNoSession is false, the device and onError hear about it only if a dialog was
    // still live.
    private fun teardownOnWsClosed(closeCode: Int, reason: String) {
        val msg = buildString {
            append("多模连接已断开 ($closeCode)")
            if (reason.isNotBlank()) append(": ").append(reason)
        }
        notifyDeviceAndTeardown(
            VoiceDialogPhaseError.NETWORK_OR_TIMEOUT,
            msg,
            "then STREAM_END (close=$closeCode)",
            reportErrorIfNoSession = false,
            teardownReason = "ws_closed",
            wsCloseCode = closeCode,
            wsCloseReason = reason
        )
    }

    // Logs on the caller's thread, then runs the whole start sequence on the main thread.
    override fun onVoiceStreamStart(info: VoiceStreamStartInfo) {
        VoiceStreamDiagnostics.d("[P7] Multimodal onVoiceStreamStart $info")
        runOnMain {
            handleStart(info)
        }
    }

    // Empty payloads are dropped here, before any thread hop.
    override fun onOpusFrame(seq: Int, opusPayload: ByteArray) {
        if (opusPayload.isEmpty()) {
            VoiceStreamDiagnostics.v("[P7] Multimodal onOpusFrame skip (empty payload)")
            return
        }
        runOnMain {
            val mm = multimodalDialog
            if (mm == null) {
                if (isUplinkDiagEnabled()) {
                    VoiceStreamDiagnostics.w(
                        "[P7] Multimodal UPLINK_DIAG onOpusFrame DROPPED dialog=null seq=$seq bytes=${opusPayload.size} ${diagnosticsSummary()}"
                    )
                } else {
                    VoiceStreamDiagnostics.v("[P7] Multimodal onOpusFrame skip (dialog null)")
                }
                return@runOnMain
            }
            // seq == -1 marks synthetic frames such as vision silence. Only real device frames
            // refresh lastUplinkAt and go into the per-round uplink dump.
            if (seq != -1) {
                lastUplinkAt = SystemClock.elapsedRealtime()
                currentStartInfo?.let { info ->
                    VoiceStreamDiagnostics.maybeOpenOpusUplinkRoundDump(info)
                    VoiceStreamDiagnostics.appendOpusUplinkRoundDumpFrame(seq, opusPayload)
                }
            }
            // 云侧就绪前先缓存设备 Opus，onStarted 后再补发。
            if (!cloudReady) {
                holdOpusUntilReady(seq, opusPayload)
                return@runOnMain
            }
            // Reached only once the cloud is ready. The SDK then gets frames in arrival order,
            // after flushHeldOpusFrames has emptied the backlog.
            feedOpusUplink(mm, seq, opusPayload)
            if (seq != -1 && isUplinkDiagEnabled()) {
                val now = SystemClock.elapsedRealtime()
                // Example: frames at 0 ms, 1000 ms and 2600 ms since the last log produce a
                // diagnostic only for the 2600 ms frame, which becomes the new reference.
                if (now - lastDiagUplinkLogAt >= 2500L) {
                    lastDiagUplinkLogAt = now
                    VoiceStreamDiagnostics.d(
                        "[P7] Multimodal UPLINK_DIAG opus fed→SDK seq=$seq bytes=${opusPayload.size} pendingAfter=$pendingPcmLength ${diagnosticsSummary()}"
                    )
                }
            }
        }
    }

    // The source byte is masked to 0..255 for logging before the interrupt is handled on main.
    override fun onUserRoundInterrupt(source: Byte) {
        AppLog.d(VoiceStreamDiagnostics.androidLogTag, "onUserRoundInterrupt source=0x${source.toInt() and 0xFF}")
        VoiceStreamDiagnostics.d("[P7] Multimodal onUserRoundInterrupt source=0x${source.toInt() and 0xFF}")
        runOnMain {
            handleUserInterrupt(source)
        }
    }

    override fun onVoiceStreamStop(reason: Byte) {
        runOnMain {
            VoiceStreamDiagnostics.d(
                "[P7] Multimodal onVoiceStreamStop reason=0x${reason.toInt() and 0xFF} → teardown (device ended stream)"
            )
            handleStop(reason)
        }
    }

    override fun onVoiceStreamAbort(errorCode: Byte) {
        VoiceStreamDiagnostics.w(
            "[P7] Multimodal onVoiceStreamAbort code=0x${errorCode.toInt() and 0xFF}"
        )
        runOnMain {
            handleAbort(errorCode)
        }
    }

    // Logged on the caller's thread. Only the flags take part in handling, and the intent byte is
    // used only for logging.
    override fun onDeviceLocalIntentClaim(intent: Byte, flags: Int) {
        AppLog.d(VoiceStreamDiagnostics.androidLogTag, "onDeviceLocalIntentClaim intent=0x${intent.toInt() and 0xFF} flags=0x${flags.toString(16)}")
        VoiceStreamDiagnostics.d("[P7] Multimodal onDeviceLocalIntentClaim intent=0x${intent.toInt() and 0xFF} flags=0x${flags.toString(16)}")
        runOnMain {
            handleLocalIntentClaim(flags)
        }
    }

    // The listener is cleared and the handler reset immediately, on the caller's thread, so no
    // further device events reach this object. The session teardown itself runs on main
    // afterwards.
    fun detach() {
        VoiceStreamDiagnostics.d("[P7] Multimodal detach")
        voiceHandler.listener = null
        voiceHandler.reset()
        runOnMain {
            teardownSession()
        }
    }

    // True if anything could still need the device: a live dialog, a running heartbeat, a non-IDLE
    // SDK state, a deferred LISTENING, or a TTS round. For example, after the cloud dialog was
    // dropped, a pending LISTENING alone keeps it true.
    fun isSessionActive(): Boolean =
        multimodalDialog != null || sessionHeartbeatActive || convState != State.DialogState.IDLE ||
            pendingDeviceListening || ttsRoundActive

    // Also counts PCM still buffered in the player after the round flag has been cleared.
    fun isTtsActive(): Boolean = ttsRoundActive || ttsPlayer?.hasUndrainedTtsAudio() == true

    // Called when fallback speech ends. If fallback audio is still draining, LISTENING is deferred
    // again. With a live dialog and a streaming device, the device goes back to LISTENING.
    // Otherwise the device stream is ended and everything is torn down.
    fun onFallbackTtsFinished() {
        runOnMain {
            val fallbackStillActive = isFallbackTtsActive()
            AppLog.i(
                VoiceStreamDiagnostics.androidLogTag,
                "onFallbackTtsFinished pendingDeviceListening=$pendingDeviceListening hasDialog=${multimodalDialog != null} fallbackStillActive=$fallbackStillActive"
            )
            if (multimodalDialog != null && voiceHandler.isDeviceVoiceStreamStreaming) {
                if (fallbackStillActive) {
                    AppLog.i(VoiceStreamDiagnostics.androidLogTag, "onFallbackTtsFinished: audio still draining, deferring LISTENING")
                    pendingDeviceListening = true
                    return@runOnMain
                }
                // If LISTENING was deferred earlier, the flush sends it and clears the flag.
                // Otherwise it is sent directly, so the device receives exactly one LISTENING on
                // this path.
                if (pendingDeviceListening) {
                    flushPendingDeviceListening()
                } else {
                    voiceHandler.sendDialogStatus(VoiceDialogPhase.LISTENING)
                    startListeningPhase()
                }
            } else {
                AppLog.i(
                    VoiceStreamDiagnostics.androidLogTag,
                    "onFallbackTtsFinished: device stream stopped or no active dialog, ending device stream"
                )
                voiceHandler.sendStreamEnd()
                teardownSession()
            }
        }
    }

    // Acts only when the cloud dialog was dropped by ClientAudioTimeout during vision and no
    // fallback playback followed. In that case nothing else would end the device stream. After
    // fallback playback, onFallbackTtsFinished finishes the job instead.
    fun onLocalVisionWorkFinished() {
        runOnMain {
            if (cloudDroppedDuringVision && !fallbackPlaybackAfterCloudDrop) {
                AppLog.i(
                    VoiceStreamDiagnostics.androidLogTag,
                    "onLocalVisionWorkFinished: vision ended without local playback after ClientAudioTimeout, ending device stream"
                )
                cloudDroppedDuringVision = false
                if (voiceHandler.isDeviceVoiceStreamStreaming) {
                    voiceHandler.sendStreamEnd()
                }
                teardownSession()
            }
        }
    }

    // Marks that fallback playback began after a cloud drop, so onLocalVisionWorkFinished will not
    // end the stream. Setting convState to RESPONDING lets a voice barge-in interrupt, and makes
    // onLocalTtsPlaybackDrained send LISTENING afterwards. All listening and response watchdogs
    // are stopped so they cannot fire during fallback speech.
    fun sendRespondingStatusForFallback() {
        runOnMain {
            if (cloudDroppedDuringVision) {
                fallbackPlaybackAfterCloudDrop = true
            }
            AppLog.i(VoiceStreamDiagnostics.androidLogTag, "sendRespondingStatusForFallback (forcing RESPONDING)")
            convState = State.DialogState.RESPONDING
            cancelNoSpeechWatchdog()
            cancelFirstResponseTimeout()
            cancelRespondingEndedWatchdog()
            listeningWatchdogArmed = false
            voiceHandler.sendDialogStatus(VoiceDialogPhase.RESPONDING, true)
        }
    }

    // Applied at once when already on main, otherwise posted, so the flag and the pump always
    // change on the main thread.
    fun setVisionFileTransferActive(active: Boolean) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyVisionFileTransferActive(active)
            return
        }
        mainHandler.post { applyVisionFileTransferActive(active) }
    }

    // Returns false when called off the main thread, when there is no dialog, when the text is
    // blank, or when the SDK call throws. The caller is then expected to speak the text another
    // way. On true, the description's audio arrives as ordinary multimodal TTS.
    fun trySpeakVisionDescriptionWithMultimodalDownstream(
        plainText: String,
        onTtsFailed: (() -> Unit)? = null
    ): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "trySpeakVisionDescriptionWithMultimodalDownstream must run on main thread")
            return false
        }
        val dialog = multimodalDialog ?: return false
        val text = plainText.trim()
        if (text.isEmpty()) {
            return false
        }
        return try {
            visionTtsFailedCallback = onTtsFailed
            // Any current playback is stopped and the local round ended first, so the description
            // does not mix with older TTS.
            ttsPlayer?.stopPlayback()
            endLocalTtsRound()
            // Must come after endLocalTtsRound, which resets this flag to false. While it is true,
            // assistant text callbacks are suppressed.
            visionDescriptionActive = true
            dialog.requestToRespond("prompt", text, null)
            MultimodalGlassesPassthroughBridge.onVisionDescriptionSent()
            VoiceStreamDiagnostics.d("[P7] vision description → multimodal requestToRespond len=${text.length}")
            // Restarts the LISTENING window if one is armed, so the wait for the description does
            // not count towards the 35 s cap.
            refreshListeningWatchdog("vision_request_to_respond")
            true
        } catch (e: Throwable) {
            visionDescriptionActive = false
            visionTtsFailedCallback = null
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "vision multimodal requestToRespond failed: ${e.message}", e)
            false
        }
    }

    // On the main thread the block runs inline, so ordering with the caller is kept. Other threads
    // post it, so it runs later in post order.
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
            return
        }
        mainHandler.post { block() }
    }

    // Source 2 is treated as a voice barge-in. It is ignored unless TTS is active or the SDK is
    // RESPONDING, so speech picked up while the assistant is silent cannot cut off a pending
    // reply. Every other source always interrupts.
    private fun handleUserInterrupt(source: Byte) {
        val src = source.toInt() and 0xFF
        val isVoice = (src == 2)
        val uWasPlayingTTS = (isTtsActive() || convState == State.DialogState.RESPONDING)

        if (isVoice && !uWasPlayingTTS) {
            VoiceStreamDiagnostics.w(
                "[P7] Multimodal ignoring VOICE_BARGE_IN while AI is not speaking (convState=$convState, ttsActive=${isTtsActive()}) src=0x${src}"
            )
            return
        }

        // The key is captured once, so the diagnostic flag and the interrupt decision use the same
        // session check.
        val uSessionKey = sessionKey
        // Cleared so that TTS for the next round is not dropped by an earlier local-intent claim.
        suppressPreResponseTts = false
        val mm = multimodalDialog
        val willSdkInterrupt = (
            mm != null &&
            isCurrentSession(uSessionKey)
        )

        if (isUplinkDiagEnabled()) {
            VoiceStreamDiagnostics.d(
                "[P7] Multimodal UPLINK_DIAG USER_ROUND_INTERRUPT src=0x${src} willSdkInterrupt=$willSdkInterrupt ${diagnosticsSummary()}"
            )
        }
        // The SDK interrupt is attempted only for a live, current dialog. If it throws, the error
        // is logged and local cleanup below still runs, so the device is never left in RESPONDING.
        if (mm != null && isCurrentSession(uSessionKey)) {
            try {
                mm.interrupt()
                VoiceStreamDiagnostics.d("[P7] Multimodal SDK interrupt() invoked (USER_ROUND_INTERRUPT)")
            } catch (e: Throwable) {
                VoiceStreamDiagnostics.w("[P7] Multimodal SDK interrupt() failed: ${e.message}")
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "MultimodalDialog.interrupt: ${e.message}", e)
            }
        } else if (isUplinkDiagEnabled()) {
            VoiceStreamDiagnostics.w(
                ("[P7] Multimodal UPLINK_DIAG USER_ROUND_INTERRUPT sdk interrupt SKIPPED "
                    + "(dialog=${mm != null} sessionStale=${!isCurrentSession(uSessionKey)}) ${diagnosticsSummary()}")
            )
        }
        // Order matters: stop local audio, notify the owner, end the round (releasing focus and
        // flushing any deferred LISTENING), close the uplink dump, resume the device stream,
        // report LISTENING, and rearm the listening watchdogs.
        ttsPlayer?.stopPlayback()
        onDeviceExitOrInterrupt?.invoke()
        endLocalTtsRound()
        VoiceStreamDiagnostics.closeOpusUplinkRoundDump()
        voiceHandler.sendStreamResume()
        voiceHandler.sendDialogStatus(VoiceDialogPhase.LISTENING)
        startListeningPhase()
        if (isUplinkDiagEnabled()) {
            VoiceStreamDiagnostics.d(
                "[P7] Multimodal UPLINK_DIAG after interrupt (resume+LISTENING+watchdog) ${diagnosticsSummary()}"
            )
        }
        scheduleUiRefresh()
    }

    /** 结束本地 TTS 轮次：释放焦点，并补发待发的设备 LISTENING。 */
    private fun endLocalTtsRound() {
        visionDescriptionActive = false
        ttsRoundActive = false
        abandonAudioFocus()
        flushPendingDeviceListening()
        scheduleUiRefresh()
    }

    /** SDK 进入 LISTENING：若本地/回退 TTS 仍在播放则推迟向设备发送 LISTENING。 */
    private fun applyListeningPhaseFromSdk() {
        val fallbackActive = isFallbackTtsActive()
        val roundActive = ttsRoundActive || fallbackActive
        val undrained = ttsPlayer?.hasUndrainedTtsAudio() == true
        // Example: the SDK switches to LISTENING while 300 ms of PCM is still queued in the
        // player. LISTENING is deferred, and the player's completion callback later reaches
        // onLocalTtsPlaybackDrained, which sends it.
        val localTtsBusy = roundActive || undrained
        AppLog.i(
            VoiceStreamDiagnostics.androidLogTag,
            "applyListeningPhaseFromSdk defer=$localTtsBusy ttsRoundActive=$roundActive ttsUndrained=$undrained fallbackActive=$fallbackActive"
        )
        if (localTtsBusy) {
            pendingDeviceListening = true
            AppLog.d(VoiceStreamDiagnostics.androidLogTag, "defer device LISTENING until local/fallback TTS drained (round=$ttsRoundActive, fallback=$fallbackActive)")
            VoiceStreamDiagnostics.v("[P7] defer device LISTENING until TTS drain")
            return
        }
        // Clearing the flag before sending prevents a later drain callback from sending LISTENING
        // again.
        pendingDeviceListening = false
        listeningStartedAt = SystemClock.elapsedRealtime()
        voiceHandler.sendDialogStatus(VoiceDialogPhase.LISTENING)
        startListeningPhase()
    }

    // The device already ended the stream, so nothing is sent back to it. The byte is masked so
    // negative values are printed as unsigned.
    private fun handleAbort(errorCode: Byte) {
        teardownSession()
        onError?.invoke("语音流异常中止: 0x${errorCode.toInt() and 0xFF}")
    }

    // When the suppress flag bit is set, PCM that arrives before a TTS round is active is dropped.
    // RespondingStarted, RequestAccepted, an interrupt, a stop and teardown each clear it. The
    // owner is notified whatever the flags are.
    private fun handleLocalIntentClaim(flags: Int) {
        if ((flags and DeviceLocalIntentClaimFlags.SUPPRESS_FALLBACK_TTS) != 0) {
            suppressPreResponseTts = true
        }
        onDeviceExitOrInterrupt?.invoke()
    }

    // Full stop when neither vision nor fallback is active, or when the code is 0 while fallback
    // is active. For example, code 3 during fallback, or code 0 during a vision transfer without
    // fallback, leaves the pipeline and playback running.
    private fun handleStop(reason: Byte) {
        val code = reason.toInt() and 0xFF
        val fallbackActive = isFallbackTtsActive()
        val visionActive = visionTransferActive
        if ((!visionActive && !fallbackActive) || (code == 0 && fallbackActive)) {
            ttsPlayer?.stopPlayback()
            onDeviceExitOrInterrupt?.invoke()
            ttsRoundActive = false
            pendingDeviceListening = false
            suppressPreResponseTts = false
            // LISTENING and STREAM_END go to the device only when a cloud dialog exists.
            // teardownSession(false) skips sending the buffered tail, because the device already
            // ended the stream.
            if (multimodalDialog != null) {
                VoiceStreamDiagnostics.d("[P7] Multimodal device STREAM_STOP wire LISTENING + STREAM_END reason=0x$code")
                voiceHandler.sendDialogStatus(VoiceDialogPhase.LISTENING)
                voiceHandler.sendStreamEnd()
            } else {
                VoiceStreamDiagnostics.d("[P7] Multimodal device STREAM_STOP no active dialog; local teardown only reason=0x$code")
            }
            teardownSession(false)
            return
        }
        AppLog.i(
            VoiceStreamDiagnostics.androidLogTag,
            "Multimodal device STREAM_STOP reason=0x${code.toString(16)} while vision/TTS active (vision=$visionActive, fallback=$fallbackActive). Preserving vision pipeline & TTS playback."
        )
    }

    // The network check runs before anything else, so a rejected start leaves any current session
    // untouched.
    private fun handleStart(justStartedInfo: VoiceStreamStartInfo) {
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            VoiceStreamDiagnostics.w("[P7] Multimodal start rejected: Network disconnected")
            voiceHandler.sendStreamStartReject(VoiceStreamRejectReason.NETWORK_OR_SERVICE_UNAVAILABLE)
            onError?.invoke("网络未连接，请检查手机网络")
            return
        }

        // The previous session is torn down before the counters reset. Its pending retry and route
        // waiter are cancelled, and its callbacks no longer match the new key.
        teardownSession()
        launchCount = 0
        cloudReady = false
        clearPendingOpusFrames()
        pendingPcmLength = 0

        // Each start takes a fresh key and clears startAckSent, so START_ACK is sent once by the
        // first successful launch of this stream.
        val newSessionKey = ++sessionKey
        currentStartInfo = justStartedInfo
        startAckSent = false
        ttsSampleRateHz = 16000
        scheduleRouteReadyThenContinue(justStartedInfo, newSessionKey)
    }

    // Leaving vision mode only stops the pump. Entering it cancels the no-speech watchdog and
    // resets both timestamps, so the transfer time does not count as silence.
    private fun applyVisionFileTransferActive(active: Boolean) {
        visionTransferActive = active
        if (!active) {
            stopVisionSilencePump()
            return
        }
        cancelNoSpeechWatchdog()
        lastUplinkAt = SystemClock.elapsedRealtime()
        listeningStartedAt = SystemClock.elapsedRealtime()
        // Without a dialog only the flags change. The pump needs a dialog to feed.
        if (multimodalDialog == null) return
        val generator = visionSilenceGenerator
        if (generator != null && generator.isLikelyUsable) {
            // Bytes still staged are sent before the first silence frame, so the cloud receives
            // real audio and silence in order.
            if (chunkDeviceOpusUplink && pendingPcmLength > 0) {
                val mm = multimodalDialog
                if (mm != null) {
                    try {
                        flushTailPcm(mm)
                    } catch (e: Exception) {
                        AppLog.w(VoiceStreamDiagnostics.androidLogTag, "vision start flush pending opus: ${e.message}")
                    }
                }
            }
            startVisionSilencePump()
            refreshListeningWatchdog("vision_ftp_start")
            return
        }
        // No usable encoder, so no silence is pumped. Only the listening window is restarted.
        refreshListeningWatchdog("vision_ftp_encoder_skip")
    }

    // Two staleness checks: the continuation id catches any teardown since scheduling, and the
    // session key catches any newer start or retry. The player is created and routed before
    // launch, so the first PCM goes to the chosen output.
    private fun continueAfterRouteReady(
        info: VoiceStreamStartInfo,
        newSessionKey: Int,
        continuationId: Int
    ) {
        runOnMain {
            if (continuationId != continuationCounter.get()) {
                VoiceStreamDiagnostics.v("[P7] Multimodal continueAfterRouteReady stale continuationId=$continuationId")
                return@runOnMain
            }
            if (!isCurrentSession(newSessionKey)) {
                VoiceStreamDiagnostics.v("[P7] Multimodal continueAfterRouteReady stale sessionKey=$newSessionKey")
                return@runOnMain
            }
            ensureTtsPlayer()
            applyPreferredTtsOutput()
            // Example clamps: 4000 Hz becomes 8000, 20 ms stays 20, and 200 ms becomes 120.
            sampleRateHz = info.sampleRateHz.coerceIn(8000, 48000)
            frameDurationMs = info.frameDurationMs.coerceIn(10, 120)
            visionSilenceGenerator = MultimodalVisionSilenceOpusGenerator(sampleRateHz, frameDurationMs)
            launchMultimodalCore(info, newSessionKey)
        }
    }

    /** @return true 已安排延迟重连，调用方不应再对设备报错。 */
    private fun tryColdStartReconnect(
        staleSessionKey: Int,
        closeCode: Int,
        reason: String
    ): Boolean {
        // Reconnects only a current, live dialog that has not yet produced a first response, has a
        // start time, is at most 4000 ms old, and has used fewer than 3 launches. Example: a close
        // 2500 ms after the first launch is retried after 1000 ms.
        if (!isCurrentSession(staleSessionKey)) return false
        if (multimodalDialog == null) return false
        if (firstResponseSeen) return false
        if (sessionStartedAt == 0L) return false

        val ageMs = SystemClock.elapsedRealtime() - sessionStartedAt
        if (ageMs > 4000L) return false

        val launchesDoneSoFar = launchCount
        if (launchesDoneSoFar >= 3) return false

        val info = currentStartInfo ?: return false
        VoiceStreamDiagnostics.w(
            "[P7] Multimodal cold start ws_closed code=$closeCode ageMs=$ageMs launch=$launchesDoneSoFar/3 → schedule reconnect"
        )
        // The key is bumped before teardown, so callbacks from the closing dialog are stale. The
        // retry task carries the new key. teardownSession does not reset launchCount, so the
        // 3-launch cap spans all retries of this stream.
        val nextKey = ++sessionKey
        cancelColdStartRetry()
        teardownSession()
        val delayMs = coldStartDelayMs(launchCount)
        val task = Runnable { retryLaunchIfCurrent(nextKey, info) }
        coldStartRetryTask = task
        mainHandler.postDelayed(task, delayMs)
        return true
    }

    // launchCount 0 or 1 gives 1000 ms, and 2 gives 2000 ms. Launch increments the count before
    // any retry is considered, so the first retry waits 1000 ms and the second 2000 ms.
    private fun coldStartDelayMs(launchesDoneSoFar: Int): Long =
        if (launchesDoneSoFar.coerceAtLeast(1) != 1) 2000L else 1000L

    // Used after a launch exception, once the caller has already torn down. Unlike the
    // socket-close path, it does not check the 4000 ms age window.
    private fun scheduleColdStartRetry(staleSessionKey: Int, cause: Throwable?) {
        if (!isCurrentSession(staleSessionKey)) return
        if (firstResponseSeen) return
        if (launchCount >= 3) return
        val info = currentStartInfo ?: return
        val nextKey = ++sessionKey
        val delayMs = coldStartDelayMs(launchCount)
        VoiceStreamDiagnostics.w(
            "[P7] Multimodal cold start retry in ${delayMs}ms nextKey=$nextKey launchCount=$launchCount err=${cause?.message}"
        )
        cancelColdStartRetry()
        val task = Runnable { retryLaunchIfCurrent(nextKey, info) }
        coldStartRetryTask = task
        mainHandler.postDelayed(task, delayMs)
    }

    // Removes the posted retry, so a teardown or a newer retry cannot be followed by an old
    // relaunch.
    private fun cancelColdStartRetry() {
        coldStartRetryTask?.let { mainHandler.removeCallbacks(it) }
        coldStartRetryTask = null
    }

    private fun cancelRouteReadyWaiter() {
        routeReadyWaiter?.let { mainHandler.removeCallbacks(it) }
        routeReadyWaiter = null
    }

    // The continuation id is captured now. Any teardown bumps the counter, which stops both the
    // polling waiter and the continuation. If a Bluetooth output is already visible, or no device
    // MAC is known, the launch continues synchronously. Otherwise A2DP is requested and the output
    // list is polled.
    private fun scheduleRouteReadyThenContinue(
        info: VoiceStreamStartInfo,
        newSessionKey: Int
    ) {
        cancelRouteReadyWaiter()
        val continuationId = continuationCounter.get()

        if (findPreferredBluetoothOutput() != null) {
            VoiceStreamDiagnostics.d("[P7] Multimodal A2DP already visible in audio system")
            continueAfterRouteReady(info, newSessionKey, continuationId)
            return
        }
        // The BR MAC is preferred for the A2DP request. The other MAC is used only when the BR MAC
        // is blank.
        val brMac = BluetoothManager.getInstance().getCurrentDeviceBrMacAddress()?.trim().orEmpty()
        val fallbackMac = BluetoothManager.getInstance().getCurrentDeviceMacAddress()?.trim().orEmpty()
        if (brMac.isEmpty() && fallbackMac.isEmpty()) {
            VoiceStreamDiagnostics.d("[P7] Multimodal route-ready skip (no MAC), continue immediately")
            continueAfterRouteReady(info, newSessionKey, continuationId)
            return
        }
        ensureA2dpConnected(brMac.ifEmpty { fallbackMac })

        var attempts = 0

        val waiter = object : Runnable {
            override fun run() {
                // The attempt is counted before the stale check. A stale waiter returns without
                // reposting, which ends the polling.
                attempts++
                if (continuationId != continuationCounter.get()) return
                // Polls every 100 ms. Example: the output appears on attempt 7, so the launch
                // continues after about 700 ms. If it never appears, the launch continues after
                // the 30th attempt (about 3 s), and applyPreferredTtsOutput falls back to the
                // speaker.
                if (findPreferredBluetoothOutput() != null || attempts >= 30) {
                    routeReadyWaiter = null
                    continueAfterRouteReady(info, newSessionKey, continuationId)
                    return
                }
                mainHandler.postDelayed(this, 100L)
            }
        }

        routeReadyWaiter = waiter
        mainHandler.postDelayed(waiter, 100L)
    }

    // Does nothing for an empty MAC or a MAC that does not resolve to a device.
    private fun ensureA2dpConnected(mac: String) {
        if (mac.isEmpty()) return
        val device: BluetoothDevice = BleUtils.getBluetoothDeviceByMac(mac) ?: return
        BluetoothJieLiTools.getInstance().ensureA2dpConnected(device)
    }

    // Runs only if no newer start or retry has bumped the key. The generator is rebuilt because
    // teardown released it. Sample rate and frame duration survive teardown, so the previous
    // values are reused.
    private fun retryLaunchIfCurrent(expectedSessionKey: Int, info: VoiceStreamStartInfo) {
        if (expectedSessionKey != sessionKey) return
        if (visionSilenceGenerator == null) {
            visionSilenceGenerator = MultimodalVisionSilenceOpusGenerator(sampleRateHz, frameDurationMs)
        }
        launchMultimodalCore(info, expectedSessionKey)
    }

    // Refuses stale keys. After 3 launches it reports failure to the device instead of starting
    // again.
    private fun launchMultimodalCore(info: VoiceStreamStartInfo, sessionKey: Int) {
        if (!isCurrentSession(sessionKey)) {
            VoiceStreamDiagnostics.v("[P7] Multimodal launchMultimodalCore skip stale sessionKey=$sessionKey")
            return
        }
        val launchesDoneSoFar = launchCount
        if (launchesDoneSoFar >= 3) {
            VoiceStreamDiagnostics.w("[P7] Multimodal cold start launch slots exhausted (count=$launchesDoneSoFar)")
            notifyDeviceAndTeardown(
                VoiceDialogPhaseError.NETWORK_OR_TIMEOUT,
                "多模连接多次重试仍失败",
                "cold_start_exhausted",
                reportErrorIfNoSession = true,
                teardownReason = "cold_start_exhausted"
            )
            return
        }
        // An endpoint with a blank URL, workspace or app id counts as missing.
        val endpoint = multimodalEndpointProvider()?.takeIf {
            it.wsUrl.isNotBlank() && it.workspaceId.isNotBlank() && it.appId.isNotBlank()
        }
        if (endpoint == null) {
            VoiceStreamDiagnostics.w("[P7] Multimodal start rejected: endpoint missing")
            // After a retry, START_ACK has already been sent, so the device must get an error
            // phase and STREAM_END. Before the first ACK, a start reject is the correct reply.
            if (startAckSent) {
                notifyDeviceAndTeardown(
                    VoiceDialogPhaseError.NETWORK_OR_TIMEOUT,
                    "多模态端点缺失，请稍后重试",
                    "multimodal_endpoint_missing",
                    reportErrorIfNoSession = true,
                    teardownReason = "multimodal_endpoint_missing"
                )
                return
            }
            voiceHandler.sendStreamStartReject(VoiceStreamRejectReason.APP_NOT_READY)
            onError?.invoke("多模态端点缺失，请稍后重试")
            return
        }
        // Counted only after the endpoint is validated, so a missing endpoint does not use a
        // launch slot. Per-launch state is reset so a retry starts clean.
        launchCount++
        cloudReady = false
        clearPendingOpusFrames()
        pendingPcmLength = 0
        listeningStartedAt = 0L
        firstResponseSeen = false
        ensureTtsPlayer()
        applyPreferredTtsOutput()
        registerRouteGuards()
        try {
            // JVM-wide properties set before the SDK opens its socket. Failures to set them are
            // ignored, and the values are read back only for the log line.
            System.setProperty("java.net.preferIPv4Stack", "true")
            System.setProperty("java.net.preferIPv6Addresses", "false")
        } catch (_: Exception) {
        }
        val ipv4Stack = System.getProperty("java.net.preferIPv4Stack")
        val ipv6Addresses = System.getProperty("java.net.preferIPv6Addresses")
        try {
            val dialog = MultimodalDialog(appContext, endpoint.wsUrl, endpoint.workspaceId, endpoint.appId, dialogMode)
            AppLog.i(
                VoiceStreamDiagnostics.androidLogTag,
                "Multimodal endpoint ${endpoint.describeEndpoint()} (ipv4Stack=$ipv4Stack, ipv6Addresses=$ipv6Addresses)"
            )
            VoiceStreamDiagnostics.d(
                "[P7] Multimodal endpoint ${endpoint.describeEndpoint()} (ipv4Stack=$ipv4Stack, ipv6Addresses=$ipv6Addresses)"
            )
            // Assigned before createConversation and start, so SDK callbacks that require a
            // non-null dialog accept events raised during startup.
            multimodalDialog = dialog
            dialog.createConversation(buildRequestParam(info), createDialogCallback(sessionKey))
            dialog.start(apiKeyProvider(), "")
            // BR connect notify and START_ACK are sent only on the first successful launch of a
            // stream. Retries reuse the device stream the device already accepted.
            if (!startAckSent) {
                voiceHandler.sendBrConnectNotify()
                voiceHandler.sendStreamStartAck()
                startAckSent = true
            }
            // The start time anchors the 4000 ms cold-reconnect window. The heartbeat drives the
            // uplink and listening checks, and the 15 s first-response timer starts here.
            sessionStartedAt = SystemClock.elapsedRealtime()
            startSessionHeartbeat()
            armFirstResponseWatchdog()
            AppLog.d(
                VoiceStreamDiagnostics.androidLogTag,
                "Multimodal session started, START_ACK sent; LISTENING deferred until cloud ready"
            )
            VoiceStreamDiagnostics.d("[P7] Multimodal start OK launch=$launchCount/3 sessionKey=$sessionKey")
            scheduleUiRefresh()
        } catch (e: Exception) {
            // On failure the half-built dialog is torn down first. A retry is scheduled if the key
            // is current, no response was seen, and fewer than 3 launches were used. Otherwise the
            // device gets a reject (no ACK yet) or an error phase plus STREAM_END (ACK sent).
            AppLog.e(VoiceStreamDiagnostics.androidLogTag, "Failed to start multimodal: ${e.message}", e)
            VoiceStreamDiagnostics.e("[P7] Multimodal start FAIL ${e.message}", e)
            teardownSession()
            if (isCurrentSession(sessionKey) && !firstResponseSeen && launchCount < 3) {
                scheduleColdStartRetry(sessionKey, e)
            } else {
                val msg = "启动多模对话失败: ${e.message}"
                if (!startAckSent) {
                    voiceHandler.sendStreamStartReject(VoiceStreamRejectReason.APP_NOT_READY)
                    onError?.invoke(msg)
                } else {
                    notifyDeviceAndTeardown(
                        VoiceDialogPhaseError.NETWORK_OR_TIMEOUT,
                        msg,
                        "cold_start_launch_exception",
                        reportErrorIfNoSession = true,
                        teardownReason = "cold_start_launch_exception"
                    )
                }
            }
        }
    }

    // The continuation counter is bumped first, so any in-flight route wait dies. sessionKey,
    // launchCount, startAckSent and currentStartInfo are not touched here, so they survive for
    // retries.
    private fun teardownSession(flushPendingDeviceOpus: Boolean = true) {
        continuationCounter.incrementAndGet()
        cancelRouteReadyWaiter()
        unregisterRouteGuards()
        abandonAudioFocus()
        VoiceStreamDiagnostics.closeOpusUplinkRoundDump()
        cancelColdStartRetry()
        lastDiagUplinkLogAt = 0L
        suppressPreResponseTts = false
        forcedResponding = false
        listeningWatchdogArmed = false
        lastUplinkAt = 0L
        sessionStartedAt = 0L
        visionDescriptionActive = false
        visionTransferActive = false
        cloudDroppedDuringVision = false
        fallbackPlaybackAfterCloudDrop = false
        TtsAudioCache.closeSession()
        cancelRespondingEndedWatchdog()
        awaitingRespondingEnded = false
        cancelFirstResponseTimeout()
        firstResponseSeen = false
        cancelResponseIdleWatchdog()
        cancelNoSpeechWatchdog()
        stopVisionSilencePump()
        visionSilenceGenerator?.release()
        visionSilenceGenerator = null
        stopSessionHeartbeat()
        ttsRoundActive = false
        pendingDeviceListening = false
        ttsPlayer?.release()
        ttsPlayer = null
        convState = State.DialogState.IDLE
        // The dialog is detached before any tail flush or close. Callbacks triggered by close then
        // find null and return.
        val mxDic = multimodalDialog
        multimodalDialog = null
        // The remaining staged bytes go to the old dialog before it closes, unless the caller
        // passed false because the device already ended the stream.
        if (flushPendingDeviceOpus && mxDic != null && chunkDeviceOpusUplink) {
            try {
                flushTailPcm(mxDic)
            } catch (e: Exception) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "flush pending opus: ${e.message}")
            }
        }
        pendingPcmLength = 0
        clearPendingOpusFrames()
        // With no dialog there is nothing to close. Only the UI refresh is needed.
        if (mxDic == null) {
            scheduleUiRefresh()
            return
        }
        // Close and destroy are guarded separately, so destroy still runs when close throws.
        try {
            mxDic.close()
        } catch (e: Exception) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "multimodal close: ${e.message}")
        }
        try {
            mxDic.destroy()
        } catch (e: Exception) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "multimodal destroy: ${e.message}")
        }
        VoiceStreamDiagnostics.v("[P7] Multimodal session torn down")
        scheduleUiRefresh()
    }

    // Has two modes. Normally, partial text is delivered, the device is told about the error, and
    // the whole session is torn down. If fallback TTS is active, or the SDK reported a
    // client-audio timeout during a vision transfer, only the cloud dialog is closed, and the
    // device stream and local playback keep running.
    private fun notifyDeviceAndTeardown(
        errorPhase: Byte,
        userMessage: String?,
        diagnosticLog: String,
        reportErrorIfNoSession: Boolean,
        teardownReason: String = "unspecified",
        wsCloseCode: Int? = null,
        wsCloseReason: String? = null,
        sdkErrorCode: Int? = null,
        sdkErrorMessage: String? = null,
        modelFirstResponseWatchdogFired: Boolean = false,
    ) {
        val fallbackActive = isFallbackTtsActive()
        // The SDK message is tested by isDashScopeClientAudioTimeout. A null message is passed
        // through as is.
        val clientAudioTimeoutDuringVision =
            !fallbackActive && visionTransferActive && isDashScopeClientAudioTimeout(sdkErrorMessage)
        if (!fallbackActive && !clientAudioTimeoutDuringVision) {
            ttsPlayer?.stopPlayback()
            ttsRoundActive = false
            pendingDeviceListening = false
            val hadDialog = multimodalDialog != null
            // Example: a launch exception after ACK, with reportErrorIfNoSession true, finds no
            // dialog but counts as open, so the device still gets the error phase and STREAM_END.
            // With reportErrorIfNoSession false and no dialog, the device hears nothing.
            val deviceStreamOpen = hadDialog || (startAckSent && reportErrorIfNoSession)
            val sessionAgeMs = if (sessionStartedAt != 0L) SystemClock.elapsedRealtime() - sessionStartedAt else -1L
            val phase = errorPhase.toInt() and 0xFF
            val line = buildString {
                append("[P7][MultimodalTeardown] reason=").append(teardownReason)
                append(" sessionAgeMs=").append(sessionAgeMs)
                append(" errPhase=0x").append(phase)
                append(" watchdog=").append(modelFirstResponseWatchdogFired)
                if (wsCloseCode != null) {
                    append(" wsClose=").append(wsCloseCode)
                }
                val wsReason = wsCloseReason?.trim().orEmpty()
                if (wsReason.isNotEmpty()) {
                    append(" wsReason=").append(wsReason.take(120))
                }
                if (sdkErrorCode != null) {
                    append(" sdkCode=").append(sdkErrorCode)
                }
                val sdkMsg = sdkErrorMessage?.trim().orEmpty()
                if (sdkMsg.isNotEmpty()) {
                    append(" sdkMsg=").append(sdkMsg.take(160))
                }
                append(" diagnostic=").append(diagnosticLog)
            }
            VoiceStreamDiagnostics.w(line)
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, line)
            // Text gathered so far is delivered as a final reply, unless it belongs to a vision
            // description. The buffer is cleared either way, so the next round starts empty.
            val partial = assistantResponseBuffer.toString().trim()
            if (partial.isNotEmpty()) {
                if (!visionDescriptionActive) {
                    onAssistantResponseComplete?.invoke(partial)
                }
                assistantResponseBuffer.setLength(0)
            }
            // With a live dialog, or an acknowledged device stream, the error goes to the device
            // and to onError before teardown. Otherwise onError fires only when
            // reportErrorIfNoSession is set, so it is reported at most once either way.
            if (deviceStreamOpen) {
                VoiceStreamDiagnostics.w("[P7] Multimodal wire DIALOG_STATUS err=0x$phase $diagnosticLog")
                voiceHandler.sendDialogStatus(errorPhase)
                voiceHandler.sendStreamEnd()
                if (userMessage != null) {
                    onError?.invoke(userMessage)
                }
            }
            // Teardown runs after the device has been told, so the status bytes go out while the
            // stream is still considered active.
            teardownSession()
            if (!deviceStreamOpen && reportErrorIfNoSession && userMessage != null) {
                onError?.invoke(userMessage)
            }
        } else {
            // Remembering the drop lets onLocalVisionWorkFinished end the device stream later, if
            // no fallback playback follows. Timers and the player are left alone, and their
            // handlers return early because the dialog is now null.
            if (clientAudioTimeoutDuringVision) {
                cloudDroppedDuringVision = true
                AppLog.i(
                    VoiceStreamDiagnostics.androidLogTag,
                    "notifyDeviceAndTeardownMultimodalSession: ClientAudioTimeout during local vision (reason=$teardownReason). Drop cloud dialog only; keep device stream and local playback."
                )
            } else {
                AppLog.i(
                    VoiceStreamDiagnostics.androidLogTag,
                    "notifyDeviceAndTeardownMultimodalSession: fallback TTS is active (reason=$teardownReason). Only tearing down cloud dialog, preserving device session."
                )
            }
            val dialog = multimodalDialog
            multimodalDialog = null
            if (dialog != null) {
                try {
                    dialog.close()
                } catch (e: Exception) {
                    AppLog.w(VoiceStreamDiagnostics.androidLogTag, "multimodal close: ${e.message}")
                }
                try {
                    dialog.destroy()
                } catch (e: Exception) {
                    AppLog.w(VoiceStreamDiagnostics.androidLogTag, "multimodal destroy: ${e.message}")
                }
            }
        }
    }

    // Each registration failure is only logged. The flag is set anyway, so unregister later
    // attempts both removals.
    private fun registerRouteGuards() {
        if (routeGuardsActive) return
        try {
            audioManager.registerAudioDeviceCallback(routeAudioDeviceCallback, mainHandler)
        } catch (e: Exception) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "registerAudioDeviceCallback: ${e.message}")
        }
        try {
            BRConnectionStateManager.getInstance().addListener(routeBrListener)
        } catch (e: Exception) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "BR addListener: ${e.message}")
        }
        routeGuardsActive = true
        VoiceStreamDiagnostics.d("[P7] Multimodal route guards registered")
    }

    // The flag is cleared before the removals, so callbacks already queued on main see it as false
    // and do nothing.
    private fun unregisterRouteGuards() {
        if (!routeGuardsActive) return
        routeGuardsActive = false
        try {
            audioManager.unregisterAudioDeviceCallback(routeAudioDeviceCallback)
        } catch (e: Exception) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "unregisterAudioDeviceCallback: ${e.message}")
        }
        try {
            BRConnectionStateManager.getInstance().removeListener(routeBrListener)
        } catch (e: Exception) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "BR removeListener: ${e.message}")
        }
        VoiceStreamDiagnostics.d("[P7] Multimodal route guards unregistered")
    }

    /** 优先输出到当前设备的蓝牙 A2DP/LE 音频，找不到时回退到内置扬声器。 */
    private fun applyPreferredTtsOutput() {
        val preferred = findPreferredBluetoothOutput()
        // A null target leaves the player on the system default output.
        val idealTarget = preferred ?: findBuiltinSpeaker()
        if (preferred == null) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "applyPreferredTtsOutput: A2DP not found, fallback device=${idealTarget?.let { "type=${it.type} id=${it.id}" } ?: "null(system default)"}")
        } else {
            AppLog.i(VoiceStreamDiagnostics.androidLogTag, "applyPreferredTtsOutput device=type=${preferred.type} id=${preferred.id}")
        }
        ttsPlayer?.setPreferredOutputDevice(idealTarget)
    }

    // Any output added or removed triggers a fresh choice between the device's Bluetooth output
    // and the speaker.
    private val routeAudioDeviceCallback =
        object : AudioDeviceCallback() {
            override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
                runOnMain {
                    if (!routeGuardsActive) return@runOnMain
                    applyPreferredTtsOutput()
                }
            }

            override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
                runOnMain {
                    if (!routeGuardsActive) return@runOnMain
                    applyPreferredTtsOutput()
                }
            }
        }

    private val routeBrListener =
        object : BRConnectionStateManager.BRConnectionStateListener {
            override fun onBRConnectionStateChanged(
                macAddress: String,
                isConnected: Boolean,
                profileType: String
            ) {
                runOnMain {
                    if (!routeGuardsActive) return@runOnMain
                    // Only A2DP profile events re-route playback. The reported MAC is not
                    // compared, and with no player there is nothing to route.
                    if (profileType != "A2DP") return@runOnMain
                    val player = ttsPlayer ?: return@runOnMain
                    if (isConnected) {
                        // On connect the preferred lookup may still return null, which leaves the
                        // player on the system default output.
                        player.setPreferredOutputDevice(findPreferredBluetoothOutput())
                    } else {
                        player.setPreferredOutputDevice(findBuiltinSpeaker())
                    }
                }
            }
        }

    /** TTS 播放前申请临时媒体焦点；获得焦点后应用软件增益。 */
    private fun requestTtsAudioFocus() {
        // One request per round. A non-null request means focus is already requested, so repeated
        // RESPONDING or early-audio paths do not stack requests.
        if (audioFocusRequest != null) return
        val focusReq =
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                .setOnAudioFocusChangeListener(audioFocusChangeListener)
                .build()
        // Stored before the result is known, so abandonAudioFocus can release it even when it was
        // not granted.
        audioFocusRequest = focusReq
        val focusResult = audioManager.requestAudioFocus(focusReq)
        VoiceStreamDiagnostics.d("[P7] Multimodal requestAudioFocus(TTS media)=$focusResult")
        // The software gain is applied only when focus is granted at once. Otherwise the player
        // keeps its current multiplier.
        if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) applyPcmGainFromPrefs()
    }

    // Releasing focus also resets the gain to 1.0, so a raised gain never outlives the TTS round.
    private fun abandonAudioFocus() {
        val req = audioFocusRequest ?: return
        try {
            audioManager.abandonAudioFocusRequest(req)
        } catch (e: Exception) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "abandonAudioFocusRequest: ${e.message}")
        }
        audioFocusRequest = null
        resetPcmGain()
    }

    private fun logFocusChange(change: Int) {
        VoiceStreamDiagnostics.d("[P7] Multimodal TTS audioFocus change=$change")
    }

    /** 读取调试页保存的 TTS 软件增益；未设置或无效时使用 2.3。 */
    private fun applyPcmGainFromPrefs() {
        var saveVal = SaveKeyValues.getFloatValues("debug_tts_pcm_gain", -1.0f)
        // The negated comparison also catches NaN, 0, negative values and the -1 default. Example:
        // a stored 0 gives 2.3, and a stored 1.5 is used as is.
        if (!(saveVal > 0f)) {
            saveVal = 2.3f
        }
        pcmGain = saveVal
        ttsPlayer?.setPcmGainMultiplier(saveVal)
        AppLog.i(VoiceStreamDiagnostics.androidLogTag, "TTS PCM software gain: $saveVal")
    }

    private fun resetPcmGain() {
        pcmGain = 1.0f
        ttsPlayer?.setPcmGainMultiplier(1f)
        preferredOutputId = -1
    }

    // Checks each target MAC in order (BR first), and for each MAC checks the types in priority
    // order (A2DP, then the LE types on API 31+). The first address match wins. If nothing matches
    // by address, any A2DP output is returned.
    @SuppressLint("NewApi")
    private fun findPreferredBluetoothOutput(): AudioDeviceInfo? {
        val devices =
            try {
                audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            } catch (e: Exception) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "getDevices: ${e.message}")
                return null
            }
        val apiLevel = Build.VERSION.SDK_INT
        val brTarget = BluetoothManager.getInstance().getCurrentDeviceBrMacAddress()?.trim().orEmpty()
        val hudTarget = BluetoothManager.getInstance().getCurrentDeviceMacAddress()?.trim().orEmpty()

        val targets = mutableListOf<String>()
        // MACs are upper-cased so the comparison ignores case, and the second MAC is skipped when
        // it equals the BR MAC.
        if (brTarget.isNotEmpty()) targets.add(brTarget.uppercase(Locale.US))
        val hudUpper = if (hudTarget.isNotEmpty()) hudTarget.uppercase(Locale.US) else ""
        if (hudUpper.isNotEmpty() && hudUpper !in targets) targets.add(hudUpper)

        val priority = mutableListOf<Int>()
        priority.add(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
        if (apiLevel >= Build.VERSION_CODES.S) {
            priority.add(AudioDeviceInfo.TYPE_BLE_HEADSET)
            priority.add(AudioDeviceInfo.TYPE_BLE_SPEAKER)
        }

        for (mac in targets) {
            if (mac.isEmpty()) continue
            for (typ in priority) {
                val match = devices.firstOrNull { d ->
                    if (d.type != typ) return@firstOrNull false
                    val address = normalizedAddress(d)
                    address.isNotEmpty() && address.equals(mac, ignoreCase = true)
                }
                if (match != null) return match
            }
        }
        // This last-resort match ignores addresses, so it can return another device's A2DP output.
        return devices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
    }

    @SuppressLint("NewApi")
    private fun normalizedAddress(device: AudioDeviceInfo): String {
        // Below API 28 this returns an empty string, so address matching never succeeds and only
        // the A2DP fallback applies. An exception from reading the address also yields an empty
        // string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return ""
        return runCatching { device.address }.getOrNull()?.trim()?.uppercase(Locale.US).orEmpty()
    }

    @SuppressLint("NewApi")
    private fun findBuiltinSpeaker(): AudioDeviceInfo? {
        // Any failure to list devices is swallowed and treated as no speaker, leaving the system
        // default output.
        try {
            val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            for (d in devices) {
                if (d.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) return d
            }
        } catch (_: Exception) {
        }
        return null
    }

    // Mono 16-bit PCM at ttsSampleRateHz. Focus is handled here rather than by the player. The
    // player's start and completion callbacks tell the SDK when local playback starts and ends. A
    // gain raised earlier is re-applied to the new player.
    private fun ensureTtsPlayer() {
        if (ttsPlayer != null) return
        ttsPlayer = AppPcmAudioPlayer(
            sampleRate = ttsSampleRateHz,
            channelConfig = AudioFormat.CHANNEL_OUT_MONO,
            audioFormat = AudioFormat.ENCODING_PCM_16BIT,
            autoManageAudioFocus = false,
            onPlaybackStart = ::sendResponseStartedToSdk,
            onPlaybackComplete = ::sendResponseEndedToSdk
        )
        applyPreferredTtsOutput()
        if (pcmGain != 1.0f) {
            ttsPlayer?.setPcmGainMultiplier(pcmGain)
        }
    }

    // Reports to the cloud that local playback has begun. Without a dialog nothing is sent, and
    // SDK errors are only logged.
    private fun sendResponseStartedToSdk() {
        val dialog = multimodalDialog ?: return
        try {
            dialog.sendResponseStarted()
        } catch (e: Throwable) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "sendResponseStarted: ${e.message}")
        }
    }

    // Even when no dialog is left, the drain handling is still scheduled on main, so a deferred
    // LISTENING is not lost after the cloud is dropped.
    private fun sendResponseEndedToSdk() {
        val dialog = multimodalDialog
        if (dialog != null) {
            AppLog.i(VoiceStreamDiagnostics.androidLogTag, "sendResponseEnded → cloud")
            AppLog.file("VoiceMM", "[SEND_RESPONSE_ENDED]")
            try {
                dialog.sendResponseEnded()
            } catch (e: Throwable) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "sendResponseEnded: ${e.message}")
            }
        }
        runOnMain { onLocalTtsPlaybackDrained() }
    }

    // Ends the round and releases focus. Then it sends a deferred LISTENING, or, if the SDK is
    // still RESPONDING, sends LISTENING proactively so the device can speak again. In any other
    // state it sends nothing.
    private fun onLocalTtsPlaybackDrained() {
        AppLog.i(
            VoiceStreamDiagnostics.androidLogTag,
            "onLocalTtsPlaybackDrained pendingDeviceListening=$pendingDeviceListening convState=$convState"
        )
        visionDescriptionActive = false
        ttsRoundActive = false
        abandonAudioFocus()
        if (pendingDeviceListening) {
            flushPendingDeviceListening()
        } else if (convState == State.DialogState.RESPONDING) {
            VoiceStreamDiagnostics.d("[P7] proactive device LISTENING after TTS drain (SDK still RESPONDING)")
            AppLog.i(
                VoiceStreamDiagnostics.androidLogTag,
                "onLocalTtsPlaybackDrained → proactive LISTENING (SDK still RESPONDING)"
            )
            voiceHandler.sendDialogStatus(VoiceDialogPhase.LISTENING)
            startListeningPhase()
        } else {
            AppLog.i(
                VoiceStreamDiagnostics.androidLogTag,
                "onLocalTtsPlaybackDrained → no LISTENING sent (convState=$convState pendingDeviceListening=false)"
            )
        }
        scheduleUiRefresh()
    }

    // Does nothing unless LISTENING was deferred. The flag is cleared before sending, so a second
    // call in the same pass cannot send a duplicate.
    private fun flushPendingDeviceListening() {
        if (!pendingDeviceListening) return
        pendingDeviceListening = false
        AppLog.i(VoiceStreamDiagnostics.androidLogTag, "flushPendingDeviceListening → sending LISTENING to device")
        voiceHandler.sendDialogStatus(VoiceDialogPhase.LISTENING)
        VoiceStreamDiagnostics.d("[P7] device LISTENING after TTS drain or interrupt")
        startListeningPhase()
    }

    private fun buildRequestParam(info: VoiceStreamStartInfo): MultiModalRequestParam {
        // A blank voice from the provider falls back to the default voice name.
        var saveVal = multimodalTtsVoiceProvider().trim()
        if (saveVal.isBlank()) {
            saveVal = "longxiaochun_v2"
        }
        AppLog.i(VoiceStreamDiagnostics.androidLogTag, "Multimodal downstream.voice=$saveVal")
        VoiceStreamDiagnostics.d("[P7] Multimodal downstream.voice=$saveVal")

        // The upstream is audio-only raw Opus in the configured dialog mode. The downstream asks
        // for intermediate transcripts and 16000 Hz PCM, matching ttsSampleRateHz.
        val upStream =
            MultiModalRequestParam.UpStream.builder()
                .mode(dialogMode.value)
                .type("AudioOnly")
                .audioFormat("raw-opus")
                .build()
        val downStream =
            MultiModalRequestParam.DownStream.builder()
                .voice(saveVal)
                .intermediateText("transcript")
                .sampleRate(16000)
                .audioFormat("pcm")
                .build()
        val clientInfo =
            MultiModalRequestParam.ClientInfo.builder()
                .userId(clientUserId)
                .device(
                    MultiModalRequestParam.ClientInfo.Device.builder()
                        .uuid(clientDeviceUuid)
                        .build()
                ).build()
        return MultiModalRequestParam.builder()
                .upStream(upStream).downStream(downStream).clientInfo(clientInfo).build()
    }

    // Arms both idle checks from now, and starts the 15 s no-speech timer that fires unless
    // THINKING, RESPONDING, a vision start or teardown cancels it.
    private fun startListeningPhase() {
        listeningWatchdogArmed = true
        lastUplinkAt = SystemClock.elapsedRealtime()
        listeningStartedAt = SystemClock.elapsedRealtime()
        armNoSpeechWatchdog()
        VoiceStreamDiagnostics.v("[P7] Multimodal uplink idle watchdog window (LISTENING)")
    }

    private fun refreshListeningWatchdog(reason: String) {
        // Only moves the LISTENING start time when a dialog is live, the SDK is LISTENING, and the
        // watchdog is armed. In other states it changes nothing.
        if (multimodalDialog == null || convState != State.DialogState.LISTENING || !listeningWatchdogArmed) return
        listeningStartedAt = SystemClock.elapsedRealtime()
    }

    private fun startSessionHeartbeat() {
        VoiceStreamDiagnostics.d("[P7] Multimodal startSessionHeartbeat (active=$sessionHeartbeatActive)")
        // A queued tick is removed first, so two heartbeat loops never run at once. The first tick
        // is posted at once, not after a period.
        stopSessionHeartbeat()
        sessionHeartbeatActive = true
        mainHandler.post(sessionHeartbeatRunnable)
    }

    private fun stopSessionHeartbeat() {
        if (sessionHeartbeatActive) {
            VoiceStreamDiagnostics.d("[P7] Multimodal stopSessionHeartbeat")
        }
        sessionHeartbeatActive = false
        mainHandler.removeCallbacks(sessionHeartbeatRunnable)
    }

    // Each tick sends a heartbeat to the device, checks the idle and listening caps, and reposts
    // itself every VOICE_SESSION_HEARTBEAT_PERIOD_MS.
    private val sessionHeartbeatRunnable =
        object : Runnable {
            override fun run() {
                if (!sessionHeartbeatActive) {
                    VoiceStreamDiagnostics.v("[P7] Multimodal sessionHeartbeatRunnable skip (not active)")
                    return
                }
                VoiceStreamDiagnostics.v("[P7] Multimodal sessionHeartbeat tick")
                voiceHandler.sendSessionHeartbeat()
                checkUplinkAndListeningTimeouts()
                // The timeout check may have torn the session down, which clears the flag.
                // Reposting is then skipped.
                if (!sessionHeartbeatActive) return
                mainHandler.postDelayed(this, VOICE_SESSION_HEARTBEAT_PERIOD_MS)
            }
        }

    /** 设备上行持续 15s 无数据，或 LISTENING 持续 35s 以上时结束会话。 */
    private fun checkUplinkAndListeningTimeouts() {
        // Skipped without a dialog, when listening is not armed, during a silence pump or vision
        // transfer, while fallback TTS plays, or when the device is not streaming.
        if (multimodalDialog == null || !listeningWatchdogArmed || visionSilencePumpRunning) return
        if (visionTransferActive || isFallbackTtsActive()) return
        if (!voiceHandler.isDeviceVoiceStreamStreaming) return

        val now = SystemClock.elapsedRealtime()
        val idleMs = now - lastUplinkAt
        // Example: the last frame came at 100000 ms and the tick runs at 115200 ms. The idle time
        // is 15200 ms, which is at least 15000, so the session ends with "设备语音无数据".
        if (idleMs >= 15000L) {
            VoiceStreamDiagnostics.w(
                "[P7] Multimodal device uplink idle ${idleMs}ms (cap=15000) → teardown"
            )
            notifyDeviceAndTeardown(
                errorPhase = VoiceDialogPhaseError.NETWORK_OR_TIMEOUT,
                userMessage = "设备语音无数据，已结束会话",
                diagnosticLog = "device_uplink_idle ${idleMs}ms",
                reportErrorIfNoSession = false,
                teardownReason = "device_uplink_idle"
            )
            return
        }

        // Checked only when the window is set. Example: LISTENING began at 10000 ms and the tick
        // runs at 45500 ms. 35500 ms is at least 35000, so the session ends with "响应超时，请重试".
        if (listeningStartedAt > 0L) {
            val msFromStart = now - listeningStartedAt
            if (msFromStart >= 35000L) {
                VoiceStreamDiagnostics.w(
                    "[P7] Multimodal LISTENING too long (${msFromStart}ms) → teardown"
                )
                notifyDeviceAndTeardown(
                    errorPhase = VoiceDialogPhaseError.NETWORK_OR_TIMEOUT,
                    userMessage = "响应超时，请重试",
                    diagnosticLog = "max_listening_timeout ${msFromStart}ms",
                    reportErrorIfNoSession = false,
                    teardownReason = "max_listening_timeout"
                )
            }
        }
    }

    // Every callback carries the sessionKey it was created with. Most hop to main and re-check the
    // key there. Connected, SpeechStarted/Ended, Stopped and the first part of RequestAccepted and
    // Started act directly on the SDK thread.
    private fun createDialogCallback(sessionKey: Int): IDialogCallback =
        object : IDialogCallback {
            override fun onClosed(closeCode: Int, reason: String) {
                runOnMain { onSdkClosed(sessionKey, closeCode, reason) }
            }

            override fun onConnected() {
                if (!isCurrentSession(sessionKey)) return
                logSdkEvent("WsConnected", sessionKey)
                VoiceStreamDiagnostics.v("[P7] Multimodal onConnected")
            }

            override fun onConvStateChangedCallback(state: State.DialogState) {
                runOnMain { onSdkConvStateChanged(sessionKey, state) }
            }

            override fun onErrorReceived(errorCode: Int, errorMessage: String) {
                runOnMain { onSdkError(sessionKey, errorCode, errorMessage) }
            }

            override fun onRequestAccepted() {
                if (isCurrentSession(sessionKey) && multimodalDialog != null) {
                    logSdkEvent("RequestAccepted", sessionKey)
                    VoiceStreamDiagnostics.v("[P7] Multimodal onRequestAccepted")
                    AppLog.file("VoiceMM", "[WS_REQ_ACCEPTED] interrupt ok")
                    runOnMain { onSdkRequestAccepted(sessionKey) }
                }
            }

            override fun onRespondingContent(output: Map<String, Any>) {
                runOnMain { onSdkRespondingContent(sessionKey, output) }
            }

            override fun onRespondingEnded(output: Map<String, Any>) {
                runOnMain { onSdkRespondingEnded(sessionKey, output) }
            }

            override fun onRespondingStarted() {
                runOnMain { onSdkRespondingStarted(sessionKey) }
            }

            override fun onSpeechContent(output: Map<String, Any>) {
                runOnMain { onSdkSpeechContent(sessionKey, output) }
            }

            override fun onSpeechEnded() {
                if (isCurrentSession(sessionKey) && multimodalDialog != null) {
                    // Speech boundaries restart the LISTENING window, so a long utterance is not
                    // cut off by the 35 s cap.
                    listeningStartedAt = SystemClock.elapsedRealtime()
                    logSdkEvent("SpeechEnded", sessionKey)
                    VoiceStreamDiagnostics.v("[P7] Multimodal onSpeechEnded")
                    AppLog.file("VoiceMM", "[ASR_END]")
                }
            }

            override fun onSpeechStarted() {
                if (isCurrentSession(sessionKey) && multimodalDialog != null) {
                    listeningStartedAt = SystemClock.elapsedRealtime()
                    logSdkEvent("SpeechStarted", sessionKey)
                    VoiceStreamDiagnostics.v("[P7] Multimodal onSpeechStarted")
                    AppLog.file("VoiceMM", "[ASR_START]")
                }
            }

            override fun onSpeechTimeout(timeout: Long) {
                runOnMain { onSdkSpeechTimeout(sessionKey, timeout) }
            }

            override fun onStarted(dialogId: String) {
                if (isCurrentSession(sessionKey) && multimodalDialog != null) {
                    logSdkEvent("Started(dialogParam=$dialogId)", sessionKey)
                    AppLog.d(VoiceStreamDiagnostics.androidLogTag, "onStarted dialogId=$dialogId")
                    VoiceStreamDiagnostics.d("[P7] Multimodal onStarted id=$dialogId (WS Connected)")
                    // The TTS cache session is opened on the SDK thread, before the main hop, so
                    // PCM arriving right after start can be appended.
                    TtsAudioCache.openSession(sessionKey, dialogId)
                    runOnMain { onSdkStarted(sessionKey) }
                }
            }

            override fun onStopped() {
                if (isCurrentSession(sessionKey) && multimodalDialog != null) {
                    logSdkEvent("Stopped", sessionKey)
                    // removeCallbacks can be called from any thread, so the idle watchdog is
                    // cancelled here without a hop.
                    cancelResponseIdleWatchdog()
                    AppLog.d(VoiceStreamDiagnostics.androidLogTag, "onStopped")
                    VoiceStreamDiagnostics.d("[P7] Multimodal onStopped")
                    AppLog.file("VoiceMM", "[WS_STOPPED]")
                }
            }

            override fun onSynthesizedSpeech(bytes: ByteArray) {
                runOnMain { executeSynthesizedPcmUpdateOnMain(sessionKey, bytes) }
            }
        }

    // The idle watchdog is cancelled even when the dialog is already gone. A cold-start reconnect
    // is tried before anything is reported to the device.
    private fun onSdkClosed(key: Int, closeCode: Int, reason: String) {
        if (!isCurrentSession(key)) return
        cancelResponseIdleWatchdog()
        if (multimodalDialog == null) return
        logSdkEvent("WsClosed code=$closeCode reason=${reason.take(160)}", key)
        AppLog.w(VoiceStreamDiagnostics.androidLogTag, "onClosed code=$closeCode reason=$reason")
        VoiceStreamDiagnostics.w("[P7] Multimodal onClosed $closeCode $reason")
        AppLog.file("VoiceMM", "[WS_CLOSED] code=$closeCode reason=$reason")
        if (tryColdStartReconnect(key, closeCode, reason)) return
        teardownOnWsClosed(closeCode, reason)
    }

    // convState is updated before branching, so helpers called from the branches see the new
    // state. Every branch clears forcedResponding, and LISTENING, THINKING and RESPONDING each
    // count as a first response.
    private fun onSdkConvStateChanged(key: Int, state: State.DialogState) {
        if (!isCurrentSession(key)) return
        if (multimodalDialog == null) return
        convState = state
        logSdkEvent("ConvStateChanged state=$state", key)
        AppLog.d(VoiceStreamDiagnostics.androidLogTag, "onConvStateChanged: $state")
        VoiceStreamDiagnostics.logMultimodalConvStateToSeqFile(state.toString())
        VoiceStreamDiagnostics.v("[P7] Multimodal state=$state")
        when (state) {
            State.DialogState.LISTENING -> {
                forcedResponding = false
                markFirstResponseSeen()
                cancelResponseIdleWatchdog()
                applyListeningPhaseFromSdk()
            }
            State.DialogState.IDLE -> {
                forcedResponding = false
                listeningWatchdogArmed = false
                listeningStartedAt = 0L
                cancelResponseIdleWatchdog()
            }
            // A new reply is starting: the text buffer is cleared, the listening checks are
            // disarmed, the 15 s idle watchdog is armed, and any deferred LISTENING is dropped
            // before the device is told THINKING.
            State.DialogState.THINKING -> {
                forcedResponding = false
                assistantResponseBuffer.setLength(0)
                listeningWatchdogArmed = false
                listeningStartedAt = 0L
                cancelNoSpeechWatchdog()
                markFirstResponseSeen()
                armResponseIdleWatchdog()
                pendingDeviceListening = false
                voiceHandler.sendDialogStatus(VoiceDialogPhase.THINKING)
            }
            State.DialogState.RESPONDING -> {
                forcedResponding = false
                listeningWatchdogArmed = false
                listeningStartedAt = 0L
                cancelNoSpeechWatchdog()
                markFirstResponseSeen()
                armResponseIdleWatchdog()
                pendingDeviceListening = false
                ttsRoundActive = true
                requestTtsAudioFocus()
                ensureTtsPlayer()
                // Early PCM may already have started the player. play() is called only when it is
                // not receiving, to avoid restarting playback.
                val alreadyPlaying = ttsPlayer?.isReceivingPcm == true
                AppLog.i(VoiceStreamDiagnostics.androidLogTag, "RESPONDING state: alreadyPlaying=$alreadyPlaying")
                if (!alreadyPlaying) {
                    ttsPlayer?.play()
                }
                voiceHandler.sendDialogStatus(VoiceDialogPhase.RESPONDING)
            }
        }
        if (isUplinkDiagEnabled()) {
            VoiceStreamDiagnostics.d("[P7] Multimodal UPLINK_DIAG convState=$state ${diagnosticsSummary()}")
        }
        scheduleUiRefresh()
    }

    // Fatal errors end the session, or retry it. Non-fatal errors are only reported through
    // onError.
    private fun onSdkError(key: Int, errorCode: Int, errorMessage: String) {
        if (!isCurrentSession(key)) return
        cancelResponseIdleWatchdog()
        if (multimodalDialog == null) return
        logSdkEvent("SdkError code=$errorCode msg=${errorMessage.take(240)}", key)
        AppLog.e(VoiceStreamDiagnostics.androidLogTag, "onErrorReceived $errorCode $errorMessage")
        VoiceStreamDiagnostics.e("[P7] Multimodal onError $errorCode $errorMessage", null)
        AppLog.file("VoiceMM", "[NET_ERROR] code=$errorCode msg=$errorMessage")
        val userMessage = "多模错误 $errorCode: $errorMessage"
        if (isFatalSdkError(errorCode, errorMessage)) {
            val phase = classifyErrorPhase(errorCode, errorMessage)
            VoiceStreamDiagnostics.w("[P7] Multimodal fatal onError → wire phase=0x${phase.toInt() and 0xFF} code=$errorCode")
            // Example: code 14000, or a message such as "Connect timeout", counts as a connection
            // failure. Before any response and with fewer than 3 launches, this is retried after
            // coldStartDelayMs instead of being reported.
            val connectFailure = errorCode == 14000 ||
                errorMessage.lowercase(Locale.ROOT).contains("connect") ||
                errorMessage.lowercase(Locale.ROOT).contains("timeout")
            if (connectFailure && !firstResponseSeen && launchCount < 3) {
                val info = currentStartInfo
                if (info != null) {
                    // The key is bumped before teardown, so the failing dialog's remaining
                    // callbacks become stale. The retry task checks the new key.
                    sessionKey++
                    val nextKey = sessionKey
                    teardownSession()
                    val delayMs = coldStartDelayMs(launchCount)
                    VoiceStreamDiagnostics.w(
                        "[P7] Multimodal cold start onError retry in ${delayMs}ms nextKey=$nextKey launchCount=$launchCount err=$errorMessage"
                    )
                    val task = Runnable { retryLaunchIfCurrent(nextKey, info) }
                    coldStartRetryTask = task
                    mainHandler.postDelayed(task, delayMs)
                    return
                }
            }
            notifyDeviceAndTeardown(
                phase,
                userMessage,
                "then STREAM_END (sdkError=$errorCode)",
                reportErrorIfNoSession = true,
                teardownReason = "sdk_fatal_error",
                sdkErrorCode = errorCode,
                sdkErrorMessage = errorMessage
            )
        } else {
            onError?.invoke(userMessage)
        }
    }

    // Stops local playback and ends the round, which also flushes any deferred device LISTENING.
    private fun onSdkRequestAccepted(key: Int) {
        if (!isCurrentSession(key)) return
        suppressPreResponseTts = false
        ttsPlayer?.stopPlayback()
        endLocalTtsRound()
        if (isUplinkDiagEnabled()) {
            VoiceStreamDiagnostics.d("[P7] Multimodal UPLINK_DIAG onRequestAccepted ${diagnosticsSummary()}")
        }
        scheduleUiRefresh()
    }

    private fun onSdkRespondingContent(key: Int, output: Map<String, Any>) {
        if (!isCurrentSession(key) || multimodalDialog == null) return
        // Receiving reply text ends the LISTENING window, so the 35 s cap cannot fire during a
        // reply.
        if (listeningStartedAt > 0L) {
            VoiceStreamDiagnostics.d("[P7] Multimodal RespondingContent: clearing listening watchdog (received AI text)")
            listeningStartedAt = 0L
        }
        VoiceStreamDiagnostics.v("[P7] Multimodal RespondingContent keys=${output.keys}")
        // A finished chunk stops the idle watchdog and starts the 6 s responding-ended watchdog.
        // Unfinished chunks push the 15 s idle watchdog further out.
        val finished = output["finished"].isTruthy()
        if (finished) {
            cancelResponseIdleWatchdog()
            awaitingRespondingEnded = true
            armRespondingEndedWatchdog()
        } else {
            armResponseIdleWatchdog()
        }
        logSdkEvent(
            "RespondingContent", key, output,
            if (finished) MmLiteSdkOutputLogMode.FULL else MmLiteSdkOutputLogMode.COMPACT
        )
        val text = output["text"]?.toString().orEmpty()
        if (text.isNotBlank()) {
            // Text that arrives before the SDK reports RESPONDING starts the TTS round and tells
            // the device RESPONDING early, once per round.
            if (!forcedResponding && convState != State.DialogState.RESPONDING) {
                VoiceStreamDiagnostics.d("[P7] Multimodal text arrived early, forcing device RESPONDING")
                forcedResponding = true
                ttsRoundActive = true
                requestTtsAudioFocus()
                ensureTtsPlayer()
                ttsPlayer?.play()
                voiceHandler.sendDialogStatus(VoiceDialogPhase.RESPONDING)
            }
            assistantResponseBuffer.append(text)
            AppLog.file(
                "VoiceMM",
                "[ASSISTANT] partial " + (if (text.length > 2000) text.take(2000) + "...(trunc)" else text)
            )
            // Owners see the whole reply so far on each chunk, except while a vision description
            // is being spoken.
            if (!visionDescriptionActive) {
                onAssistantResponseUpdate?.invoke(assistantResponseBuffer.toString())
            }
        }
        val loopGuardActive = MultimodalGlassesPassthroughBridge.isVisionDescriptionLoopGuardActive()
        onRespondingContentExtra?.invoke(output)
        val spoken = output["spoken"]?.toString().orEmpty()
        // Empty content while the loop guard is active means the description produced no speech.
        // The stored failure callback runs once so the caller can speak the text another way.
        if (text.isBlank() && spoken.isBlank() && loopGuardActive) {
            val failedCallback = visionTtsFailedCallback
            visionTtsFailedCallback = null
            if (failedCallback != null) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "vision multimodal TTS empty — fallback to direct TTS")
                visionDescriptionActive = false
                failedCallback()
            }
        } else if (text.isBlank() && spoken.isBlank()) {
            // A finished round with no text at all and no loop guard lets the owner handle the
            // command name. "visual_qa" is excluded, and the callback's true result only adds a
            // log line.
            if (finished && assistantResponseBuffer.isBlank() && !loopGuardActive) {
                val cmdName = MultimodalGlassesPassthroughBridge.extractCommandName(output)
                if (cmdName != "visual_qa" && onEmptyResponseFallback?.invoke(cmdName.orEmpty()) == true) {
                    AppLog.i(VoiceStreamDiagnostics.androidLogTag, "empty response fallback triggered cmdName=$cmdName")
                }
            }
        } else {
            // Real content arrived, so the vision failure callback is no longer needed.
            visionTtsFailedCallback = null
        }
        scheduleUiRefresh()
    }

    // Both watchdogs are cancelled. markStreamFinished lets the player drain, and its completion
    // callback reaches sendResponseEndedToSdk and then the LISTENING handling. While a vision
    // description is active, the buffer is kept and not delivered.
    private fun onSdkRespondingEnded(key: Int, output: Map<String, Any>) {
        if (!isCurrentSession(key) || multimodalDialog == null) return
        logSdkEvent("RespondingEnded", key, output, MmLiteSdkOutputLogMode.FULL)
        VoiceStreamDiagnostics.v("[P7] Multimodal onRespondingEnded")
        AppLog.file("VoiceMM", "[RESPONDING_END]")
        cancelRespondingEndedWatchdog()
        awaitingRespondingEnded = false
        cancelResponseIdleWatchdog()
        val fullText = assistantResponseBuffer.toString().trim()
        AppLog.file(
            "VoiceMM",
            "[AI_RESPONSE] " + (if (fullText.length > 4000) fullText.take(4000) + "...(trunc ${fullText.length} chars)" else fullText)
        )
        if (!visionDescriptionActive && fullText.isNotEmpty()) {
            onAssistantResponseComplete?.invoke(fullText)
            assistantResponseBuffer.setLength(0)
        }
        ttsPlayer?.markStreamFinished()
        scheduleUiRefresh()
    }

    // The player may already be receiving when audio came before this event. In that case only the
    // round flag is set, so playback is not restarted.
    private fun onSdkRespondingStarted(key: Int) {
        if (!isCurrentSession(key)) return
        if (multimodalDialog == null) return
        logSdkEvent("RespondingStarted", key)
        VoiceStreamDiagnostics.v("[P7] Multimodal onRespondingStarted")
        AppLog.file("VoiceMM", "[RESPONDING_START]")
        armResponseIdleWatchdog()
        suppressPreResponseTts = false
        markFirstResponseSeen()
        ensureTtsPlayer()
        requestTtsAudioFocus()
        val player = ttsPlayer
        AppLog.i(VoiceStreamDiagnostics.androidLogTag, "onRespondingStarted playerActive=${player?.isReceivingPcm}")
        if (player != null && player.isReceivingPcm) {
            VoiceStreamDiagnostics.d("[P7] Multimodal onRespondingStarted: player already receiving (audio arrived first), skip redundant play()")
            ttsRoundActive = true
            scheduleUiRefresh()
            return
        }
        ttsPlayer?.play()
        ttsRoundActive = true
        scheduleUiRefresh()
    }

    private fun onSdkSpeechContent(key: Int, output: Map<String, Any>) {
        if (!isCurrentSession(key)) return
        if (multimodalDialog == null) return
        val text = output["text"]?.toString()
        // An output without a text key is only logged. Neither the transcript nor the
        // first-response state is touched.
        if (text == null) {
            logSdkEvent("SpeechContent(no-text-key)", key, output, MmLiteSdkOutputLogMode.COMPACT)
            return
        }
        // Non-blank speech counts as a first response and restarts the LISTENING window.
        if (text.isNotBlank()) {
            markFirstResponseSeen()
            listeningStartedAt = SystemClock.elapsedRealtime()
        }
        val isFinal = output["finished"].isTruthy()
        logSdkEvent(
            "SpeechContent", key, output,
            if (isFinal) MmLiteSdkOutputLogMode.FULL else MmLiteSdkOutputLogMode.COMPACT
        )
        AppLog.d(VoiceStreamDiagnostics.androidLogTag, "onSpeechContent text=${text.take(80)} final=$isFinal")
        VoiceStreamDiagnostics.v("[P7] Multimodal SpeechContent final=$isFinal text=${text.take(120)}")
        AppLog.file(
            "VoiceMM",
            "[USER] final=$isFinal " + (if (text.length > 2000) text.take(2000) + "...(trunc)" else text)
        )
        // A final transcript closes this round's uplink dump.
        if (isFinal) {
            VoiceStreamDiagnostics.closeOpusUplinkRoundDump()
        }
        onTranscript(text, isFinal)
    }

    // The SDK's own speech timeout ends the session. With reportErrorIfNoSession false, the error
    // reaches the device only while a dialog is live.
    private fun onSdkSpeechTimeout(key: Int, timeoutMs: Long) {
        if (!isCurrentSession(key) || multimodalDialog == null) return
        logSdkEvent("SpeechTimeout ms=$timeoutMs", key)
        AppLog.w(
            VoiceStreamDiagnostics.androidLogTag,
            "onSpeechTimeout ms=$timeoutMs dialogActive=${multimodalDialog != null}"
        )
        VoiceStreamDiagnostics.w("[P7] Multimodal onSpeechTimeout ms=$timeoutMs → teardown")
        notifyDeviceAndTeardown(
            VoiceDialogPhaseError.NETWORK_OR_TIMEOUT,
            "未检测到有效语音",
            "sdk_speech_timeout",
            reportErrorIfNoSession = false,
            teardownReason = "sdk_speech_timeout"
        )
    }

    // Marks the cloud ready, then sends the frames held since launch in arrival order. The staged
    // buffer is drained with the -777 marker, which always logs the drain.
    private fun onSdkStarted(key: Int) {
        if (isCurrentSession(key)) {
            cloudReady = true
            markFirstResponseSeen()
            val mm = multimodalDialog
            if (mm != null) {
                flushHeldOpusFrames(mm)
                drainPendingPcmChunks(mm, -777)
            }
        }
        scheduleUiRefresh()
    }

    private fun executeSynthesizedPcmUpdateOnMain(key: Int, pcm: ByteArray) {
        if (!isCurrentSession(key) || multimodalDialog == null) return
        AppLog.i(VoiceStreamDiagnostics.androidLogTag, "onSynthesizedSpeech bytes=${pcm.size} active=$ttsRoundActive suppress=$suppressPreResponseTts")
        // Every non-empty chunk pushes back the 15 s idle watchdog. After a finished text chunk it
        // also restarts the 6 s responding-ended watchdog.
        if (pcm.isNotEmpty()) {
            armResponseIdleWatchdog()
            if (awaitingRespondingEnded) armRespondingEndedWatchdog()
        }
        // After a local-intent claim, PCM arriving before any TTS round is active is dropped. Once
        // a round is active, audio passes.
        if (suppressPreResponseTts && !ttsRoundActive) {
            VoiceStreamDiagnostics.v("[P7] Multimodal TTS dropped (suppressPreResponse DEVICE_LOCAL_INTENT_CLAIM) bytes=${pcm.size}")
            return
        }
        // Audio that arrives before the SDK reports RESPONDING starts the round and tells the
        // device RESPONDING early, once per round.
        if (pcm.isNotEmpty() && !forcedResponding && convState != State.DialogState.RESPONDING) {
            VoiceStreamDiagnostics.d("[P7] Multimodal TTS arrived early (in THINKING?), forcing device RESPONDING")
            forcedResponding = true
            ttsRoundActive = true
            requestTtsAudioFocus()
            ensureTtsPlayer()
            ttsPlayer?.play()
            voiceHandler.sendDialogStatus(VoiceDialogPhase.RESPONDING)
        }
        if (VoiceStreamDiagnostics.logMultimodalTtsPcmChunks) {
            VoiceStreamDiagnostics.v("[P7] Multimodal TTS bytes=${pcm.size}")
        }

        ttsPlayer?.let {
            // A player stopped by an interrupt or request acceptance is restarted, with focus
            // requested again, when new audio arrives.
            if (!it.isReceivingPcm) {
                VoiceStreamDiagnostics.d("[P7] Multimodal TTS re-arm: play() after local stop (e.g. interrupt) bytes=${pcm.size}")
                AppLog.file("VoiceMM", "[TTS_REARM] bytes=${pcm.size}")
                requestTtsAudioFocus()
                it.play()
            }
            ttsRoundActive = true
            it.enqueuePcm(pcm)
            TtsAudioCache.appendBytes(pcm)
        }
        scheduleUiRefresh()
    }

    private fun holdOpusUntilReady(seq: Int, opusPayload: ByteArray) {
        // At most 200 frames are kept and the oldest are dropped first. At one 20 ms frame per
        // payload that holds about 4 s of audio. Each payload is copied, so later changes to the
        // caller's array cannot alter a queued frame.
        while (pendingOpusFrames.size >= 200) {
            pendingOpusFrames.removeFirst()
        }
        val wasEmpty = pendingOpusFrames.isEmpty()
        pendingOpusFrames.addLast(AudioFrame(seq, opusPayload.copyOf()))
        if (wasEmpty) {
            VoiceStreamDiagnostics.d("[P7] Multimodal hold opus until cloud ready seq=$seq bytes=${opusPayload.size}")
        }
    }

    // Frames are removed and sent in arrival order until the queue is empty.
    private fun flushHeldOpusFrames(mm: MultimodalDialog) {
        if (pendingOpusFrames.isEmpty()) return
        VoiceStreamDiagnostics.d("[P7] Multimodal flush pre-start opus frames=${pendingOpusFrames.size}")
        while (pendingOpusFrames.isNotEmpty()) {
            val frame = pendingOpusFrames.removeFirst()
            feedOpusUplink(mm, frame.seq, frame.payload)
        }
    }

    private fun clearPendingOpusFrames() {
        pendingOpusFrames.clear()
    }

    /** seq == -1 的帧（如视觉静音帧）整包直发，其余按每包帧数拆分后上行。 */
    private fun feedOpusUplink(mm: MultimodalDialog, seq: Int, opusPayload: ByteArray) {
        if (opusPayload.isEmpty()) {
            VoiceStreamDiagnostics.v("[P7] Multimodal feedOpusUplink skip (empty payload)")
            return
        }
        try {
            if (seq == -1) {
                mm.sendAudioData(opusPayload.copyOf())
                return
            }
            // framesPerPacket defaults to 1 when no start info is set. Each packet from the
            // splitter is sent as its own copied audio chunk.
            val framesPerPacket = currentStartInfo?.framesPerPacket ?: 1
            val packets = OpusMultiPacketSplit.splitForMediaCodec(opusPayload, framesPerPacket)
            for (packet in packets) {
                mm.sendAudioData(packet.copyOf())
            }
            if (VoiceStreamDiagnostics.logOpusReceiveFrames) {
                VoiceStreamDiagnostics.v(
                    "[P7] Multimodal sendAudio frame seq=$seq subPackets=${packets.size} totalBytes=${opusPayload.size}"
                )
            }
        } catch (e: Exception) {
            // Send failures are logged and not rethrown, so one bad frame does not stop the stream
            // or the caller.
            AppLog.e(VoiceStreamDiagnostics.androidLogTag, "sendAudioData seq=$seq: ${e.message}", e)
            VoiceStreamDiagnostics.e("[P7] Multimodal sendAudio FAIL seq=$seq ${e.message}", e)
        }
    }

    /** 按 120 字节分块发送缓冲区中的数据。 */
    private fun drainPendingPcmChunks(mm: MultimodalDialog, seq: Int) {
        var chunks = 0
        // Example: 300 staged bytes give two 120-byte sends. The 60 remaining bytes are moved to
        // the front, and pendingPcmLength becomes 60.
        while (pendingPcmLength >= 120) {
            mm.sendAudioData(pcmBuffer.copyOfRange(0, 120))
            chunks++
            val remaining = pendingPcmLength - 120
            if (remaining > 0) {
                System.arraycopy(pcmBuffer, 120, pcmBuffer, 0, remaining)
            }
            pendingPcmLength = remaining
        }
        // Logs only for the -777 marker or every 50th sequence number, to keep logging light.
        if (chunks > 0 && (seq == -777 || seq % 50 == 0)) {
            VoiceStreamDiagnostics.v(
                "[P7] Multimodal sendAudio drained $chunks chunks (seq=$seq, remaining=$pendingPcmLength)"
            )
        }
    }

    // Sends full 120-byte chunks first, then whatever is left as one short chunk. Example: 60
    // leftover bytes go out as a single 60-byte send.
    private fun flushTailPcm(mm: MultimodalDialog) {
        drainPendingPcmChunks(mm, -1)
        val len = pendingPcmLength
        if (len <= 0) return
        val tail = pcmBuffer.copyOfRange(0, len)
        mm.sendAudioData(tail)
        if (VoiceStreamDiagnostics.logOpusReceiveFrames) {
            VoiceStreamDiagnostics.v("[P7] Multimodal sendAudio tail bytes=${tail.size}")
        }
        pendingPcmLength = 0
    }

    private fun scheduleUiRefresh() {
        // With no UI callback configured, nothing is posted.
        if (onVoiceSessionBlockingUiMayChange == null) return
        mainHandler.removeCallbacks(blockingUiRunnable)
        mainHandler.post(blockingUiRunnable)
    }

    private fun onBlockingUiChanged() {
        onVoiceSessionBlockingUiMayChange?.invoke()
    }

    // Posted for 15 s after each launch. markFirstResponseSeen cancels it.
    private fun armFirstResponseWatchdog() {
        firstResponseSeen = false
        cancelFirstResponseTimeout()
        mainHandler.postDelayed(firstResponseTimeoutRunnable, 15000L)
    }

    private fun cancelFirstResponseTimeout() {
        mainHandler.removeCallbacks(firstResponseTimeoutRunnable)
    }

    private fun onFirstResponseTimeout() {
        // Does nothing if a response already arrived, or if the dialog is already gone.
        if (firstResponseSeen || multimodalDialog == null) return
        VoiceStreamDiagnostics.w("[P7] Multimodal model first-response timeout 15000ms → teardown")
        notifyDeviceAndTeardown(
            VoiceDialogPhaseError.NETWORK_OR_TIMEOUT,
            "模型长时间无响应，已结束会话",
            "model first response timeout 15000ms",
            reportErrorIfNoSession = false,
            teardownReason = "model_first_response_timeout",
            modelFirstResponseWatchdogFired = true
        )
    }

    // Runs its effect only once per launch, so the cancel and log happen on the first signal
    // alone.
    private fun markFirstResponseSeen() {
        if (firstResponseSeen) return
        firstResponseSeen = true
        cancelFirstResponseTimeout()
        VoiceStreamDiagnostics.d("[P7] Multimodal model first response seen — cancel 15000ms watchdog")
    }

    // Re-armed by each state, content or audio event that shows the model is still working. 15 s
    // with none of them ends the session.
    private fun armResponseIdleWatchdog() {
        cancelResponseIdleWatchdog()
        mainHandler.postDelayed(responseIdleRunnable, 15000L)
    }

    private fun cancelResponseIdleWatchdog() {
        mainHandler.removeCallbacks(responseIdleRunnable)
    }

    // Does nothing once the dialog is gone.
    private fun onResponseIdleTimeout() {
        if (multimodalDialog == null) return
        VoiceStreamDiagnostics.w("[P7] Multimodal model response idle timeout 15000ms → teardown")
        notifyDeviceAndTeardown(
            VoiceDialogPhaseError.NETWORK_OR_TIMEOUT,
            "模型长时间无响应，已结束会话",
            "model response idle timeout 15000ms",
            reportErrorIfNoSession = false,
            teardownReason = "model_response_idle_timeout"
        )
    }

    // Speech events do not cancel this timer. Only THINKING, RESPONDING, the fallback RESPONDING
    // path, a vision start or teardown does.
    private fun armNoSpeechWatchdog() {
        cancelNoSpeechWatchdog()
        mainHandler.postDelayed(noSpeechRunnable, 15000L)
    }

    private fun cancelNoSpeechWatchdog() {
        mainHandler.removeCallbacks(noSpeechRunnable)
    }

    private fun onNoSpeechTimeout() {
        if (multimodalDialog == null) return
        // A vision transfer or fallback speech explains the silence, so the timeout is ignored
        // without re-arming.
        if (visionSilencePumpRunning || visionTransferActive || isFallbackTtsActive()) {
            VoiceStreamDiagnostics.v("[P7] Multimodal no-speech-detected skipped (vision/fallback active)")
            return
        }
        VoiceStreamDiagnostics.w("[P7] Multimodal no-speech-detected timeout 15000ms → teardown")
        notifyDeviceAndTeardown(
            VoiceDialogPhaseError.NETWORK_OR_TIMEOUT,
            "未检测到有效语音",
            "no_speech_detected_timeout",
            reportErrorIfNoSession = false,
            teardownReason = "no_speech_detected_timeout"
        )
    }

    // Re-armed on each finished chunk and on every later PCM chunk while waiting. Example: the
    // last PCM arrives at t, no RespondingEnded follows, and at t+6000 ms the stream is marked
    // finished so playback can drain.
    private fun armRespondingEndedWatchdog() {
        cancelRespondingEndedWatchdog()
        val watchdog = Runnable {
            if (multimodalDialog != null) {
                VoiceStreamDiagnostics.w("[P7] onRespondingEnded not received 6000ms after last TTS; forcing markStreamFinished")
                AppLog.file("VoiceMM", "[RESPONDING_ENDED_WATCHDOG] forcing markStreamFinished")
                ttsPlayer?.markStreamFinished()
            }
        }
        respondingEndedWatchdog = watchdog
        mainHandler.postDelayed(watchdog, 6000L)
    }

    private fun cancelRespondingEndedWatchdog() {
        respondingEndedWatchdog?.let { mainHandler.removeCallbacks(it) }
        respondingEndedWatchdog = null
    }

    // A key from an earlier start or retry never matches, because sessionKey only grows.
    private fun isCurrentSession(sessionKey: Int): Boolean = sessionKey == this.sessionKey

    private fun logSdkEvent(
        event: String,
        sessionKey: Int,
        output: Map<String, Any>? = null,
        outputMode: MmLiteSdkOutputLogMode = MmLiteSdkOutputLogMode.NONE
    ) {
        // Nothing is logged for stale sessions or when no dialog exists. FULL snapshots are capped
        // at 8000 characters.
        if (!isCurrentSession(sessionKey)) return
        val dialog = multimodalDialog ?: return
        val correlation = MultimodalSdkDiag.formatCorrelation(dialog, sessionKey)
        val detail = when (outputMode) {
            MmLiteSdkOutputLogMode.NONE -> ""
            MmLiteSdkOutputLogMode.COMPACT ->
                if (output == null) {
                    ""
                } else {
                    val keys = output.keys.sorted().joinToString(",")
                    val text = output["text"] as? String
                    " keys=[$keys] textLen=${text?.length ?: 0} finished=${output["finished"].isTruthy()}"
                }
            MmLiteSdkOutputLogMode.FULL ->
                if (output == null) "" else " output=" + MultimodalSdkDiag.formatOutputSnapshot(output, 8000)
        }
        AppLog.file("VoiceMM", "[MM_SDK] $correlation event=$event$detail")
        AppLog.d(VoiceStreamDiagnostics.androidLogTag, "[MM_SDK] $correlation event=$event")
    }

    /** SDK 输出中的 finished 等标志：Boolean、"true"/"1" 或非 0 数字。 */
    private fun Any?.isTruthy(): Boolean {
        if (this is Boolean) return this
        // Examples: "TRUE" and "1" are true, "yes" is false. 1.0 is true, while 0.5 becomes 0
        // through toInt and is false. null is false.
        if (this is String) return equals("true", ignoreCase = true) || this == "1"
        return this is Number && toInt() != 0
    }

    private fun isFatalSdkError(errorCode: Int, errorMessage: String): Boolean {
        // Listed codes are fatal outright. Otherwise the lower-cased message is searched for
        // English keywords, and the raw and whitespace-stripped message for Chinese ones. Example:
        // "Connection reset by peer" matches "connection".
        if (errorCode in FATAL_ERROR_CODES) return true
        val lower = errorMessage.lowercase(Locale.ROOT)
        val compact = errorMessage.filterNot { it.isWhitespace() }
        for (keyword in FATAL_ERROR_KEYWORDS) {
            if (lower.contains(keyword)) return true
        }
        for (keyword in FATAL_ERROR_KEYWORDS_ZH) {
            if (compact.contains(keyword) || errorMessage.contains(keyword)) return true
        }
        return false
    }

    /** ASR/音频类错误返回 4，其余返回 6。 */
    private fun classifyErrorPhase(errorCode: Int, errorMessage: String): Byte {
        // Keywords are checked before codes. ASR_ERROR_CODES is empty, so only the message
        // decides. Example: "Invalid audio data" contains "invalid audio" and is classed as an ASR
        // error.
        val lower = errorMessage.lowercase(Locale.ROOT)
        val compact = errorMessage.filterNot { it.isWhitespace() }
        for (keyword in ASR_ERROR_KEYWORDS) {
            if (lower.contains(keyword)) return VoiceDialogPhaseError.ASR_ERROR
        }
        for (keyword in ASR_ERROR_KEYWORDS_ZH) {
            if (compact.contains(keyword) || errorMessage.contains(keyword)) return VoiceDialogPhaseError.ASR_ERROR
        }
        if (errorCode in ASR_ERROR_CODES) return VoiceDialogPhaseError.ASR_ERROR
        return VoiceDialogPhaseError.NETWORK_OR_TIMEOUT
    }

    // Both the global diagnostics switch and the uplink option must be on.
    private fun isUplinkDiagEnabled(): Boolean =
        VoiceStreamDiagnostics.enabled && VoiceStreamDiagnostics.logMultimodalUplinkDiag

    // One-line state snapshot appended to uplink diagnostics. pendingOpus reports the staged byte
    // count.
    private fun diagnosticsSummary(): String =
        buildString {
            append("sessKey=").append(sessionKey)
            append(" dialog=").append(multimodalDialog != null)
            append(" streamACK=").append(startAckSent)
            append(" bleStreaming=").append(voiceHandler.isDeviceVoiceStreamStreaming)
            append(" watchdog=").append(listeningWatchdogArmed)
            append(" pendingOpus=").append(pendingPcmLength)
            append(" ttsRound=").append(ttsRoundActive)
            append(" pendDevListen=").append(pendingDeviceListening)
            append(" visionPump=").append(visionSilencePumpRunning)
            append(" chunk120=").append(chunkDeviceOpusUplink)
            append(" suppressTtsClaim=").append(suppressPreResponseTts)
        }

    private fun startVisionSilencePump() {
        // The pump needs a live dialog. Any queued tick is removed first, and the first tick runs
        // after one frame duration clamped to 10..200 ms.
        if (multimodalDialog == null) return
        visionSilencePumpRunning = true
        visionPumpTicks = 0
        val delayMs = frameDurationMs.toLong().coerceIn(10L, 200L)
        mainHandler.removeCallbacks(visionPumpRunnable)
        mainHandler.postDelayed(visionPumpRunnable, delayMs)
    }

    private fun stopVisionSilencePump() {
        visionSilencePumpRunning = false
        mainHandler.removeCallbacks(visionPumpRunnable)
        visionPumpTicks = 0
        // When listening is armed, the uplink timestamp and LISTENING window restart, so the
        // transfer time does not count as idle.
        if (listeningWatchdogArmed && multimodalDialog != null) {
            lastUplinkAt = SystemClock.elapsedRealtime()
            VoiceStreamDiagnostics.v("[P7] Multimodal uplink idle watchdog refresh after vision silence pump")
            refreshListeningWatchdog("vision_ftp_end")
        }
    }

    private fun runVisionSilencePumpTick() {
        if (!visionSilencePumpRunning) {
            VoiceStreamDiagnostics.v("[P7] Multimodal runVisionSilencePumpTick skip (pump not running)")
            return
        }
        // Losing the dialog stops the pump without rescheduling.
        val dialog = multimodalDialog ?: run {
            VoiceStreamDiagnostics.v("[P7] Multimodal runVisionSilencePumpTick skip (dialog null)")
            visionSilencePumpRunning = false
            return
        }
        // A null or empty frame sends nothing but still reschedules, so the pump keeps running
        // until it is stopped.
        val silence = visionSilenceGenerator?.nextFrame()
        if (silence == null || silence.isEmpty()) {
            VoiceStreamDiagnostics.v("[P7] Multimodal runVisionSilencePumpTick skip (frame null or empty)")
            mainHandler.postDelayed(visionPumpRunnable, frameDurationMs.toLong().coerceIn(10L, 200L))
            return
        }
        // Sent with seq -1, so the frame goes out whole and does not refresh lastUplinkAt.
        feedOpusUplink(dialog, -1, silence)
        visionPumpTicks++
        mainHandler.postDelayed(visionPumpRunnable, frameDurationMs.toLong().coerceIn(10L, 200L))
    }

    // Controls how much of an SDK output map logSdkEvent writes: nothing, a key and length
    // summary, or a capped full snapshot.
    private enum class MmLiteSdkOutputLogMode {
        NONE,
        COMPACT,
        FULL
    }

    companion object {
        /**
         * Error codes here end the session without any message matching.
         */
        private val FATAL_ERROR_CODES = intArrayOf(401, 403, 404, 408, 429, 500, 502, 503, 504)
        private val FATAL_ERROR_KEYWORDS = arrayOf(
            "connection", "connect failed", "connection refused", "connection reset",
            "timeout", "timed out", "unauthorized", "forbidden", "quota", "rate limit", "too many requests", "503",
            "502", "500", "502 bad gateway", "503 service unavailable", "websocket", "ssl", "certificate", "network",
            "unavailable", "internal error", "bad gateway", "gateway timeout"
        )
        private val FATAL_ERROR_KEYWORDS_ZH = arrayOf(
            "连接", "超时", "网络", "未授权", "拒绝连接", "限流", "配额", "服务不可用",
            "鉴权", "鉴权失败", "token无效", "Token过期", "网关"
        )
        /**
         * Empty, so classifyErrorPhase relies only on message keywords.
         */
        private val ASR_ERROR_CODES = IntArray(0)
        private val ASR_ERROR_KEYWORDS = arrayOf(
            "asr", "recognition failed", "speech recognition", "audio format",
            "invalid audio", "decode audio"
        )
        private val ASR_ERROR_KEYWORDS_ZH = arrayOf(
            "识别失败", "语音识别", "音频格式", "音频解码", "无效的音频"
        )
    }
}

/** 云侧就绪前缓存的设备 Opus 帧。 */
private data class AudioFrame(val seq: Int, val payload: ByteArray)

// Shortens long values to "head...tail" so they stay readable in logs.
private fun String.abbreviate(maxLen: Int = 16): String {
    val trimmed = this.trim()
    if (trimmed.isEmpty()) return "(blank)"
    if (trimmed.length <= maxLen) return trimmed
    /**
     * Example with maxLen 16 and a 30-character value: head 8 and tail 5 give 8+3+5 = 16
     * characters. With maxLen 8, the tail is raised to 4, so the result is 11 characters.
     */
    val head = (maxLen / 2).coerceAtLeast(4)
    val tail = (maxLen - head - 3).coerceAtLeast(4)
    return trimmed.take(head) + "..." + trimmed.takeLast(tail)
}

/**
 * The URL is shortened to 64 characters and the workspace and app ids to 16 each, so logs show
 * only their ends.
 */
internal fun MultimodalDialogEndpoint.describeEndpoint(): String {
    return buildString {
        append("ws=")
        append(wsUrl.abbreviate(64))
        append(" workspace=")
        append(workspaceId.abbreviate())
        append(" app=")
        append(appId.abbreviate())
    }
}
