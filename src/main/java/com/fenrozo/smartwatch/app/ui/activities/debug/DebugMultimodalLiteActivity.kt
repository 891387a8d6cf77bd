/*
 * A debug screen that streams the phone microphone into the device voice assistant as if the audio
 * came from the watch. It fetches an access config, decrypts it into a credential plus a websocket
 * URL, workspace id and app id, and schedules a refetch shortly before expiry. Starting a session
 * attaches a DeviceMultimodalVoiceAssistant as listener of one shared AiVoiceStreamHandler, feeds
 * it a synthetic stream-start packet, then runs a background thread that reads 16 kHz mono PCM,
 * encodes it to Opus and pushes numbered frame packets. Transcripts, responses and errors arrive
 * on callbacks and are posted to the main thread; stopping sends a stream-stop packet, detaches
 * the assistant and resets the handler.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.aliyun.tongyi.dashscope.multimodal.Constant
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.service.AiVoiceStreamHandler
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugMultimodalLiteBinding
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.DebugSecurityManager
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.app.service.AiAccessUserLangResolver
import com.fenrozo.smartwatch.app.service.MultimodalTtsVoiceIds
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.DeviceMultimodalVoiceAssistant
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.MultimodalDialogEndpoint
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugMainViewModel
import com.fenrozo.smartwatch.app.utils.SaveKeyValues
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.fenrozo.smartwatch.network.model.NetworkError
import com.fenrozo.smartwatch.network.model.auth.AiAccessConfigApiResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

/**
 * The record permission is checked in toggleSession, and onRecordPermissionResult only starts a
 * session when it was granted, so AudioRecord is built only on those two paths.
 */
@SuppressLint("MissingPermission")
class DebugMultimodalLiteActivity :
    BaseMvvmActivity<ActivityDebugMultimodalLiteBinding, DebugMainViewModel>(R.layout.activity_debug_multimodal_lite) {

    /**
     * Carries all UI updates posted from assistant callbacks and the mic thread, plus the delayed
     * token refresh.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * One handler lives for the whole activity; its listener is swapped per session and cleared in
     * stopAudio, while the mic thread and stopAudio both feed packets into it.
     */
    private val voiceStreamHandler = AiVoiceStreamHandler(null)
    private var voiceAssistant: DeviceMultimodalVoiceAssistant? = null

    /**
     * These four fields are written only by buildAccessConfig, when the decrypted credential is
     * non-blank; failed refreshes leave the previous values in place.
     */
    private var apiKey = ""
    private var wsUrl = ""
    private var workspaceId = ""
    private var appId = ""

    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending refresh.
     */
    private val tokenRefreshTask = Runnable { runTokenRefresh() }

    /**
     * Loop condition of the mic thread; stopAudio clears it before interrupting, so the loop exits
     * at its next check.
     */
    private val sessionActive = AtomicBoolean(false)
    /**
     * Reset to 0 in startSession and incremented before each frame is sent, so the first frame of
     * a session gets id 1.
     */
    private val frameCounter = AtomicInteger(0)

    /**
     * Shared by the buffer size query, the AudioRecord and the Opus encoder, so all three agree on
     * the rate.
     */
    private val sampleRate = 16000
    private var audioRecord: AudioRecord? = null
    private var micThread: Thread? = null
    private var opusEncoder: PcmToOpusMediaCodecEncoder? = null

    /**
     * Computed once, on first use; the same size serves as the AudioRecord buffer and as the byte
     * array each read fills.
     */
    private val bufferSizeLazy = lazy {
        AudioRecord.getMinBufferSize(
            sampleRate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )
    }

    private val getBufferSize: Int get() = bufferSizeLazy.value

    /**
     * Registered while the activity is being constructed, as the activity result API requires; the
     * callback routes to onRecordPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> onRecordPermissionResult(granted) }

    /**
     * If the advanced access check fails, the screen returns before any button is wired or any
     * config is fetched; otherwise a fetch starts at once.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (!DebugSecurityManager.requireAdvancedAccess(this)) return
        updateConfigStatus()
        setupTtsGainControls()
        mBinding.btnRefreshToken.setOnClickListener { fetchAccessConfig() }
        mBinding.btnToggleSession.setOnClickListener { toggleSession() }
        fetchAccessConfig()
    }

    /**
     * The gain is persisted under KEY_DEBUG_TTS_GAIN and mapped onto the seekbar in 0.1 steps from
     * 0.5.
     */
    private fun setupTtsGainControls() {
        val gain = SaveKeyValues.getFloatValues(KEY_DEBUG_TTS_GAIN, DEFAULT_TTS_GAIN)
        mBinding.seekbarTtsGain.progress = gainToProgress(gain)
        mBinding.tvTtsGainValue.text = "%.1f×".format(gain)

        mBinding.seekbarTtsGain.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            // Every change, whether from the user or from code, updates the label and persists the
            // new gain.
            override fun onProgressChanged(sb: android.widget.SeekBar, progress: Int, fromUser: Boolean) {
                val g = progressToGain(progress)
                mBinding.tvTtsGainValue.text = "%.1f×".format(g)
                SaveKeyValues.putFloatValues(KEY_DEBUG_TTS_GAIN, g)
            }
            override fun onStartTrackingTouch(sb: android.widget.SeekBar) {}
            override fun onStopTrackingTouch(sb: android.widget.SeekBar) {}
        })
        // The explicit put covers the case where the bar already sits at the default, since
        // setting an unchanged progress fires no change callback.
        mBinding.btnResetTtsGain.setOnClickListener {
            mBinding.seekbarTtsGain.progress = gainToProgress(DEFAULT_TTS_GAIN)
            SaveKeyValues.putFloatValues(KEY_DEBUG_TTS_GAIN, DEFAULT_TTS_GAIN)
        }
    }

    /**
     * Also reached from the refresh button, the refresh timer and toggleSession when no credential
     * is present.
     */
    private fun fetchAccessConfig() {
        mBinding.tvApiStatus.text = "令牌：请求 access config…"
        lifecycleScope.launch {
            // If the language resolver throws, the configuration-based fallback is used instead,
            // so the request is still sent.
            val userLang = try {
                AiAccessUserLangResolver.resolveUserLang(this@DebugMultimodalLiteActivity)
            } catch (_: Throwable) {
                AiAccessUserLangResolver.configurationFallbackUserLang(this@DebugMultimodalLiteActivity)
            }
            AuthManager.getInstance().getAiAccessConfig(
                userLang = userLang,
                onSuccess = { response -> lifecycleScope.buildAccessConfig(response) },
                onError = { err: NetworkError -> onAccessConfigError(err) }
            )
        }
    }

    /**
     * Decryption runs only when the response reports success and both key and data are non-blank;
     * any exception is treated like a missing result.
     */
    private fun CoroutineScope.buildAccessConfig(response: AiAccessConfigApiResponse) {
        val d = try {
            if (response.success && !response.key.isNullOrBlank() && !response.data.isNullOrBlank()) {
                AiAccessConfigDecryptor.decryptToAccessConfig(response)
            } else {
                null
            }
        } catch (_: Throwable) {
            null
        }
        if (d != null && d.credential.isNotBlank()) {
            apiKey = d.credential
            // Endpoint strings are trimmed and null becomes empty, which toggleSession then
            // reports as missing.
            wsUrl = d.multimodalWsUrl?.trim().orEmpty()
            workspaceId = d.workspaceId?.trim().orEmpty()
            appId = d.appId?.trim().orEmpty()
            // Rescheduling replaces any pending refresh with one based on the new expiry.
            scheduleTokenRefresh(d.expiresAtEpochSeconds)
            val exp = buildString {
                append("令牌：access config 已就绪（长度 ${apiKey.length}）")
                d.expiresAtEpochSeconds?.let { append("；expires_at=$it（Unix 秒）") }
                if (!d.hasCompleteMultimodalEndpoints()) {
                    append("；多模态三项未齐，请服务端在解密 JSON 中补齐 wsUrl、workspaceId、appId")
                }
            }
            // The status lists the credential length, the expiry if present, and a notice when the
            // three multimodal fields are incomplete.
            mBinding.tvApiStatus.text = exp
        } else {
            mBinding.tvApiStatus.text = "access config 解析失败或凭证为空"
        }
        updateConfigStatus()
    }

    /**
     * Only the status text changes; stored credentials and any scheduled refresh stay as they
     * were.
     */
    private fun onAccessConfigError(e: NetworkError) {
        mBinding.tvApiStatus.text = "access config 失败（${e.errorMessage}）"
        updateConfigStatus()
    }

    /**
     * Checks run in order and the first failure returns; endpoints are checked before the
     * credential, so only a missing credential triggers a refetch from here.
     */
    private fun toggleSession() {
        if (sessionActive.get()) {
            stopSession()
            mBinding.btnToggleSession.text = "开始对话"
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ToastUtils.showShort("需要 Android 10（API 29）及以上进行 Opus 编码")
                return
            }
            if (!PcmToOpusMediaCodecEncoder.isSupported()) {
                ToastUtils.showShort("本机不支持 Opus 硬件编码")
                return
            }
            if (wsUrl.isBlank() || workspaceId.isBlank() || appId.isBlank()) {
                ToastUtils.showShort("access config 需返回完整多模态参数（wsUrl、workspaceId、appId），请检查服务端或重新获取")
                return
            }
            if (apiKey.trim().isEmpty()) {
                ToastUtils.showShort("请先获取令牌（access config 或同声翻译）")
                fetchAccessConfig()
                return
            }
            when {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED -> {
                    // The session then starts from the permission result callback instead of
                    // directly.
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
                else -> startSession()
            }
        }
    }

    private fun onRecordPermissionResult(granted: Boolean) {
        if (granted) startSession()
        else ToastUtils.showShort("需要录音权限")
    }

    /**
     * Builds a new endpoint from the current fields on each call, so a live assistant sees values
     * from a later refresh.
     */
    private fun buildDialogEndpoint() = MultimodalDialogEndpoint(
        wsUrl = wsUrl,
        workspaceId = workspaceId,
        appId = appId
    )

    private fun getApiKey(): String = apiKey.trim()

    /**
     * The URL is cut to 48 characters with an ellipsis; a 60-character URL shows its first 48
     * followed by "…".
     */
    private fun updateConfigStatus() {
        val wsShow = if (wsUrl.isNotBlank()) {
            "${wsUrl.take(48)}${if (wsUrl.length > 48) "…" else ""}（access config）"
        } else {
            "（access config 解密 JSON 需含 multimodalWsUrl / wsUrl 等）"
        }
        val wsLine = if (wsUrl.isNotBlank()) "WS：已配置 $wsShow" else "WS：缺失 $wsShow"
        val wsDetail = "$wsLine\n"
        mBinding.tvConfigStatus.text = buildString {
            append(wsDetail)
            append("Workspace：")
            append(if (workspaceId.isNotBlank()) "已配置（access config）" else "缺失")
            append("  AppId：")
            append(if (appId.isNotBlank()) "已配置（access config）" else "缺失")
            append("\n需 Android 10+ 本机 Opus 编码；仅使用接口下发，无本页手动覆盖。")
        }
    }

    // Refreshes the access config 60 seconds before it expires, or right away if that moment has passed.
    private fun scheduleTokenRefresh(expiresAtEpochSec: Long?) {
        // Removing the old task first keeps at most one refresh queued.
        mainHandler.removeCallbacks(tokenRefreshTask)
        expiresAtEpochSec ?: return
        val nowSec = System.currentTimeMillis() / 1000L
        // Example: expiry 1000 s and now 900 s gives a target of 940, later than now, so the delay
        // is 40 × 1000 = 40000 ms; with now at 950 the target has passed and the delay is 0.
        val refreshAtMs = (expiresAtEpochSec - 60L).takeIf { it > nowSec }?.let { (it - nowSec) * 1000L } ?: 0L
        if (refreshAtMs <= 0L) {
            mainHandler.post(tokenRefreshTask)
            return
        }
        mainHandler.postDelayed(tokenRefreshTask, refreshAtMs)
    }

    private fun runTokenRefresh() {
        fetchAccessConfig()
    }

    private fun stopSession() {
        stopAudio(clearUi = true)
        mBinding.btnToggleSession.text = "开始对话"
    }

    /**
     * Steps run in a fixed order, each swallowing its own errors so later ones still run: stop the
     * loop and wait up to 1.5 s for the thread, stop and release the recorder, release the
     * encoder, send stream-stop while a listener is attached, then detach and reset.
     */
    private fun stopAudio(clearUi: Boolean) {
        sessionActive.set(false)
        micThread?.interrupt()
        try {
            micThread?.join(1500)
        } catch (_: InterruptedException) {
        }
        micThread = null
        try {
            audioRecord?.stop()
        } catch (_: Exception) {
        }
        try {
            audioRecord?.release()
        } catch (_: Exception) {
        }
        audioRecord = null
        releaseEncoder()
        try {
            if (voiceStreamHandler.listener != null) {
                voiceStreamHandler.handlePacket(DebugVoiceStreamSyntheticPackets.streamStop(0.toByte()))
            }
        } catch (e: Exception) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "streamStop: ${e.message}")
        }
        voiceAssistant?.detach()
        voiceAssistant = null
        voiceStreamHandler.listener = null
        voiceStreamHandler.reset()
    }

    private fun releaseEncoder() {
        try {
            opusEncoder?.release()
        } catch (_: Exception) {
        }
        opusEncoder = null
    }

    /**
     * Any previous session is torn down first and the frame counter restarted, so ids begin at 1
     * again.
     */
    private fun startSession() {
        if (apiKey.trim().isEmpty()) {
            ToastUtils.showShort("API Key 为空")
            return
        }
        if (!isNetworkAvailable()) {
            ToastUtils.showShort("网络不可用")
            return
        }
        stopAudio(clearUi = false)
        frameCounter.set(0)

        voiceAssistant?.detach()
        // The assistant is set as the handler's listener before the stream-start packet is sent,
        // so it receives that packet.
        voiceAssistant = DeviceMultimodalVoiceAssistant(
            appContext = applicationContext,
            voiceHandler = voiceStreamHandler,
            multimodalEndpointProvider = { buildDialogEndpoint() },
            apiKeyProvider = { getApiKey() },
            dialogMode = Constant.DialogMode.TAP2TALK,
            onTranscript = { t, isFinal -> onPartialText(t, isFinal) },
            onError = { m -> onSessionError(m) },
            clientUserId = "debug_mic_user",
            clientDeviceUuid = "debug-multimodal-lite",
            onRespondingContentExtra = { out -> onResponseOutput(out) },
            multimodalTtsVoiceProvider = { resolveVoiceId() }
        ).also { voiceStreamHandler.listener = it }

        // Simulates the watch's stream start so the assistant opens a 16 kHz mono Opus session.
        voiceStreamHandler.handlePacket(DebugVoiceStreamSyntheticPackets.streamStart16000MonoRawOpus())
        try {
            // If the encoder fails to start, the assistant is detached and the method returns with
            // sessionActive still false.
            val encoder = PcmToOpusMediaCodecEncoder(sampleRate = sampleRate)
            encoder.start()
            opusEncoder = encoder
        } catch (e: Exception) {
            AppLog.e(VoiceStreamDiagnostics.androidLogTag, "opus start", e)
            ToastUtils.showShort("Opus 编码器启动失败: ${e.message}")
            voiceAssistant?.detach()
            voiceAssistant = null
            return
        }

        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            sampleRate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            getBufferSize
        )
        // A recorder that failed to initialize also releases the encoder and detaches the
        // assistant before returning.
        if (audioRecord!!.state != AudioRecord.STATE_INITIALIZED) {
            ToastUtils.showShort("麦克风初始化失败")
            releaseEncoder()
            voiceAssistant?.detach()
            voiceAssistant = null
            return
        }
        audioRecord!!.startRecording()

        // Set after recording starts and before the thread starts, so the loop does not exit on
        // its first check.
        sessionActive.set(true)
        mBinding.tvPartial.text = "…"
        mBinding.btnToggleSession.text = "停止对话"

        // The thread captures the encoder and handler as locals, so it keeps its own references
        // when the fields are later cleared.
        val enc = opusEncoder!!
        val handler = voiceStreamHandler
        micThread = Thread({
            runMicLoop(enc, handler)
        }, "DebugMultimodalMic").also { it.start() }
    }

    /**
     * Callbacks may arrive off the main thread, so every update is posted; a final result clears
     * the partial line and is appended to the log, and a blank partial shows "…".
     */
    private fun onPartialText(text: String, isFinal: Boolean) {
        mainHandler.post {
            if (isFinal) {
                mBinding.tvPartial.text = ""
                appendFinalLog(text)
            } else {
                mBinding.tvPartial.text = text.ifBlank { "…" }
            }
        }
    }

    private fun appendFinalLog(text: String) {
        val line = text.trim()
        if (line.isEmpty()) return
        val cur = mBinding.tvFinalLog.text.toString()
        // The placeholder "—" counts as empty: a log of "—" plus "hello" becomes "hello", and a
        // later "hi" makes it "hello\nhi".
        mBinding.tvFinalLog.text = if (cur == "—" || cur.isBlank()) line else "$cur\n$line"
    }

    /**
     * Any session error shows a toast, writes the message to the status line and tears down the
     * session.
     */
    private fun onSessionError(msg: String) {
        mainHandler.post {
            ToastUtils.showShort(msg)
            mBinding.tvApiStatus.text = "错误：$msg"
            stopSession()
            mBinding.btnToggleSession.text = "开始对话"
        }
    }

    private fun onResponseOutput(output: Map<String, Any?>) {
        // "text" is used when present and non-null, otherwise "spoken"; both keys and text are
        // read on the callback thread before posting.
        val spoken = (output["text"] ?: output["spoken"])?.toString()?.trim().orEmpty()
        val keysStr = output.keys.joinToString(", ")
        mainHandler.post {
            mBinding.tvRespondingHint.text = if (spoken.isNotEmpty()) {
                // Responses longer than 500 characters are cut to 500 with an ellipsis.
                spoken.take(500) + if (spoken.length > 500) "…" else ""
            } else {
                "（无 text/spoken）keys=[$keysStr]"
            }
        }
    }

    /**
     * Without a connected device MAC both tone arguments are null; otherwise the stored status is
     * looked up by MAC, blocking the caller until the IO lookup finishes, and a missing row also
     * yields nulls.
     */
    private fun resolveVoiceId(): String {
        val mac = BluetoothManager.getInstance().currentDeviceMacAddress ?: ""
        if (mac.isEmpty()) {
            return MultimodalTtsVoiceIds.resolveVoiceId(null, null)
        }
        val status = runBlocking(Dispatchers.IO) {
            DeviceStatusRepository.getInstance().getByMac(mac)
        }
        return MultimodalTtsVoiceIds.resolveVoiceId(status?.aiVoiceTone, status?.aiVoiceToneServerCode)
    }

    /**
     * Each read fills up to the whole buffer; a zero or negative count, or a missing recorder,
     * skips encoding for that pass.
     */
    private fun runMicLoop(encoder: PcmToOpusMediaCodecEncoder, handler: AiVoiceStreamHandler) {
        val buffer = ByteArray(getBufferSize)
        while (sessionActive.get()) {
            try {
                val n = audioRecord?.read(buffer, 0, buffer.size) ?: 0
                if (n > 0) {
                    encoder.encode(buffer, n) { flush, opusFrame, eos ->
                        onEncodedFrame(handler, flush, opusFrame, eos)
                    }
                }
            } catch (e: Exception) {
                AppLog.e(VoiceStreamDiagnostics.androidLogTag, "mic loop", e)
                mainHandler.post { showRecordError(e) }
                break
            }
        }
    }

    private fun onEncodedFrame(
        handler: AiVoiceStreamHandler,
        flush: Boolean,
        data: ByteArray,
        eos: Boolean
    ) {
        // Outputs flagged as flush and empty outputs are dropped, so ids stay consecutive across
        // the frames actually sent.
        if (flush || data.isEmpty()) return
        val id = frameCounter.incrementAndGet()
        handler.handlePacket(DebugVoiceStreamSyntheticPackets.streamFrame(id, data))
    }

    private fun showRecordError(e: Exception) {
        ToastUtils.showShort("录音异常: ${e.message}")
    }

    private fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        // Returns true only when the active network has Wi-Fi, cellular or Ethernet transport.
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * The pending refresh is cancelled first so it cannot fire after the screen is gone.
     */
    override fun onDestroy() {
        mainHandler.removeCallbacks(tokenRefreshTask)
        stopAudio(clearUi = false)
        super.onDestroy()
    }

    companion object {
        const val KEY_DEBUG_TTS_GAIN = "debug_tts_pcm_gain"

        /**
         * Corresponds to seekbar progress 18.
         */
        const val DEFAULT_TTS_GAIN = 2.3f

        /**
         * Example: 2.3 gives (2.3 − 0.5) / 0.1 = 18; clamping to 0–35 limits the gain to 0.5–4.0.
         */
        fun gainToProgress(gain: Float): Int = ((gain - 0.5f) / 0.1f).roundToInt().coerceIn(0, 35)
        /**
         * Inverse of gainToProgress: progress 18 gives 0.5 + 1.8 = 2.3.
         */
        fun progressToGain(progress: Int): Float = 0.5f + progress * 0.1f
    }
}
