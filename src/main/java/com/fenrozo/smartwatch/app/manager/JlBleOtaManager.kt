/*
 * Runs a Bluetooth firmware update for one device at a time through a single shared instance, and
 * reports each stage to a caller-supplied listener as OtaProgressEvent values. startOta checks its
 * preconditions, builds a fresh OTAManager2 with a fixed configuration, registers a connection
 * callback and starts connecting. A status-1 connection triggers a mandatory-update query, and
 * startUpgrade runs whatever the query returns. The upgrade callbacks clear the shared state and
 * emit Success or Failed, and onNeedReconnect launches a coroutine that retries the connection.
 * The running flag, the verifying flag, otaManager and job are shared by all these paths, and
 * cancelOta and release tear the engine down through releaseManager.
 */
package com.fenrozo.smartwatch.app.manager

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import com.jieli.OTAManager2
import com.jieli.jl_bt_ota.interfaces.BtEventCallback
import com.jieli.jl_bt_ota.interfaces.IActionCallback
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure
import com.jieli.jl_bt_ota.model.base.BaseError
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 杰理蓝牙 OTA 固件升级管理器。
 * 采用 OTAManager2 底座更新引擎。
 */
class JlBleOtaManager private constructor() {

    /**
     * Events reach onEvent as Connecting, Connected and then Transferring values, ending in
     * Success or Failed. Failed is also sent for precondition failures before any connection, and
     * Connected is sent again on every status-1 connection.
     */
    sealed class OtaProgressEvent {
        object Connecting : OtaProgressEvent()
        object Connected : OtaProgressEvent()
        /**
         * Passed through unchanged from the engine's onProgress, or 0 from onStartOTA;
         * startUpgrade compares it against 99.
         */
        data class Transferring(val progress: Float) : OtaProgressEvent()
        object Success : OtaProgressEvent()
        /**
         * Either the engine's BaseError code or one of the fixed codes passed in this class.
         */
        data class Failed(val errorCode: Int, val message: String) : OtaProgressEvent()
    }

    companion object {
        /**
         * Volatile lets getInstance read the reference outside the lock and still see a fully
         * published instance.
         */
        @Volatile
        private var instance: JlBleOtaManager? = null

        /**
         * Double-checked locking, so at most one manager is created even if several threads call
         * this at the same time.
         */
        fun getInstance(): JlBleOtaManager {
            return instance ?: synchronized(this) {
                instance ?: JlBleOtaManager().also { instance = it }
            }
        }
    }

    /**
     * Non-null only from creation in startOta until releaseManager; the reconnect loop stops once
     * this is cleared.
     */
    private var otaManager: OTAManager2? = null
    /**
     * Holds the reconnect coroutine from onNeedReconnect, and every terminal path cancels it.
     */
    private var job: Job? = null
    /**
     * Set only after every startOta check passes. A terminal callback, cancelOta, release or a
     * disconnect outside OTA clears it, and the reconnect loop exits once it is false.
     */
    private val running = AtomicBoolean(false)
    /**
     * Used by onNeedReconnect when the engine supplies a blank address.
     */
    private var currentMac: String = ""

    // 标记是否已进入烧录收尾（进度 >= 99%）或重连校验期，此时非强制取消将被忽略。
    private val verifying = AtomicBoolean(false)

    /**
     * 外部调用：尝试取消正在进行的升级。
     * 非强制取消时，若固件已传输完毕或处于重连校验期，则忽略取消。
     */
    fun cancelOta(force: Boolean = false) {
        // When skipped, the job, the engine and both flags are left exactly as they were.
        if (!force && verifying.get()) {
            AppLog.w("JlBleOtaManager", "固件已传输完毕或正处于重连校验期，跳过强制 cancelOTA，防止底层硬件变砖")
            return
        }
        AppLog.i("JlBleOtaManager", "取消杰理 OTA 流程 (force=$force)")
        // Cancelling the coroutine first stops it from calling connectBluetoothDevice on an engine
        // that is being released.
        job?.cancel()
        job = null
        otaManager?.let { man ->
            if (man.isOTA) {
                // The engine is cancelled only while it reports an OTA in progress, and any
                // exception is logged and swallowed so the release below still runs.
                try {
                    man.cancelOTA()
                } catch (e: Exception) {
                    AppLog.w("JlBleOtaManager", "cancelOTA 异常: ${e.message}")
                }
            }
        }
        releaseManager()
        verifying.set(false)
        running.set(false)
    }

    /**
     * 释放底层引擎并重置运行状态。
     */
    fun release() {
        // Unlike cancelOta, this skips the verifying check and the engine's cancelOTA call.
        releaseManager()
        running.set(false)
    }

    /**
     * The finally block clears otaManager even if release throws, so the next startOta always
     * builds a new engine.
     */
    private fun releaseManager() {
        job?.cancel()
        job = null
        try {
            otaManager?.release()
        } catch (e: Exception) {
            AppLog.w("JlBleOtaManager", "release otaManager 异常: ${e.message}")
        } finally {
            otaManager = null
        }
    }

    /**
     * Returns once the connection has been requested, not when the update ends; the outcome
     * arrives later through onEvent from the engine's callbacks.
     */
    suspend fun startOta(context: Context, mac: String, file: File, onEvent: (OtaProgressEvent) -> Unit) {
        withContext(Dispatchers.Main) {
            // 1) 路径约束与防重入
            if (running.get()) {
                AppLog.w("JlBleOtaManager", "OTA 流程已在运行中，请勿重复调用")
                onEvent(OtaProgressEvent.Failed(1048575, "OTA 流程已在运行中"))
                return@withContext
            }
            // A missing file and a zero-length file are rejected the same way.
            if (!file.exists() || file.length() == 0L) {
                AppLog.e("JlBleOtaManager", "固件文件不存在或大小为0: ${file.absolutePath}")
                onEvent(OtaProgressEvent.Failed(20484, "固件文件不存在或为空"))
                return@withContext
            }

            // 2) BT 物理连接适配
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                AppLog.e("JlBleOtaManager", "手机蓝牙未开启")
                onEvent(OtaProgressEvent.Failed(1048575, "手机蓝牙未开启"))
                return@withContext
            }
            // getRemoteDevice throws IllegalArgumentException for a malformed address; that case
            // is mapped to null and reported below.
            val device: BluetoothDevice? = try {
                bluetoothAdapter.getRemoteDevice(mac)
            } catch (e: Exception) {
                AppLog.e("JlBleOtaManager", "解析蓝牙设备失败: $mac, error: ${e.message}", e)
                null
            }
            if (device == null) {
                AppLog.e("JlBleOtaManager", "获取 BluetoothDevice 失败: $mac")
                onEvent(OtaProgressEvent.Failed(1048575, "获取蓝牙设备失败"))
                return@withContext
            }

            // Set only after every check has passed, so an early failure leaves the manager free
            // for a retry.
            running.set(true)
            currentMac = mac
            verifying.set(false)

            job?.cancel()
            job = null

            onEvent(OtaProgressEvent.Connecting)
            AppLog.i("JlBleOtaManager", "开始准备杰理蓝牙 OTA: mac=$mac, file=${file.absolutePath}, size=${file.length()}")

            // 清理残留引擎后重新创建
            releaseManager()

            // The application context is used because the engine outlives this call.
            val manager = OTAManager2(context.applicationContext)
            otaManager = manager
            val configure = BluetoothOTAConfigure.createDefault()

            configure.priority = 0
            configure.setUseAuthDevice(true)
            configure.bleIntervalMs = 500
            configure.timeoutMs = 3000
            // 固定 MTU 为 500，关闭 MTU 协商
            configure.setMtu(500)
            configure.setNeedChangeMtu(false)
            // 禁用引擎内部自动重连，由 onNeedReconnect 手动回连
            configure.useReconnect = false

            // 绑定固件文件
            configure.firmwareFilePath = file.absolutePath

            // Configuration is applied before the callback is registered and the connection is
            // requested.
            manager.configure(configure)

            // Registered before connectBluetoothDevice so that the first connection event of this
            // session reaches it.
            manager.registerBluetoothCallback(object : BtEventCallback() {
                override fun onConnection(bleDevice: BluetoothDevice?, status: Int) {
                    AppLog.i("JlBleOtaManager", "杰理OTA onConnection: device=$bleDevice, status=$status")
                    when (status) {
                        // 已连接
                        1 -> {
                            onEvent(OtaProgressEvent.Connected)
                            // A reconnection during an update also reports status 1, and this
                            // check keeps it from starting a second startOTA.
                            if (manager.isOTA) {
                                AppLog.i("JlBleOtaManager", "当前已处于 OTA 升级中，跳过重复触发")
                                return
                            }

                            // 开始 OTA 前先查询强制升级信息，无论结果如何都继续升级
                            manager.queryMandatoryUpdate(object : IActionCallback<TargetInfoResponse> {
                                override fun onSuccess(data: TargetInfoResponse?) {
                                    val versionCode = data?.versionCode
                                    val versionName = data?.versionName
                                    val pid = data?.pid
                                    AppLog.i("JlBleOtaManager", "查询强制升级成功: verCode=$versionCode, verName=$versionName, pid=$pid")

                                    // Both query outcomes put the same firmware path on the
                                    // engine's bluetoothOption and then start the upgrade.
                                    manager.bluetoothOption.firmwareFilePath = file.absolutePath
                                    startUpgrade(manager, onEvent)
                                }

                                override fun onError(error: BaseError?) {
                                    val code = error?.code
                                    val subCode = error?.subCode
                                    val msg = error?.message
                                    AppLog.w("JlBleOtaManager", "查询强制升级返回/异常: code=$code, subCode=$subCode, msg=$msg")
                                    manager.bluetoothOption.firmwareFilePath = file.absolutePath
                                    startUpgrade(manager, onEvent)
                                }
                            })
                        }
                        // 已断开
                        0 -> {
                            AppLog.w("JlBleOtaManager", "杰理OTA 蓝牙连接断开: isOTA=${manager.isOTA}")
                            // compareAndSet sends at most one Failed, and none after a terminal
                            // callback has already cleared running. A disconnect while isOTA is
                            // true is left to the upgrade callbacks.
                            if (!manager.isOTA && running.compareAndSet(true, false)) {
                                onEvent(OtaProgressEvent.Failed(1048575, "OTA蓝牙通道断开"))
                            }
                        }
                    }
                }
            })

            AppLog.i("JlBleOtaManager", "正在连接设备进行杰理 OTA: ${device.address}")
            // Asynchronous; the result arrives through onConnection above.
            manager.connectBluetoothDevice(device)
        }
    }

    /**
     * Each terminal callback cancels the job and clears both flags before emitting its event, so a
     * listener may call startOta again from inside the callback. The engine stays alive until the
     * next releaseManager.
     */
    private fun startUpgrade(man: OTAManager2, onEvent: (OtaProgressEvent) -> Unit) {
        AppLog.i("JlBleOtaManager", "调用 manager.startOTA 开始传输固件...")
        man.startOTA(object : IUpgradeCallback {
            override fun onStartOTA() {
                AppLog.i("JlBleOtaManager", "杰理OTA onStartOTA 回调开始升级")
                onEvent(OtaProgressEvent.Transferring(0f))
            }

            override fun onProgress(type: Int, progress: Float) {
                AppLog.d("JlBleOtaManager", "杰理OTA onProgress: type=$type, progress=$progress%")
                // For example, 98.5 leaves verifying false, while 99.0 sets it, and from then on
                // cancelOta() without force is ignored for the rest of the session.
                if (progress >= 99f) {
                    verifying.set(true)
                }
                onEvent(OtaProgressEvent.Transferring(progress))
            }

            override fun onStopOTA() {
                AppLog.i("JlBleOtaManager", "杰理OTA onStopOTA 升级成功")
                job?.cancel()
                job = null
                verifying.set(false)
                running.set(false)
                onEvent(OtaProgressEvent.Success)
            }

            override fun onCancelOTA() {
                AppLog.w("JlBleOtaManager", "杰理OTA onCancelOTA 升级取消")
                job?.cancel()
                job = null
                verifying.set(false)
                running.set(false)
                onEvent(OtaProgressEvent.Failed(1048575, "OTA 升级取消"))
            }

            override fun onError(error: BaseError?) {
                // A null error falls back to the fixed code and a generic message.
                val code = error?.code ?: 1048575
                val msg = error?.message ?: "OTA 升级发生异常"
                AppLog.e("JlBleOtaManager", "杰理OTA onError: code=$code, subCode=${error?.subCode}, msg=$msg")
                job?.cancel()
                job = null
                verifying.set(false)
                running.set(false)
                onEvent(OtaProgressEvent.Failed(code, msg))
            }

            override fun onNeedReconnect(mac: String?, isAssign: Boolean) {
                AppLog.i("JlBleOtaManager", "杰理OTA onNeedReconnect: addr=$mac, isNewReconnectWay=$isAssign")
                // Marks the session as verifying, so a non-forced cancel is ignored while
                // reconnecting.
                verifying.set(true)

                // 地址为空时回退到本次升级的设备地址，通过引擎手动发起回连
                val targetMac = if (!mac.isNullOrBlank()) mac else currentMac
                // Cancelling the previous loop keeps a single retry loop running if this callback
                // fires more than once.
                job?.cancel()
                // This scope is tied to no lifecycle; only a job cancel, running turning false or
                // otaManager being cleared stops it.
                job = CoroutineScope(Dispatchers.Main).launch {
                    val adapter = BluetoothAdapter.getDefaultAdapter()
                    // This path and the failed device lookup below end the coroutine without
                    // emitting any event.
                    if (adapter == null || !adapter.isEnabled) {
                        AppLog.e("JlBleOtaManager", "杰理OTA onNeedReconnect: 蓝牙不可用，无法重连")
                        return@launch
                    }
                    val device = try {
                        adapter.getRemoteDevice(targetMac)
                    } catch (e: Exception) {
                        AppLog.e("JlBleOtaManager", "杰理OTA onNeedReconnect: 获取重连设备异常 $targetMac, error=${e.message}", e)
                        null
                    } ?: return@launch

                    // 延迟 1.5 秒后开始重连，给设备重启留出时间
                    delay(1500)
                    var retryCount = 0
                    // Allows at most 4 attempts. With no connection, the loop ends about 1.5 + 4 ×
                    // 2.5 = 11.5 seconds after the callback and emits no event.
                    while (isActive && running.get() && retryCount < 4) {
                        // otaManager is read again on each pass, so releasing the engine ends the
                        // loop.
                        val man = otaManager ?: break
                        if (man.connectedDevice == null) {
                            retryCount++
                            AppLog.i("JlBleOtaManager", "杰理OTA onNeedReconnect: 开始第 $retryCount 次发起回连: $targetMac")
                            man.connectBluetoothDevice(device)
                            // 等待 2.5s 后再检查是否已回连
                            delay(2500)
                        } else {
                            AppLog.i("JlBleOtaManager", "杰理OTA onNeedReconnect: 设备已连接成功，停止重试")
                            break
                        }
                    }
                }
            }
        })
    }
}
