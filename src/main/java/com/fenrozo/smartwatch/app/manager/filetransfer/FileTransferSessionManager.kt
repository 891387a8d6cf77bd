/*
 * Sets up a file-transfer link to the current watch and feeds it to one shared
 * FileTransferProtocol, trying a Classic Bluetooth SPP link first and falling back to BLE.
 * Outgoing bytes leave through the protocol's transport hook, and incoming bytes come back through
 * the packet dispatcher. prepareTransport stores the ready and failure callbacks, then either
 * reuses a live SPP link or looks up the device's BR MAC and connects. SPP listener events then
 * drive the retries and the BLE fallback. currentTransport is the shared readiness flag, and most
 * state changes are posted to the main looper so they run in order. After an SPP transfer ends, a
 * 30-second timer drops the link, and notifyTaskStarted cancels that timer.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import android.os.Handler
import android.os.Looper
import com.alibaba.dashscope.aigc.multimodalconversation.AudioParameters
import com.blankj.utilcode.util.Utils
import com.fenrozo.filetransfer.model.TransferStatus
import com.fenrozo.filetransfer.service.FileTransferProtocol
import com.fenrozo.filetransfer.service.Product26PacketDispatcher
import com.fenrozo.filetransfer.transport.TransportHook
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.BluetoothLibDatabase
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.DeviceInfo
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.DeviceInfoRepository
import com.fenrozo.smartwatch.app.bluetooth.SPPManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.service.vision.VisionApiKeyResolver
import com.fenrozo.smartwatch.app.service.vision.VisionTransferPipeline
import com.fenrozo.smartwatch.app.service.vision.VisionTtsVoiceResolver
import com.fenrozo.smartwatch.app.ui.activities.debug.DashScopeTtsStreamPlayer
import com.fenrozo.smartwatch.app.utils.MyPermissionUtils
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 26产品文件传输会话管理：优先使用 SPP（经典蓝牙）通道，BLE 作为回退。
 * - SPP：已连接则直接复用，否则按设备的 BR MAC 建立连接。
 * - BLE：SPP 不可用时，若设备 BLE 已连接则使用 BLE 传输。
 * SPP 连接失败则重连最多3次，每次重连等待2500ms，最终失败则使用 BLE。
 * 文件传输结束（空闲/完成/错误/取消）30 秒后断开 SPP 连接；下次发起传输时需重新 prepareTransport。
 */
class FileTransferSessionManager {
    /**
     * Called each time the vision pipeline asks for a key, so a change in VisionApiKeyResolver
     * applies without rebuilding this manager.
     */
    private fun resolveApiKey(): String {
        return VisionApiKeyResolver.effective()
    }

    /**
     * Read on every playback request for the same reason as the API key.
     */
    private fun resolvePlaybackVoice(): AudioParameters.Voice {
        return VisionTtsVoiceResolver.resolveForPlayback()
    }

    /**
     * The one protocol instance passed to every onReady callback and to the vision pipeline; only
     * its transport hook changes when switching between SPP and BLE.
     */
    val protocol = FileTransferProtocol()
    /** 收到的 SPP/BLE 数据经此分发给协议层，由 [onBlePacket]/[onSppData] 调用。 */
    private val packetDispatcher = Product26PacketDispatcher(protocol, null)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Cancelling this job in release also cancels the vision pipeline's work and any BR MAC lookup
     * still running from prepareTransport.
     */
    private val ttsJob = SupervisorJob()
    private val ttsScope = CoroutineScope(ttsJob + Dispatchers.IO)
    private val ttsPlayer = DashScopeTtsStreamPlayer()
    private val visionPipeline = VisionTransferPipeline(
        scope = ttsScope,
        apiKeyProvider = { resolveApiKey() },
        ttsPlayer = ttsPlayer,
        logTag = "FtpSessionVision",
        visionTtsVoice = { resolvePlaybackVoice() }
    )
    /**
     * Set by prepareTransport and cleared once ready or failure has been reported, so a later
     * listener event finds null and reports nothing.
     */
    private var onReadyCallback: ((protocol: FileTransferProtocol, transport: String) -> Unit)? = null
    private var onFailureCallback: ((message: String) -> Unit)? = null
    /**
     * BR MAC from the last SPP connect attempt, reused by retrySppConnect; release clears it.
     */
    private var lastBrMac: String? = null
    /**
     * Counts SPP failure events since the last prepareTransport, which resets it to 0.
     */
    private var retryCount = 0
    private var retryRunnable: Runnable? = null
    private var idleDisconnectRunnable: Runnable? = null
    /** 当前会话使用的传输（"SPP" 或 "BLE"）；非 null 表示已就绪。 */
    @Volatile
    private var currentTransport: String? = null

    /**
     * Registered only on the path where prepareTransport opens a new SPP connection; every event
     * is moved onto the main thread before touching shared state.
     */
    private val connectionStateListener = object : SPPManager.OnConnectionStateListener {
        override fun onDeviceConnected(name: String, address: String) {
            mainHandler.post {
                AppLog.d("FileTransferSessionMgr", "prepareTransport: SPP connected")
                cancelRetry()
                // The hook and raw listener are bound before currentTransport is set, so a caller
                // reacting to onReady can already write through SPP.
                bindSppTransport()
                currentTransport = "SPP"
                val readyCb = onReadyCallback
                readyCb?.invoke(protocol, "SPP")
                onReadyCallback = null
                onFailureCallback = null
            }
        }

        override fun onDeviceConnectionFailed() {
            mainHandler.post {
                handleSppFailure("SPP connection failed")
            }
        }

        // A drop is treated like a failed connect, but handleSppFailure ignores it once a
        // transport is ready, so a disconnect after success starts no new retries.
        override fun onDeviceDisconnected() {
            mainHandler.post {
                handleSppFailure("SPP disconnected")
            }
        }
    }

    init {
        // The pipeline is attached once, to the same protocol that both SPP and BLE drive.
        visionPipeline.attachToProtocol(protocol)
        // 未主动请求的下载使用默认保存路径
        protocol.setUnsolicitedGetSavePathProvider(UnsolicitedFtpSavePathHelper.createDefaultProvider(Utils.getApp()))
    }

    /**
     * Incoming SPP bytes are posted to the main thread before reaching the dispatcher, so the
     * parser is fed from one thread in arrival order.
     */
    private fun bindSppTransport() {
        protocol.setTransportHook(TransportHook { data -> writeSppData(data) })
        SPPManager.getInstance().setRawDataListener { data ->
            mainHandler.post { onSppData(data) }
        }
    }

    private fun writeSppData(data: ByteArray) {
        SPPManager.getInstance().write(data)
    }

    private fun onSppData(data: ByteArray) {
        packetDispatcher.onDataReceived(data)
    }

    /**
     * The MAC is captured in the hook, so writes keep going to the device that was connected when
     * BLE was bound.
     */
    private fun bindBleTransport(mac: String) {
        protocol.setTransportHook(TransportHook { data -> writeBleData(mac, data) })
        GadgetsBleManager.setFileTransferPacketCallback { packet ->
            mainHandler.post { onBlePacket(packet) }
        }
    }

    private fun writeBleData(mac: String, data: ByteArray) {
        GadgetsBleManager.writeData(mac, data, DataSendPriority.NORMAL, "文件传输会话")
    }

    private fun onBlePacket(packet: ByteArray) {
        packetDispatcher.onDataReceived(packet)
    }

    /**
     * Leaves the stored callbacks alone because prepareTransport clears them itself right after
     * posting this.
     */
    private fun notifySppReady(onReady: (protocol: FileTransferProtocol, transport: String) -> Unit) {
        onReady(protocol, "SPP")
    }

    /**
     * The callback is nullable because handleSppFailure and retrySppConnect pass the stored
     * fields, which may already be cleared.
     */
    private fun notifyBleReady(onReady: ((protocol: FileTransferProtocol, transport: String) -> Unit)?) {
        onReady?.invoke(protocol, "BLE")
        onReadyCallback = null
        onFailureCallback = null
    }

    private fun notifyTransportFailed(onFailure: ((message: String) -> Unit)?) {
        // The message is the same on every failure path, including a missing permission or an
        // empty MAC.
        onFailure?.invoke("SPP connection failed after 3 retries and BLE not connected")
        onReadyCallback = null
        onFailureCallback = null
    }

    private fun invokeConnecting(onConnecting: (() -> Unit)?) {
        onConnecting?.invoke()
    }

    /** SPP 连接或重连失败：重试最多3次，每次等待 2500ms；3次后失败则用 BLE。 */
    private fun handleSppFailure(reason: String) {
        // Example: the first connect fails (count 1), and retries run after 2500 ms for counts 1,
        // 2 and 3; the fourth failure gives count 4 and goes to BLE. That makes at most four SPP
        // attempts and 7500 ms of waiting.
        if (currentTransport != null) return
        retryCount++
        if (retryCount <= 3) {
            retryRunnable = Runnable { retrySppConnect() }
            mainHandler.postDelayed(retryRunnable!!, 2500L)
            return
        }
        cancelRetry()
        // The listener is removed before falling back, so a late SPP event cannot restart retries
        // or report twice.
        SPPManager.getInstance().clearConnectionStateListener()
        val bleMac = BluetoothManager.getInstance().currentDeviceMacAddress ?: ""
        tryBleFallback(bleMac, onReadyCallback, onFailureCallback)
    }

    private fun retrySppConnect() {
        retryRunnable = null
        val brMac = lastBrMac
        // Without a BR MAC, for example after release, a retry cannot connect, so it goes straight
        // to BLE.
        if (brMac.isNullOrEmpty()) {
            val bleMac = BluetoothManager.getInstance().currentDeviceMacAddress ?: ""
            tryBleFallback(bleMac, onReadyCallback, onFailureCallback)
            return
        }
        SPPManager.getInstance().connect(brMac)
    }

    private fun cancelRetry() {
        retryRunnable?.let { mainHandler.removeCallbacks(it) }
        retryRunnable = null
    }

    /** 清除回调与监听，停止视觉管道并释放资源。 */
    fun release() {
        // Timers are cancelled first so no delayed retry or idle disconnect runs on a released
        // session.
        cancelRetry()
        cancelIdleDisconnect()
        onReadyCallback = null
        onFailureCallback = null
        lastBrMac = null
        visionPipeline.stop()
        ttsJob.cancel()
        GadgetsBleManager.setFileTransferPacketCallback(null)
        packetDispatcher.resetParser()
        SPPManager.getInstance().clearRawDataListener()
        SPPManager.getInstance().clearConnectionStateListener()
        currentTransport = null
    }

    /** 当前传输是否已就绪且设备仍连接（BLE 或 SPP）。 */
    fun isConnected(): Boolean {
        // currentTransport becomes null during prepareTransport, after an idle timeout and after
        // release.
        if (currentTransport == null) {
            AppLog.d("FileTransferSessionMgr", "isConnected: false (currentTransport=null, e.g. after idle disconnect)")
            return false
        }
        val bleMac = BluetoothManager.getInstance().currentDeviceMacAddress
        // The app's current device MAC is required even when the transport is SPP.
        if (bleMac.isNullOrEmpty()) return false
        // Only the link of the current transport counts as connected.
        if (currentTransport == "BLE" && GadgetsBleManager.isDeviceConnected(bleMac)) return true
        // The SPP link counts only when the connect permission is still granted.
        if (currentTransport == "SPP" && MyPermissionUtils.hasBluetoothConnect() && SPPManager.getInstance().isConnected()) return true
        AppLog.d("FileTransferSessionMgr", "isConnected: false (mac=$bleMac, transport=$currentTransport)")
        return false
    }

    /** 有新任务开始时调用，取消空闲断开定时器 */
    fun notifyTaskStarted() {
        if (idleDisconnectRunnable != null) {
            AppLog.d("FileTransferSessionMgr", "notifyTaskStarted: cancelled idle disconnect")
        }
        cancelIdleDisconnect()
    }

    /** 传输状态变化时调用，若为空闲/完成/错误/取消且当前为 SPP，则启动 30 秒空闲断开定时器 */
    fun onTransferStatusChanged(status: TransferStatus, message: String) {
        val isIdleOrEnd = status == TransferStatus.IDLE ||
            status == TransferStatus.COMPLETED ||
            status == TransferStatus.ERROR ||
            status == TransferStatus.CANCELLED
        if (!isIdleOrEnd || currentTransport != "SPP") return
        // Any pending timer is cancelled first, so only one timer is queued and each end status
        // restarts the full 30 s window.
        cancelIdleDisconnect()
        idleDisconnectRunnable = Runnable { onIdleTimeout() }
        mainHandler.postDelayed(idleDisconnectRunnable!!, 30000L)
        AppLog.d("FileTransferSessionMgr", "Scheduled idle disconnect in 30000ms (call notifyTaskStarted to cancel)")
    }

    private fun cancelIdleDisconnect() {
        idleDisconnectRunnable?.let { mainHandler.removeCallbacks(it) }
        idleDisconnectRunnable = null
    }

    /** 30 秒内无新任务：仅断开 SPP 连接。 */
    private fun onIdleTimeout() {
        idleDisconnectRunnable = null
        // The transport may have changed to BLE, or been cleared, since the timer was posted.
        if (currentTransport != "SPP") return
        AppLog.d("FileTransferSessionMgr", "Idle timeout: disconnecting SPP (no new task in 30000ms)")
        // The listeners are removed before disconnecting, so the resulting disconnect event does
        // not reach handleSppFailure.
        SPPManager.getInstance().clearRawDataListener()
        SPPManager.getInstance().clearConnectionStateListener()
        SPPManager.getInstance().disconnect()
        currentTransport = null
    }

    /**
     * 先预连接 SPP；失败则重连最多3次（每次等待 2500ms），3次后失败用 BLE。
     * 已连接则直接复用。
     * @param onConnecting 开始连接 SPP 时调用。
     */
    fun prepareTransport(
        onReady: (protocol: FileTransferProtocol, transport: String) -> Unit,
        onFailure: (message: String) -> Unit,
        onConnecting: (() -> Unit)? = null
    ) {
        AppLog.d("FileTransferSessionMgr", "prepareTransport: start (currentTransport was $currentTransport)")
        onReadyCallback = onReady
        onFailureCallback = onFailure
        retryCount = 0
        // Clearing readiness makes isConnected return false and lets handleSppFailure act until a
        // new link is ready.
        currentTransport = null

        val bleMac = BluetoothManager.getInstance().currentDeviceMacAddress ?: ""
        // Without the connect permission SPP cannot be used, so it goes straight to BLE, which
        // fails as well if no MAC is known.
        if (!MyPermissionUtils.hasBluetoothConnect()) {
            tryBleFallback(bleMac, onReady, onFailure)
            return
        }
        if (bleMac.isEmpty()) {
            tryBleFallback(bleMac, onReady, onFailure)
            return
        }

        if (SPPManager.getInstance().isConnected()) {
            AppLog.d("FileTransferSessionMgr", "prepareTransport: SPP already connected, using existing")
            bindSppTransport()
            currentTransport = "SPP"
            // Ready is posted, but the callbacks are cleared at once because onReady is already
            // held by the posted lambda.
            mainHandler.post { notifySppReady(onReady) }
            onReadyCallback = null
            onFailureCallback = null
            return
        }

        // Posted before the lookup starts, so it reaches the main queue ahead of any later ready
        // or failure post.
        mainHandler.post { invokeConnecting(onConnecting) }
        // Runs on Main, so the code after the IO lookup touches lastBrMac and the listener on the
        // same thread as the handler callbacks.
        ttsScope.launch(Dispatchers.Main) {
            val brMac = lookupBrMacAddress(bleMac)
            if (brMac.isNullOrEmpty()) {
                AppLog.d("FileTransferSessionMgr", "prepareTransport: no BR MAC for BLE mac=$bleMac, fallback to BLE")
                tryBleFallback(bleMac, onReady, onFailure)
                return@launch
            }
            AppLog.d("FileTransferSessionMgr", "prepareTransport: connecting SPP to brMac=$brMac")
            lastBrMac = brMac
            // Clearing first ensures only this manager's listener receives the coming connection
            // events.
            SPPManager.getInstance().clearConnectionStateListener()
            SPPManager.getInstance().setConnectionStateListener(connectionStateListener)
            SPPManager.getInstance().connect(brMac)
        }
    }

    private fun tryBleFallback(
        bleMac: String,
        onReady: ((protocol: FileTransferProtocol, transport: String) -> Unit)?,
        onFailure: ((message: String) -> Unit)?
    ) {
        // An empty MAC is read again from BluetoothManager, which covers callers that passed an
        // empty string.
        val mac = bleMac.ifEmpty { BluetoothManager.getInstance().currentDeviceMacAddress ?: "" }
        // A fallback goes ahead only when the BLE link is already up; this code opens no new BLE
        // connection.
        if (mac.isEmpty() || !GadgetsBleManager.isDeviceConnected(mac)) {
            mainHandler.post { notifyTransportFailed(onFailure) }
            return
        }
        AppLog.d("FileTransferSessionMgr", "prepareTransport: using BLE (fallback)")
        bindBleTransport(mac)
        // Ready is set at once, but the callback is posted to the main thread.
        currentTransport = "BLE"
        mainHandler.post { notifyBleReady(onReady) }
    }

    /**
     * Returns null when there is no stored record, no BR MAC or any exception, and
     * prepareTransport treats all three as "use BLE".
     */
    private suspend fun lookupBrMacAddress(bleMacAddress: String): String? =
        withContext(Dispatchers.IO) {
            try {
                val database = BluetoothLibDatabase.getInstance(Utils.getApp())
                val repository = DeviceInfoRepository.getInstance(database.deviceInfoDao())
                val deviceInfo: DeviceInfo? = repository.getDeviceInfoByMac(bleMacAddress)
                deviceInfo?.brMacAddress
            } catch (e: Exception) {
                null
            }
        }

    companion object
}
