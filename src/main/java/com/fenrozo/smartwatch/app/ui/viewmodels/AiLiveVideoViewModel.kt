/*
 * Runs a live video session from AI glasses and turns its frames and audio into on-screen images,
 * saved photos and recordings. initManagers must run first: it reads the device config to pick UDP
 * or TCP transport and assigns the lateinit networkManager. It also reuses any sessions held by
 * LiveVideoPreconnectHelper and installs a frame callback that measures fps and throttles
 * rendering. startLiveVideoProcess then takes one of two paths. If a pre-connected image already
 * exists it goes straight to Streaming; otherwise it resolves the device IP, first waiting for an
 * AIGlassesFtpEnableEvent in hotspot mode, and connects video, the port-7100 signal channel and
 * optional audio. Shutter triggers from that channel either save the current frame or toggle a
 * LiveStreamRecorder, depending on LiveMode. A once-per-second ticker publishes LiveStreamStats,
 * and stopLiveVideo, also reached through onCleared, closes every channel and returns the state to
 * Idle.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesFtpEnableEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.live.LiveStreamRecorder
import com.fenrozo.smartwatch.app.live.LiveStreamStats
import com.fenrozo.smartwatch.app.live.LiveVideoImageManager
import com.fenrozo.smartwatch.app.live.LiveVideoNetworkManager
import com.fenrozo.smartwatch.app.live.LiveVideoPreconnectHelper
import com.fenrozo.smartwatch.app.live.TcpClientManager
import com.fenrozo.smartwatch.app.live.TcpLiveAudioManager
import com.fenrozo.smartwatch.app.live.TcpSignalClientManager
import com.fenrozo.smartwatch.app.live.UdpClientManager
import com.fenrozo.smartwatch.app.live.UdpLiveAudioManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Session state lives on the view model, so it outlives configuration changes. Code that can run
 * off the main thread publishes with postValue, while paths that run on Main use value, which
 * LiveData only allows on the main thread.
 */
class AiLiveVideoViewModel : AiGlassesBaseViewModel() {

    companion object {
        private const val TAG = "AiLiveVideoViewModel"
    }

    /**
     * Idle before start and after stopLiveVideo; Connecting while the IP is resolved or a socket
     * opens; Streaming once a channel binds or a pre-connected frame exists; Error carries a
     * disconnect reason or "Timeout".
     */
    sealed class LiveState {
        object Idle : LiveState()
        object Connecting : LiveState()
        object Streaming : LiveState()
        data class Error(val message: String) : LiveState()
    }

    /**
     * Decides what a device shutter trigger does: PHOTO saves the current frame, VIDEO starts or
     * stops recording. It starts as PHOTO and initManagers resets it to PHOTO.
     */
    enum class LiveMode {
        VIDEO,
        PHOTO
    }

    /**
     * Internal rather than private, so other code in the module can set the state directly.
     */
    internal val _liveState = MutableLiveData<LiveState>(LiveState.Idle)
    val liveState: LiveData<LiveState> = _liveState

    private val _liveMode = MutableLiveData<LiveMode>(LiveMode.PHOTO)
    val liveMode: LiveData<LiveMode> = _liveMode

    /**
     * Besides driving the UI, this flag gates audio PCM forwarding into the recorder and blocks
     * setLiveMode while true.
     */
    internal val _isRecording = MutableLiveData<Boolean>(false)
    val isRecording: LiveData<Boolean> = _isRecording

    private val _recordingSeconds = MutableLiveData<Int>(0)
    val recordingSeconds: LiveData<Int> = _recordingSeconds

    /**
     * Latest frame shown on screen; photo capture saves it and startRecording takes the recording
     * size from it.
     */
    internal val _liveBitmap = MutableLiveData<Bitmap>()
    val liveBitmap: LiveData<Bitmap> = _liveBitmap

    /**
     * LiveData keeps its last value, so a newly attached observer receives the most recent message
     * again.
     */
    private val _toastEvent = MutableLiveData<String>()
    val toastEvent: LiveData<String> = _toastEvent

    /**
     * Set to Unit just before a device-triggered photo is saved, separately from the save result
     * toast.
     */
    private val _captureEvent = MutableLiveData<Unit>()
    val captureEvent: LiveData<Unit> = _captureEvent

    private val _liveStats = MutableLiveData<LiveStreamStats>()
    val liveStats: LiveData<LiveStreamStats> = _liveStats

    /**
     * Guards start and stop against running twice. The disconnect listeners also check it, so they
     * report Error only while a session is live.
     */
    private var isLiveStarted = false
    /**
     * True only between a hotspot-mode start and whichever comes first, the FTP-enable event or
     * the 30 s timeout; each side clears it so the other does nothing.
     */
    private var waitingForFtpReady = false
    /**
     * Chooses the wait-for-event start path, is passed to resolveDeviceIp, and makes stopLiveVideo
     * release the active hotspot session.
     */
    private var usesDeviceHotspot = false

    private var udpClientManager: UdpClientManager? = null
    private var tcpSignalClientManager: TcpSignalClientManager? = null
    private var tcpClientManager: TcpClientManager? = null
    private var tcpAudioManager: TcpLiveAudioManager? = null
    private var udpAudioManager: UdpLiveAudioManager? = null
    private var imageManager: LiveVideoImageManager? = null
    /**
     * Non-null only between startRecording and stopRecording; the audio callbacks and the stats
     * read it.
     */
    internal var liveRecorder: LiveStreamRecorder? = null
    private lateinit var networkManager: LiveVideoNetworkManager
    private var hotspotController: GlassesHotspotController? = null
    /**
     * stopRecording cancels this job; stopLiveVideo cancels the other two.
     */
    private var recordTimerJob: kotlinx.coroutines.Job? = null
    /**
     * Holds either the 30 s FTP-event timeout or the IP resolution loop, whichever was started
     * last.
     */
    private var ipFetchTimeoutJob: kotlinx.coroutines.Job? = null
    private var statsTickerJob: kotlinx.coroutines.Job? = null

    /**
     * Frame count inside the current fps window; the render callback resets it each time it
     * computes currentFps.
     */
    private var frameCountForFps = 0
    private var lastFpsCalcTimeMs = 0L
    private var currentFps = 0
    
    /**
     * IP taken from the last FTP-enable event with a non-blank address, passed to resolveDeviceIp
     * as a hint.
     */
    private var deviceReportedIp: String? = null
    /**
     * Read per device MAC in initManagers; it selects UDP or TCP for video, audio and the stats
     * labels.
     */
    private var isUdpTransport = false
    /**
     * Advanced only by unflagged frames, so flagged frames never delay the next ordinary frame.
     */
    private var lastRenderTimeMs = 0L
    internal var hasHandledCurrentCaptureSequence = false
    /**
     * Time of the last accepted shutter trigger; 0 means the first trigger always passes the 800
     * ms check.
     */
    private var lastShutterTriggerTimeMs = 0L

    fun bindHotspotController(controller: GlassesHotspotController?) {
        hotspotController = controller
    }

    fun initManagers(usesHotspot: Boolean) {
        this.usesDeviceHotspot = usesHotspot
        val deviceMac = com.fenrozo.smartwatch.app.utils.MySPUtils.getDeviceMac()
        // Transport, codec, protocol version and audio support are all read from the per-MAC
        // device config.
        isUdpTransport = AiGlassesDeviceConfigRepository.instance.isDeviceLiveUdpTransport(deviceMac)

        val context = Utils.getApp()
        networkManager = LiveVideoNetworkManager(context)
        _liveMode.value = LiveMode.PHOTO

        // Cancels any earlier ticker so repeated calls do not stack several ones posting stats.
        statsTickerJob?.cancel()
        statsTickerJob = viewModelScope.launch {
            while (coroutineContext.isActive) {
                delay(1000L)
                postLiveStats()
            }
        }
        
        // Each of these is null when no pre-connected session was kept.
        val preConTcp = LiveVideoPreconnectHelper.activeTcpClientManager
        val preConUdp = LiveVideoPreconnectHelper.activeUdpClientManager
        val preConImg = LiveVideoPreconnectHelper.activeImageManager
        val preConBitmap = LiveVideoPreconnectHelper.initialBitmap

        // Runs for every frame the image manager decodes. The first frame only opens an fps
        // window. Once at least 1000 ms has passed, fps is frames × 1000 / elapsed: 30 frames over
        // 1200 ms gives 30000 / 1200 = 25. The count includes the frame that closes the window.
        val renderCallback: (Bitmap, Boolean) -> Unit = { bitmap, isDeviceRemote ->
            val now = System.currentTimeMillis()
            frameCountForFps++
            
            if (lastFpsCalcTimeMs == 0L) {
                lastFpsCalcTimeMs = now
            } else if (now - lastFpsCalcTimeMs >= 1000L) {
                val elapsed = now - lastFpsCalcTimeMs
                currentFps = ((frameCountForFps * 1000f) / elapsed).toInt()
                frameCountForFps = 0
                lastFpsCalcTimeMs = now
                postLiveStats()
            }
            
            // Throttle ordinary frames to ~25fps; flagged frames are always delivered
            if (isDeviceRemote || now - lastRenderTimeMs >= 40L) {
                // With 40 ms spacing, frames arriving every 20 ms render at about every second
                // one; flagged frames bypass the check.
                if (!isDeviceRemote) {
                    lastRenderTimeMs = now
                }
                // Frame handling is posted to the Main dispatcher instead of running on the
                // calling thread.
                viewModelScope.launch(Dispatchers.Main) {
                    handleFrameUpdate(bitmap, isDeviceRemote)
                }
            }
        }
        // Codec value 1 selects H.264 decoding; any other value, or no config, leaves decodeAsH264
        // false.
        val decodeAsH264 = AiGlassesDeviceConfigRepository.instance.getDeviceLiveCodec(deviceMac) == 1
        // A missing protocol version is treated as 0.
        val liveProtoVer = AiGlassesDeviceConfigRepository.instance.getDeviceLiveProtoVer(deviceMac) ?: 0

        // There are four branches, transport × reuse. Reuse needs both the pre-connected client
        // and its image manager. Otherwise a fresh image manager and client are built here but not
        // connected; connect happens in startIpResolutionAndConnect.
        if (isUdpTransport) {
            if (preConUdp != null && preConImg != null) {
                AppLog.i(TAG, "Reusing pre-connected UDP Session and ImageManager (isH264=$decodeAsH264, liveProtoVer=$liveProtoVer)")
                imageManager = preConImg
                udpClientManager = preConUdp
                
                // The reused image manager gets this view model's codec settings and frame
                // callback, replacing whatever it had.
                preConImg.decodeAsH264 = decodeAsH264
                preConImg.liveProtoVer = liveProtoVer
                
                preConImg.setOnFrameDecodedListener(renderCallback)
                // Listeners are replaced so the reused session reports to this instance.
                udpClientManager?.setListeners(
                    onConnected = {
                        AppLog.i(TAG, "UDP Live Stream Bound (Reused)")
                        _liveState.postValue(LiveState.Streaming)
                    },
                    onDisconnected = { reason ->
                        AppLog.w(TAG, "UDP Live Stream Disconnected: $reason")
                        if (isLiveStarted) {
                            // Only a live session turns a disconnect into Error. stopLiveVideo
                            // clears isLiveStarted before disconnecting, so its own teardown ends
                            // in Idle.
                            _liveState.postValue(LiveState.Error(reason ?: "Disconnected"))
                        }
                    }
                )
            } else {
                val manager = LiveVideoImageManager(renderCallback)
                manager.decodeAsH264 = decodeAsH264
                manager.liveProtoVer = liveProtoVer
                imageManager = manager
                
                // The client is built around the image manager created just above.
                val client = UdpClientManager(manager)
                client.setListeners(
                    onConnected = {
                        AppLog.i(TAG, "UDP Live Stream Bound")
                        _liveState.postValue(LiveState.Streaming)
                    },
                    onDisconnected = { reason ->
                        AppLog.w(TAG, "UDP Live Stream Disconnected: $reason")
                        if (isLiveStarted) {
                            _liveState.postValue(LiveState.Error(reason ?: "Disconnected"))
                        }
                    }
                )
                udpClientManager = client
            }
        } else {
            if (preConTcp != null && preConImg != null) {
                AppLog.i(TAG, "Reusing pre-connected TCP Session and ImageManager (isH264=$decodeAsH264, liveProtoVer=$liveProtoVer)")
                imageManager = preConImg
                tcpClientManager = preConTcp
                
                preConImg.decodeAsH264 = decodeAsH264
                preConImg.liveProtoVer = liveProtoVer
                
                preConImg.setOnFrameDecodedListener(renderCallback)
                tcpClientManager?.setListeners(
                    onConnected = {
                        AppLog.i(TAG, "TCP Live Stream Connected (Reused)")
                        _liveState.postValue(LiveState.Streaming)
                    },
                    onDisconnected = { reason ->
                        AppLog.w(TAG, "TCP Live Stream Disconnected: $reason")
                        if (isLiveStarted) {
                            _liveState.postValue(LiveState.Error(reason ?: "Disconnected"))
                        }
                    }
                )
            } else {
                val manager = LiveVideoImageManager(renderCallback)
                manager.decodeAsH264 = decodeAsH264
                manager.liveProtoVer = liveProtoVer
                imageManager = manager
                
                val client = TcpClientManager(manager)
                client.setListeners(
                    onConnected = {
                        AppLog.i(TAG, "TCP Live Stream Connected")
                        _liveState.postValue(LiveState.Streaming)
                    },
                    onDisconnected = { reason ->
                        AppLog.w(TAG, "TCP Live Stream Disconnected: $reason")
                        if (isLiveStarted) {
                            _liveState.postValue(LiveState.Error(reason ?: "Disconnected"))
                        }
                    }
                )
                tcpClientManager = client
            }
        }

        // While the signal channel is connected the UDP client's heartbeat is switched off; losing
        // the channel switches it back on.
        val preConSignal = LiveVideoPreconnectHelper.activeTcpSignalClientManager
        if (preConSignal != null) {
            AppLog.i(TAG, "Reusing pre-connected TCP 7100 Signal Client Manager")
            tcpSignalClientManager = preConSignal
            tcpSignalClientManager?.setListeners(
                onConnected = {
                    AppLog.i(TAG, "TCP 7100 Signal Channel Active (Reused)")
                    udpClientManager?.setHeartbeatEnabled(false)
                },
                onDisconnected = { reason ->
                    AppLog.w(TAG, "TCP 7100 Signal Channel Disconnected: $reason")
                    udpClientManager?.setHeartbeatEnabled(true)
                },
                onShutterTriggered = {
                    onShutterTriggeredFromSignal()
                }
            )
        }

        // Debug switch for audio-only live mode; it suppresses the pre-connected frame here and
        // the video connect later.
        val debugAudioOnly = com.fenrozo.smartwatch.app.manager.DebugManager
            .isDebugFeatureEnabled(com.fenrozo.smartwatch.app.manager.DebugManager.DebugFeature.LIVE_AUDIO_ONLY_MODE)

        // Shows the pre-connected frame immediately and reports Streaming before
        // startLiveVideoProcess runs.
        if (!debugAudioOnly && preConBitmap != null) {
            _liveBitmap.value = preConBitmap
            _liveState.value = LiveState.Streaming
        }
    }

    fun startLiveVideoProcess() {
        // Repeat calls return at once until stopLiveVideo clears the flag.
        if (isLiveStarted) return
        isLiveStarted = true

        val debugAudioOnly = com.fenrozo.smartwatch.app.manager.DebugManager
            .isDebugFeatureEnabled(com.fenrozo.smartwatch.app.manager.DebugManager.DebugFeature.LIVE_AUDIO_ONLY_MODE)
        // Video clients are disconnected but kept, so the audio and signal steps below still run.
        if (debugAudioOnly) {
            AppLog.i(TAG, "[DEBUG] Live audio-only mode enabled: disconnecting video channel, audio only!")
            udpClientManager?.disconnect()
            tcpClientManager?.disconnect()
        }

        // Fast path ONLY if NOT in audio-only mode!
        if (!debugAudioOnly && LiveVideoPreconnectHelper.initialBitmap != null) {
            // initialBitmap is the sign that a stream is already delivering frames. This path
            // skips the media capture command and IP resolution, and connects signal and audio
            // only when a non-blank lastResolvedIp exists.
            AppLog.i(TAG, "Live video stream already active with pre-connected session (isUdp=$isUdpTransport)!")
            _liveState.value = LiveState.Streaming
            
            val mac = com.fenrozo.smartwatch.app.utils.MySPUtils.getDeviceMac()
            val preConnectedIp = LiveVideoPreconnectHelper.lastResolvedIp
            
            if (!preConnectedIp.isNullOrBlank()) {
                connectTcpSignalIfNeeded(preConnectedIp, mac)
            }
            
            val hasAudio = AiGlassesDeviceConfigRepository.instance.isDeviceLiveAudioSupported(mac)
            if (hasAudio && !preConnectedIp.isNullOrBlank()) {
                AppLog.i(TAG, "Preconnected session: Device supports live audio, connecting audio ($preConnectedIp)...")
                startAudioStream(preConnectedIp)
            }
            return
        }

        _liveState.value = LiveState.Connecting

        // A failure here is only logged; connecting continues regardless.
        aiGlassesService.setMediaCaptureAction(0x07.toByte()) { success, msg ->
            if (!success) {
                AppLog.e(TAG, "setMediaCaptureAction 0x07 failed: $msg")
            }
        }

        if (usesDeviceHotspot) {
            AppLog.i(TAG, "Hotspot mode (isUdp=$isUdpTransport): waiting for AIGlassesFtpEnableEvent before connect...")
            waitingForFtpReady = true
            // If no FTP-enable event arrives within 30 s, the flag is cleared and Error("Timeout")
            // is posted.
            ipFetchTimeoutJob = viewModelScope.launch {
                delay(30000L)
                if (waitingForFtpReady) {
                    waitingForFtpReady = false
                    AppLog.e(TAG, "Timeout waiting for AIGlassesFtpEnableEvent")
                    _liveState.postValue(LiveState.Error("Timeout"))
                }
            }
        } else {
            startIpResolutionAndConnect()
        }
    }

    /**
     * Only logs; a live session ends through socket disconnects or stopLiveVideo, not through this
     * device connection change.
     */
    override fun onDeviceConnectionChanged(isConnected: Boolean) {
        super.onDeviceConnectionChanged(isConnected)
        AppLog.i(TAG, "onDeviceConnectionChanged: isConnected=$isConnected, isLiveStarted=$isLiveStarted (ignored for live exit, only network socket disconnection triggers exit)")
    }

    /**
     * A non-blank IP is stored even when not waiting, so a later resolution uses it; a blank one
     * keeps the previous value.
     */
    override fun onMessageEvent(event: BaseEvent?) {
        super.onMessageEvent(event)
        if (event is AIGlassesFtpEnableEvent) {
            AppLog.d(TAG, "onMessageEvent AIGlassesFtpEnableEvent ip=${event.ftpIpAddress}")
            if (!event.ftpIpAddress.isNullOrBlank()) {
                deviceReportedIp = event.ftpIpAddress
            }
            if (waitingForFtpReady) {
                waitingForFtpReady = false
                ipFetchTimeoutJob?.cancel()
                AppLog.i(TAG, "FtpEnable received (ip=${event.ftpIpAddress}), now starting IP resolution + connect")
                startIpResolutionAndConnect()
            }
        }
    }

    /**
     * Polls resolveDeviceIp once per second for up to 30 s. Example: five null results and then a
     * hit give a connect after roughly 5 s. Elapsed time is checked before each try, so the last
     * attempt can begin just under 30 s.
     */
    private fun startIpResolutionAndConnect() {
        ipFetchTimeoutJob = viewModelScope.launch {
            var resolvedIp: String? = null
            val startTime = System.currentTimeMillis()
            val timeoutMs = 30_000L

            while (System.currentTimeMillis() - startTime < timeoutMs) {
                resolvedIp = networkManager.resolveDeviceIp(deviceReportedIp, usesDeviceHotspot)
                if (resolvedIp != null) {
                    break
                }
                delay(1000L)
            }

            // Video connects unless audio-only mode is on; the signal channel and audio below
            // connect in both modes.
            if (resolvedIp != null) {
                val debugAudioOnly = com.fenrozo.smartwatch.app.manager.DebugManager
                    .isDebugFeatureEnabled(com.fenrozo.smartwatch.app.manager.DebugManager.DebugFeature.LIVE_AUDIO_ONLY_MODE)
                
                if (!debugAudioOnly) {
                    if (isUdpTransport) {
                        val phoneLocalIp = networkManager.getLocalIpAddress()
                        // Ports come from LiveStreamMockDebugHelper's effective values, which are
                        // used here, for audio and in the stats.
                        val targetPort = com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper.effectiveUdpVideoPort
                        AppLog.i(TAG, "Resolved target IP: $resolvedIp, connecting UDP $targetPort (localPhoneIp=$phoneLocalIp)...")
                        udpClientManager?.connect(resolvedIp, phoneLocalIp, targetPort)
                    } else {
                        val targetTcpPort = com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper.effectiveTcpVideoPort
                        AppLog.i(TAG, "Resolved target IP: $resolvedIp, connecting TCP $targetTcpPort...")
                        tcpClientManager?.connect(resolvedIp, targetTcpPort)
                    }
                } else {
                    AppLog.i(TAG, "[DEBUG] Audio-only mode: skip video channel connect, target IP: $resolvedIp")
                }
                
                val mac = com.fenrozo.smartwatch.app.utils.MySPUtils.getDeviceMac()
                connectTcpSignalIfNeeded(resolvedIp, mac)
                
                val hasAudio = AiGlassesDeviceConfigRepository.instance.isDeviceLiveAudioSupported(mac)
                if (hasAudio) {
                    AppLog.i(TAG, "Device supports live audio, connecting audio...")
                    startAudioStream(resolvedIp)
                    
                    // Audio-only mode has no video onConnected to report Streaming, so it is
                    // posted here. Without audio support that mode stays in Connecting.
                    if (debugAudioOnly) {
                        _liveState.postValue(LiveState.Streaming)
                    }
                } else {
                    AppLog.i(TAG, "Device does not support live audio (mute), skipping audio connect.")
                }
            } else {
                // Reached when all polls inside the 30 s window returned null.
                AppLog.e(TAG, "Failed to resolve valid device IP within 30s timeout")
                _liveState.postValue(LiveState.Error("Timeout"))
            }
        }
    }

    /**
     * Skips when already connected. Otherwise it reuses or creates the signal manager on the IO
     * dispatcher, re-installs listeners and connects to port 7100.
     */
    private fun connectTcpSignalIfNeeded(deviceIp: String, mac: String) {
        if (tcpSignalClientManager?.isConnected == true) {
            AppLog.i(TAG, "TCP 7100 Signal Client is already connected, skip")
            return
        }
        
        viewModelScope.launch(Dispatchers.IO) {
            // A stop between the call and this coroutine running leaves the channel unconnected.
            if (!isLiveStarted) return@launch
            val manager = tcpSignalClientManager ?: TcpSignalClientManager()
            tcpSignalClientManager = manager
            manager.setListeners(
                onConnected = {
                    AppLog.i(TAG, "TCP 7100 Signal Channel Active")
                    udpClientManager?.setHeartbeatEnabled(false)
                },
                onDisconnected = { reason ->
                    AppLog.w(TAG, "TCP 7100 Signal Channel Disconnected: $reason")
                    udpClientManager?.setHeartbeatEnabled(true)
                },
                onShutterTriggered = {
                    onShutterTriggeredFromSignal()
                }
            )
            manager.connect(deviceIp, 7100)
        }
    }

    /**
     * Moved to Main because handleDeviceCaptureTrigger and the recording methods set LiveData
     * values directly.
     */
    fun onShutterTriggeredFromSignal() {
        viewModelScope.launch(Dispatchers.Main) {
            val currentBitmap = _liveBitmap.value
            handleDeviceCaptureTrigger(currentBitmap, "TCP_7100_SIGNAL")
        }
    }

    /**
     * Debounces triggers to one per 800 ms, measured from the last accepted one. Triggers at 1000
     * and 1500 ms: the second is ignored. A third at 1900 ms passes, since 900 ≥ 800. Ignored
     * triggers do not move the window.
     */
    internal fun handleDeviceCaptureTrigger(currentBitmap: Bitmap?, source: String = "UNKNOWN") {
        val now = System.currentTimeMillis()
        if (now - lastShutterTriggerTimeMs < 800L) {
            AppLog.d(TAG, "Ignoring duplicate shutter trigger from $source within 800ms window (delta=${now - lastShutterTriggerTimeMs}ms)")
            return
        }
        lastShutterTriggerTimeMs = now

        // A null mode is treated as PHOTO.
        val currentMode = _liveMode.value ?: LiveMode.PHOTO
        if (currentMode == LiveMode.PHOTO) {
            // Falls back to the current frame when the caller passes null.
            val bitmap = currentBitmap ?: _liveBitmap.value
            AppLog.i(TAG, "Device shutter triggered from $source in PHOTO mode -> Taking photo (hasBitmap=${bitmap != null})")
            if (bitmap != null) {
                // The capture event fires before the asynchronous save, so it does not mean the
                // save succeeded.
                _captureEvent.value = Unit
                saveBitmapToGallery(bitmap)
            } else {
                AppLog.w(TAG, "Shutter triggered but no valid bitmap available to save")
            }
        } else {
            val isCurrentlyRecording = _isRecording.value == true
            AppLog.i(TAG, "Device shutter triggered from $source in VIDEO mode -> current isRecording=$isCurrentlyRecording")
            if (isCurrentlyRecording) {
                stopRecording()
            } else {
                startRecording()
            }
        }
    }

    /**
     * Writes two copies on the IO dispatcher. The app-specific images folder comes first, and a
     * failure there is only logged. The public gallery comes second: through MediaStore on Android
     * Q and later, or as a DCIM file plus a scanner broadcast before that. The toast reports only
     * the gallery write, so a saved local copy can still end in the failure toast.
     */
    private fun saveBitmapToGallery(bitmap: Bitmap) {
        viewModelScope.launch(Dispatchers.IO) {
            val context = Utils.getApp()
            try {
                // The millisecond timestamp names both copies identically.
                val filename = "IMG_AI_" + System.currentTimeMillis() + ".jpg"
                
                // 1. 优先存入 App 专属本地外存/内存 (images 文件夹)
                try {
                    // Uses external app files when storage is mounted, and internal filesDir if
                    // that directory is null.
                    val baseDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                        context.getExternalFilesDir(null)?.absolutePath ?: context.filesDir.absolutePath
                    } else {
                        context.filesDir.absolutePath
                    }
                    val imagesDir = File(baseDir, "images")
                    if (!imagesDir.exists()) {
                        imagesDir.mkdirs()
                    }
                    val localFile = File(imagesDir, filename)
                    java.io.FileOutputStream(localFile).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.flush()
                    }
                    AppLog.i(TAG, "Saved live photo to app local images folder: " + localFile.absolutePath)
                } catch (e: Exception) {
                    AppLog.w(TAG, "Failed to save live photo to local images folder: " + e.message)
                }

                // 2. 尝试存入系统全局相册 (MediaStore)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val contentValues = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
                    }
                    // A null URI or stream becomes an IOException, so the outer catch posts the
                    // failure toast.
                    val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                        ?: throw java.io.IOException("MediaStore insert returned null")
                    context.contentResolver.openOutputStream(uri)?.use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    } ?: throw java.io.IOException("Unable to open output stream for $uri")
                } else {
                    val dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    val file = File(dcimDir, filename)
                    java.io.FileOutputStream(file).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.flush()
                    }
                    // Without this broadcast the pre-Q gallery would not index the new DCIM file.
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(file)))
                }

                val msg = context.getString(com.fenrozo.smartwatch.app.R.string.live_video_saved_to_gallery)
                // postValue because this runs on the IO dispatcher.
                _toastEvent.postValue(msg)
            } catch (e: Exception) {
                AppLog.e(TAG, "saveBitmapToGallery error: ${e.message}", e)
                val msg = context.getString(com.fenrozo.smartwatch.app.R.string.live_video_save_failed)
                _toastEvent.postValue(msg)
            }
        }
    }

    /**
     * A null bitmap is silently ignored; unlike device triggers there is no debounce and no
     * capture event.
     */
    fun saveCurrentFrame(bitmap: Bitmap?) {
        bitmap?.let {
            saveBitmapToGallery(it)
        }
    }

    /**
     * The mode cannot change while recording, so the VIDEO-mode shutter can still stop the running
     * recording.
     */
    fun setLiveMode(mode: LiveMode) {
        if (_isRecording.value == true) {
            _toastEvent.value = Utils.getApp().getString(com.fenrozo.smartwatch.app.R.string.live_video_please_stop_recording_first)
            return
        }
        _liveMode.value = mode
    }

    fun startRecording() {
        if (_isRecording.value == true) return

        val context = Utils.getApp()
        val mac = com.fenrozo.smartwatch.app.utils.MySPUtils.getDeviceMac()
        val hasAudio = AiGlassesDeviceConfigRepository.instance.isDeviceLiveAudioSupported(mac)
        
        // Audio is recorded only when the config supports it and the audio manager is connected
        // and has parsed at least one frame. Supported but zero frames yields a video-only
        // recorder.
        val isAudioReceiving = if (isUdpTransport) {
            udpAudioManager?.let { it.isConnected && it.totalFramesParsed > 0L } ?: false
        } else {
            tcpAudioManager?.let { it.isConnected && it.totalFramesParsed > 0L } ?: false
        }
        val actualHasAudio = hasAudio && isAudioReceiving

        // Size comes from the current frame if positive, else the stored preference if positive,
        // else 1280×720.
        val resolution = _liveBitmap.value?.let { bmp ->
            if (bmp.width > 0 && bmp.height > 0) {
                Pair(bmp.width, bmp.height)
            } else null
        } ?: CurrentDevicePreferenceHelper.getResolution().let { pair ->
            if (pair.first > 0 && pair.second > 0) {
                pair
            } else {
                Pair(1280, 720)
            }
        }
        val (width, height) = resolution

        AppLog.i(TAG, "Starting live recording with resolution: ${width}x${height}, audioSupported=$hasAudio, audioReceiving=$isAudioReceiving, recordHasAudio=$actualHasAudio")

        // The recorder starts before the flag turns true, and audio callbacks only forward PCM
        // while it is true.
        val recorder = LiveStreamRecorder(context, width, height, hasAudio = actualHasAudio)
        recorder.start()
        liveRecorder = recorder

        _isRecording.value = true
        _recordingSeconds.value = 0

        recordTimerJob?.cancel()
        // The first increment comes after one second, then one each second. Each tick reads the
        // value and posts value + 1; the count is reset to 0 in the stop callback.
        recordTimerJob = viewModelScope.launch {
            delay(1000L)
            while (true) {
                val current = _recordingSeconds.value ?: 0
                _recordingSeconds.postValue(current + 1)
                delay(1000L)
            }
        }

        AppLog.i(TAG, "Recording started")
    }

    /**
     * The flag clears first, so audio callbacks stop feeding at once. liveRecorder is nulled
     * immediately while the recorder finishes asynchronously; its result is shown from the Main
     * dispatcher.
     */
    fun stopRecording() {
        if (_isRecording.value != true) return
        _isRecording.value = false
        recordTimerJob?.cancel()
        recordTimerJob = null

        val context = Utils.getApp()

        val currentLiveRecorder = liveRecorder
        currentLiveRecorder?.stop { success, saveResultMsg ->
            viewModelScope.launch(Dispatchers.Main) {
                _recordingSeconds.value = 0
                if (success) {
                    AppLog.i(TAG, "Recording saved successfully: $saveResultMsg")
                    _toastEvent.value = context.getString(com.fenrozo.smartwatch.app.R.string.live_video_recording_saved)
                } else {
                    AppLog.e(TAG, "Recording save failed: $saveResultMsg")
                    _toastEvent.value = "${context.getString(com.fenrozo.smartwatch.app.R.string.live_video_recording_failed)}: $saveResultMsg"
                }
            }
        }
        liveRecorder = null
    }

    /**
     * Recording support is a per-MAC device config flag.
     */
    fun isLiveRecordingSupported(): Boolean {
        val mac = com.fenrozo.smartwatch.app.utils.MySPUtils.getDeviceMac()
        return AiGlassesDeviceConfigRepository.instance.isDeviceLiveRecordingSupported(mac)
    }

    /**
     * Does nothing unless a session was started. Flags clear before any disconnect, so listener
     * callbacks post no Error. Recording stops before the sockets close. Each client is
     * disconnected and nulled, hotspot release errors are only logged, and the state ends at Idle.
     */
    fun stopLiveVideo() {
        if (!isLiveStarted) return
        isLiveStarted = false
        waitingForFtpReady = false
        hasHandledCurrentCaptureSequence = false
        statsTickerJob?.cancel()
        statsTickerJob = null
        ipFetchTimeoutJob?.cancel()
        ipFetchTimeoutJob = null

        if (_isRecording.value == true) {
            stopRecording()
        }

        LiveVideoPreconnectHelper.releasePreconnectSession()
        tcpClientManager?.disconnect()
        tcpClientManager = null
        tcpSignalClientManager?.disconnect()
        tcpSignalClientManager = null
        udpClientManager?.disconnect()
        udpClientManager = null
        tcpAudioManager?.disconnect()
        tcpAudioManager = null
        udpAudioManager?.disconnect()
        udpAudioManager = null

        if (usesDeviceHotspot) {
            try {
                com.fenrozo.smartwatch.app.utils.wifi.ActiveHotspotSession.release()
            } catch (e: Exception) {
                AppLog.e(TAG, "failed to release hotspot controller: ${e.message}", e)
            }
        }

        aiGlassesService.stopMediaCapture()
        com.fenrozo.smartwatch.app.global.GlobalStateManager.getInstance().clearMediaCaptureStatus()

        _liveState.value = LiveState.Idle
    }

    /**
     * Leaving the screen ends a running session; if none was started this is a no-op.
     */
    override fun onCleared() {
        super.onCleared()
        stopLiveVideo()
    }

    /**
     * Each audio manager is created once and reused by later calls. Its PCM callback feeds the
     * recorder only while recording. UDP also passes the phone's local IP. Any exception is logged
     * and the session continues without audio.
     */
    private fun startAudioStream(ip: String) {
        try {
            if (isUdpTransport) {
                if (udpAudioManager == null) {
                    udpAudioManager = com.fenrozo.smartwatch.app.live.UdpLiveAudioManager { pcm, size ->
                        if (_isRecording.value == true) {
                            liveRecorder?.feedAudioPcm(pcm, size)
                        }
                    }
                }
                val targetPort = com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper.effectiveUdpAudioPort
                val phoneLocalIp = networkManager.getLocalIpAddress()
                udpAudioManager?.connect(ip, targetPort, phoneLocalIp)
                AppLog.i(TAG, "Started UDP audio stream connection to $ip:$targetPort (localPhoneIp=$phoneLocalIp)")
            } else {
                if (tcpAudioManager == null) {
                    tcpAudioManager = TcpLiveAudioManager { pcm, size ->
                        if (_isRecording.value == true) {
                            liveRecorder?.feedAudioPcm(pcm, size)
                        }
                    }
                }
                val targetTcpPort = com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper.effectiveTcpAudioPort
                tcpAudioManager?.connect(ip, targetTcpPort)
                AppLog.i(TAG, "Started TCP audio stream connection to $ip:$targetTcpPort")
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "startAudioStream error: ${e.message}", e)
        }
    }

    /**
     * Called by the ticker each second and by the render callback whenever an fps window closes.
     */
    private fun postLiveStats() {
        val mac = com.fenrozo.smartwatch.app.utils.MySPUtils.getDeviceMac()
        val hasAudio = AiGlassesDeviceConfigRepository.instance.isDeviceLiveAudioSupported(mac)
        
        val isUdp = isUdpTransport
        val audioUdpPort = com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper.effectiveUdpAudioPort
        val videoUdpPort = com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper.effectiveUdpVideoPort
        val audioTcpPort = com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper.effectiveTcpAudioPort
        val videoTcpPort = com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper.effectiveTcpVideoPort
        
        val audioConnected: Boolean
        val audioProtocolStr: String
        val audioPps: Int
        val audioKbps: Float
        val audioPeakAmp: Int
        val audioTotal: Long

        // Audio figures come from the manager matching the current transport; with none, they are
        // zeros under the transport's port label.
        if (isUdp && udpAudioManager != null) {
            val manager = udpAudioManager!!
            audioConnected = manager.isConnected
            audioProtocolStr = "UDP:$audioUdpPort"
            audioPps = manager.currentPps
            audioKbps = manager.currentKbps
            audioPeakAmp = manager.latestPeakAmp
            audioTotal = manager.totalFramesParsed
        } else if (!isUdp && tcpAudioManager != null) {
            val manager = tcpAudioManager!!
            audioConnected = manager.isConnected
            audioProtocolStr = "TCP:$audioTcpPort"
            audioPps = manager.currentPps
            audioKbps = manager.currentKbps
            audioPeakAmp = manager.latestPeakAmp
            audioTotal = manager.totalFramesParsed
        } else {
            audioConnected = false
            audioProtocolStr = if (isUdp) "UDP:$audioUdpPort" else "TCP:$audioTcpPort"
            audioPps = 0
            audioKbps = 0f
            audioPeakAmp = 0
            audioTotal = 0L
        }

        // Uses the image manager's codec flag, or the config's codec value when no manager exists.
        val isH264 = imageManager?.decodeAsH264
            ?: (AiGlassesDeviceConfigRepository.instance.getDeviceLiveCodec(mac) == 1)
        val codecNameStr = if (isH264) "H.264 (硬解)" else "JPEG (软解)"

        val videoProtocolStr = if (isUdp) "UDP:$videoUdpPort" else "TCP:$videoTcpPort"
        
        // Three states: connected with keep-alive and trigger counts, a manager present but not
        // connected, or no signal manager at all.
        val signalStatusStr = if (tcpSignalClientManager?.isConnected == true) {
            "TCP:7100 (Connected) | KeepAlive: ${tcpSignalClientManager?.keepAliveSentCount} | Triggers: ${tcpSignalClientManager?.triggerCount}"
        } else if (tcpSignalClientManager != null) {
            "TCP:7100 (Reconnecting...) | Fallback: UDP Heartbeat"
        } else {
            "UDP Fallback (No TCP Signal)"
        }

        _liveStats.postValue(
            LiveStreamStats(
                videoCodec = codecNameStr,
                videoTransport = videoProtocolStr,
                fps = currentFps,
                decodeCostMs = imageManager?.latestDecodeCostMs ?: 0L,
                frameSizeKb = imageManager?.latestFrameSizeKb ?: 0f,
                droppedFrames = imageManager?.droppedFrameCount ?: 0,
                audioSupported = hasAudio,
                audioConnected = audioConnected,
                audioProtocol = audioProtocolStr,
                audioPps = audioPps,
                audioKbps = audioKbps,
                audioPeakAmp = audioPeakAmp,
                audioTotalFrames = audioTotal,
                isRecording = _isRecording.value == true,
                recordedAudioFrames = liveRecorder?.totalAudioFramesReceived ?: 0L,
                signalChannelInfo = signalStatusStr
            )
        )
    }
}
