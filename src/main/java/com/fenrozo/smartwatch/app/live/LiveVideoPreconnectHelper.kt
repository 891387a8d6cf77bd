/*
 * Starts a live-video session with the glasses ahead of time and keeps the first decoded frame and
 * the open transport clients so a later screen can take them over. startPreconnect clears any
 * earlier session and picks UDP or TCP from the stored device config. It builds an image manager
 * whose frame callback ends the session, starts a 20 s timeout, asks the glasses for live-video
 * capture and, except for UDP over hotspot, polls for the device IP. Once an IP is known, the
 * video client connects and a TCP signal channel is tried; while that channel is up the UDP
 * heartbeat is off. At most one of the success or error callbacks fires, guarded by the shared
 * active flag, and in hotspot mode AIGlassesFtpEnableEvent supplies the target address.
 */
package com.fenrozo.smartwatch.app.live

import android.app.Application
import android.graphics.Bitmap
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesFtpEnableEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.utils.EventBusUtils
import com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object LiveVideoPreconnectHelper {
    private const val TAG = "LiveVideoPreconnectHelper"
    /**
     * First decoded frame, set once per session in onFrameDecoded; completeSession leaves it in
     * place, and only releasePreconnectSession clears it.
     */
    var initialBitmap: Bitmap? = null
        private set

    /**
     * The public active* fields mirror the private managers and are assigned and nulled together
     * with them, so after success a caller can reuse the open clients.
     */
    var activeTcpClientManager: TcpClientManager? = null
        private set

    var activeUdpClientManager: UdpClientManager? = null
        private set

    var activeTcpSignalClientManager: TcpSignalClientManager? = null
        private set

    var activeImageManager: LiveVideoImageManager? = null
        private set

    /**
     * Set to HOTSPOT_DEFAULT_IP when a UDP session starts, then to a resolved or event-supplied
     * address; releasePreconnectSession does not clear it.
     */
    var lastResolvedIp: String? = null
        private set

    private var preconnectJob: Job? = null
    private var ipResolutionJob: Job? = null
    private var networkManager: LiveVideoNetworkManager? = null
    private var imageManager: LiveVideoImageManager? = null
    private var tcpClientManager: TcpClientManager? = null
    private var udpClientManager: UdpClientManager? = null
    private var tcpSignalClientManager: TcpSignalClientManager? = null
    private var ftpIpAddress: String? = null
    private var usesHotspot: Boolean = false
    private var isUdpTransport: Boolean = false
    /**
     * True from startPreconnect until fail, complete or release; every listener checks it, so
     * callbacks arriving after the session ended do nothing.
     */
    private var active: Boolean = false
    private var firstFrameDecoded: Boolean = false
    private var onSuccessCallback: (() -> Unit)? = null
    private var onErrorCallback: ((String) -> Unit)? = null
    /**
     * Main-dispatcher scope that is never cancelled; work needing IO hops to Dispatchers.IO and
     * returns to Main before touching session state.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Decides on an IO thread whether the device offers the TCP signal channel, then connects it
     * or keeps the UDP heartbeat on.
     */
    private fun connectSignalChannel(deviceIp: String) {
        scope.launch(Dispatchers.IO) {
            val currentMac = MySPUtils.getDeviceMac()
            val repo = AiGlassesDeviceConfigRepository.instance
            val liveCapIsSet = repo.getDeviceGeneralParamsSupported(currentMac)
            val declaredInLiveCap = repo.isDeviceLiveTcpSignalSupported(currentMac)
            
            // Three cases: declared support means connect; a config with the bit clear means skip;
            // no config at all means a 500 ms port probe decides.
            val shouldConnect = if (declaredInLiveCap) {
                AppLog.i(TAG, "TCP 7100 signal declared in LiveCap bit2, proceed to connect.")
                true
            } else if (liveCapIsSet) {
                AppLog.i(TAG, "TCP 7100 signal explicitly not supported by LiveCap (bit2=0), skipping connection and maintaining UDP heartbeat.")
                false
            } else {
                AppLog.i(TAG, "TCP 7100 signal not declared in LiveCap, performing 500ms quick probe...")
                val probeResult = TcpSignalClientManager.probePort(deviceIp, timeoutMs = 500)
                AppLog.i(TAG, "TCP 7100 probe result: $probeResult")
                probeResult
            }
            
            withContext(Dispatchers.Main) {
                // The session may have ended during the lookup or probe, so active is checked
                // again on the main thread before opening a socket.
                if (shouldConnect && active) {
                    AppLog.i(TAG, "Starting TCP 7100 signal client connection to $deviceIp...")
                    val signalClient = TcpSignalClientManager()
                    signalClient.setListeners(
                        onConnected = { onSignalConnected() },
                        onDisconnected = { error -> onSignalDisconnected(error) }
                    )
                    // Both IP resolution and FtpEnable events can call this more than once, so any
                    // earlier signal client is closed before it is replaced.
                    tcpSignalClientManager?.disconnect()
                    tcpSignalClientManager = signalClient
                    activeTcpSignalClientManager = signalClient
                    signalClient.connect(deviceIp)
                } else {
                    AppLog.i(TAG, "Fallback to legacy mode: TCP 7100 signal not used, keeping UDP heartbeat enabled.")
                    udpClientManager?.setHeartbeatEnabled(true)
                }
            }
        }
    }

    private fun onSignalConnected() {
        AppLog.i(TAG, "TCP 7100 signal channel connected! Disabling UDP text heartbeat.")
        udpClientManager?.setHeartbeatEnabled(false)
    }

    private fun onSignalDisconnected(error: String?) {
        AppLog.w(TAG, "TCP 7100 signal channel disconnected: $error")
        udpClientManager?.setHeartbeatEnabled(true)
    }

    /**
     * Ends the session with an error and closes every client; the callback is read and the fields
     * cleared before invoking it, so a new startPreconnect made from inside the callback keeps its
     * own callbacks.
     */
    private fun failSession(error: String) {
        if (active) {
            active = false
            preconnectJob?.cancel()
            preconnectJob = null
            EventBusUtils.unregister(this)
            releasePreconnectSession()
            val cb = onErrorCallback
            onSuccessCallback = null
            onErrorCallback = null
            cb?.invoke(error)
        }
    }

    /**
     * Ends the session successfully but, unlike failSession, leaves the clients, image manager and
     * bitmap open for the caller to take over.
     */
    private fun completeSession() {
        if (active) {
            active = false
            preconnectJob?.cancel()
            preconnectJob = null
            EventBusUtils.unregister(this)
            val cb = onSuccessCallback
            onSuccessCallback = null
            onErrorCallback = null
            cb?.invoke()
        }
    }

    /**
     * Asks the glasses to start LIVE_VIDEO capture; if no protocol service exists, this only logs,
     * and the session then ends through the timeout.
     */
    private fun registerMediaCaptureCallback() {
        val protocolService = BluetoothManager.instance.getProtocolService()
        if (protocolService != null) {
            protocolService.setMediaCaptureAction(AiGlassesMediaCaptureAction.LIVE_VIDEO.code) { success, msg ->
                onMediaCaptureResult(success, msg)
            }
            return
        }
        AppLog.e(TAG, "ProtocolService is null during preconnect")
    }

    private fun onMediaCaptureResult(success: Boolean, msg: String?) {
        // A failed capture request is only logged; it does not fail the session.
        if (!success) {
            AppLog.e(TAG, "setMediaCaptureAction 0x07 failed: $msg")
        }
    }

    /**
     * Polls resolveDeviceIp every 800 ms for up to 15 s; when each call returns immediately, that
     * is about 19 attempts before giving up.
     */
    private fun startIpResolution() {
        ipResolutionJob = scope.launch(Dispatchers.IO) {
            var resultIp: String? = null
            val timeout = 15000L
            val startTime = System.currentTimeMillis()
            while (System.currentTimeMillis() - startTime < timeout) {
                resultIp = networkManager?.resolveDeviceIp(ftpIpAddress, usesHotspot)
                if (resultIp != null) break
                delay(800L)
            }
            // Throws if reset cancelled this job while it was polling, so a cancelled pass never
            // connects a socket.
            ensureActive()

            if (resultIp != null && active) {
                lastResolvedIp = resultIp
                if (isUdpTransport) {
                    val iface = networkManager?.getLocalIpAddress()
                    val effectiveUdpVideoPort = LiveStreamMockDebugHelper.effectiveUdpVideoPort
                    // In UDP mode startPreconnect has already bound the socket to the default IP,
                    // so the usual path here only retargets it; connect runs only if the socket is
                    // not running.
                    if (udpClientManager?.isRunning() == true) {
                        AppLog.i(TAG, "Preconnect: UDP is already listening, update target IP to $resultIp (localIp=$iface)")
                        udpClientManager?.updateTargetIp(resultIp, iface)
                    } else {
                        AppLog.i(TAG, "Preconnect: resolved IP $resultIp, connecting UDP $effectiveUdpVideoPort (localIp=$iface)...")
                        udpClientManager?.connect(resultIp, iface, effectiveUdpVideoPort)
                    }
                    // 同时连接 TCP 信号通道
                    connectSignalChannel(resultIp)
                } else {
                    val effectiveTcpVideoPort = LiveStreamMockDebugHelper.effectiveTcpVideoPort
                    AppLog.i(TAG, "Preconnect: resolved IP $resultIp, connecting TCP $effectiveTcpVideoPort...")
                    tcpClientManager?.connect(resultIp, effectiveTcpVideoPort)
                    // 同时连接 TCP 信号通道
                    connectSignalChannel(resultIp)
                }
            } else if (active && !firstFrameDecoded) {
                AppLog.e(TAG, "Preconnect: failed to resolve IP within timeout")
                // failSession touches callbacks and main-thread state, so it is called back on
                // Main.
                withContext(Dispatchers.Main) {
                    failSession("Timeout")
                }
            }
        }
    }

    private fun onUdpBound() {
        AppLog.i(TAG, "Preconnect: UDP Socket Bound to 7180! Waiting for first frame...")
    }

    private fun onUdpDisconnected(error: String?) {
        AppLog.w(TAG, "Preconnect: UDP Socket Disconnected: $error")
        // A drop before the first frame fails the session; after success, active is already false
        // and nothing happens.
        if (active && !firstFrameDecoded) {
            failSession(error ?: "Disconnected")
        }
    }

    private fun onTcpConnected() {
        AppLog.i(TAG, "Preconnect: TCP Socket Connected! Waiting for first frame...")
    }

    private fun onTcpDisconnected(error: String?) {
        AppLog.w(TAG, "Preconnect: TCP Socket Disconnected: $error")
        if (active && !firstFrameDecoded) {
            failSession(error ?: "Disconnected")
        }
    }

    /**
     * Runs on Main so the check-and-set of firstFrameDecoded happens on one thread; only the first
     * frame is kept and completes the session, and isDecoded is not used.
     */
    private fun onFrameDecoded(bitmap: Bitmap, isDecoded: Boolean) {
        scope.launch {
            if (!firstFrameDecoded) {
                firstFrameDecoded = true
                initialBitmap = bitmap
                AppLog.i(TAG, "Preconnect: First live video frame decoded successfully!")
                completeSession()
            }
        }
    }

    private fun startPreconnectTimeout() {
        preconnectJob = scope.launch {
            // 20 s is longer than the 15 s IP poll, so when polling runs, a resolution failure is
            // normally what gets reported.
            delay(20000L)
            if (active && !firstFrameDecoded) {
                AppLog.e(TAG, "Preconnect timeout after 20000ms")
                failSession("Timeout")
            }
        }
    }

    /**
     * Receives events only while registered, which lasts from startPreconnect until the session
     * ends or reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent?) {
        if (event is AIGlassesFtpEnableEvent) {
            AppLog.d(TAG, "onMessageEvent AIGlassesFtpEnableEvent ip=${event.ftpIpAddress}")
            // A blank address never overwrites one stored earlier.
            if (event.ftpIpAddress.isNotBlank()) {
                ftpIpAddress = event.ftpIpAddress
            }
            // Acts only in hotspot mode and only before the first frame.
            if (usesHotspot && active && !firstFrameDecoded) {
                if (isUdpTransport) {
                    val resolvedIp = if (event.ftpIpAddress.isNotBlank() && event.ftpIpAddress != "0.0.0.0") {
                        event.ftpIpAddress
                    } else {
                        LiveVideoNetworkManager.HOTSPOT_DEFAULT_IP
                    }
                    lastResolvedIp = resolvedIp
                    
                    // 收到手机建好 AP 的信令，重新获取本机 IP 绑定网卡，然后直接 updateTargetIp
                    val iface = networkManager?.getLocalIpAddress()
                    AppLog.i(TAG, "FtpEnable received (ip=${event.ftpIpAddress}, isUdp=true), update UDP target to $resolvedIp")
                    udpClientManager?.updateTargetIp(resolvedIp, iface)
                    connectSignalChannel(resolvedIp)
                } else {
                    AppLog.i(TAG, "FtpEnable received (ip=${event.ftpIpAddress}, isUdp=false), starting TCP connect")
                    // For TCP this starts a resolution pass unless one is still polling; either
                    // way the pass uses the ftpIpAddress just stored.
                    if (ipResolutionJob?.isActive != true) startIpResolution()
                }
            }
        }
    }

    /**
     * Stops capture and closes and clears every client and the image manager; jobs, EventBus
     * registration, callbacks and lastResolvedIp are left as they are, and reset handles the jobs
     * and registration.
     */
    fun releasePreconnectSession() {
        BluetoothManager.instance.getProtocolService()?.stopMediaCapture()
        GlobalStateManager.Companion.instance.clearMediaCaptureStatus()
        
        tcpClientManager?.disconnect()
        tcpClientManager = null
        activeTcpClientManager = null
        
        tcpSignalClientManager?.disconnect()
        tcpSignalClientManager = null
        activeTcpSignalClientManager = null
        
        udpClientManager?.disconnect()
        udpClientManager = null
        activeUdpClientManager = null
        
        imageManager?.reset()
        imageManager = null
        activeImageManager = null
        
        initialBitmap = null
        ftpIpAddress = null
        active = false
        firstFrameDecoded = false
    }

    /**
     * Cancels both jobs before releasing, so no pending timeout or IP poll can act on the next
     * session.
     */
    fun reset() {
        preconnectJob?.cancel()
        preconnectJob = null
        ipResolutionJob?.cancel()
        ipResolutionJob = null
        EventBusUtils.unregister(this)
        releasePreconnectSession()
    }

    fun startPreconnect(usesHotspot: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Any earlier session is dropped without its callbacks firing; the new callbacks replace
        // the old ones.
        reset()
        
        val deviceMac = MySPUtils.getDeviceMac()
        val repo = AiGlassesDeviceConfigRepository.instance
        isUdpTransport = repo.isDeviceLiveUdpTransport(deviceMac)
        
        this.usesHotspot = usesHotspot
        this.onSuccessCallback = onSuccess
        this.onErrorCallback = onError
        active = true

        // Audio-only debug mode completes before registering for events or creating managers, so
        // every active* field stays null.
        if (DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.LIVE_AUDIO_ONLY_MODE)) {
            AppLog.i(TAG, "[DEBUG] Live audio-only mode enabled: skipping video preconnect, completing immediately")
            completeSession()
            return
        }

        EventBusUtils.register(this)
        
        val app: Application = Utils.getApp()
        val nm = LiveVideoNetworkManager(app)
        networkManager = nm
        
        val liveCodec = repo.getDeviceLiveCodec(deviceMac)
        // Only codec value 1 selects H.264; any other value, null included, leaves it false.
        val decodeAsH264 = (liveCodec == 1)
        // A missing protocol version is treated as 0.
        val liveProtoVer = repo.getDeviceLiveProtoVer(deviceMac) ?: 0
        
        val imgMgr = LiveVideoImageManager { bitmap, isDecoded ->
            onFrameDecoded(bitmap, isDecoded)
        }
        imgMgr.decodeAsH264 = decodeAsH264
        imgMgr.liveProtoVer = liveProtoVer
        AppLog.i(TAG, "Preconnect: decodeAsH264=$decodeAsH264, liveProtoVer=$liveProtoVer, isUdpTransport=$isUdpTransport")
        imageManager = imgMgr
        activeImageManager = imgMgr
        
        if (isUdpTransport) {
            val udpMgr = UdpClientManager(imgMgr)
            udpMgr.setListeners(
                onConnected = { onUdpBound() },
                onDisconnected = { error -> onUdpDisconnected(error) }
            )
            udpClientManager = udpMgr
            activeUdpClientManager = udpMgr
            
            /** 先直接绑定本机 IP，无需等待手机建立 AP 热点 */
            val iface = nm.getLocalIpAddress()
            val effectiveUdpVideoPort = LiveStreamMockDebugHelper.effectiveUdpVideoPort
            lastResolvedIp = LiveVideoNetworkManager.HOTSPOT_DEFAULT_IP
            // UDP binds at once to the default hotspot address without waiting for the phone's AP;
            // the target is retargeted later by IP resolution or an FtpEnable event.
            udpMgr.connect(LiveVideoNetworkManager.HOTSPOT_DEFAULT_IP, iface, effectiveUdpVideoPort)
        } else {
            // The TCP client is only created here; it connects once startIpResolution finds an
            // address.
            val tcpMgr = TcpClientManager(imgMgr)
            tcpMgr.setListeners(
                onConnected = { onTcpConnected() },
                onDisconnected = { error -> onTcpDisconnected(error) }
            )
            tcpClientManager = tcpMgr
            activeTcpClientManager = tcpMgr
        }
        
        // The timeout and the capture request come after the managers exist, so frames produced by
        // the capture have somewhere to go.
        startPreconnectTimeout()
        registerMediaCaptureCallback()

        // TCP over hotspot still polls here, and an FtpEnable event starts another pass only if
        // none is running.
        if (usesHotspot && isUdpTransport) {
            // UDP over hotspot: the target IP is updated by AIGlassesFtpEnableEvent, so IP resolution is skipped
            return
        }
        startIpResolution()
    }
}
