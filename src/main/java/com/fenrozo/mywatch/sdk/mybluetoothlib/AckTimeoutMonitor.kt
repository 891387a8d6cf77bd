/*
 * Watches each Bluetooth device, keyed by MAC address, for any incoming event after data is sent,
 * and reports the device as disconnected when no event arrives through a timeout and a bounded
 * number of retries. onDataSent sets a per-device waiting flag and starts a delayed check.
 * onEvent, onAckReceived and notifyDeviceReconnected clear that flag and the retry count, so a
 * check that fires later does nothing. A check that still finds the flag set goes to
 * handleAckTimeout, which either schedules another check after a short pause or, past
 * maxRetryCount, drops the device state and invokes the disconnect callback. State lives in
 * concurrent maps shared between caller threads and IO-dispatcher coroutines, and nothing is
 * recorded until setEnabled(true) is called.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.bluetooth.BluetoothDevice
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AckEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 蓝牙事件超时监控器
 *
 * 功能：
 * 1. 监控设备发送后的事件（ACK）响应情况
 * 2. 超时未收到事件时，启动重试机制
 * 3. 超过最大重试次数仍未收到事件时，直接通知设备断开连接
 *
 * 工作流程：
 * 1. 数据发送成功后，启动事件超时监控（默认 30 秒）
 * 2. 超时后开始重试机制（默认最多 3 次）
 * 3. 超过最大重试次数后，清理设备状态并通知上层应用
 */
class AckTimeoutMonitor {

    companion object {
        private const val TAG = "AckTimeoutMonitor"

        // 默认超时时间配置
        private const val DEFAULT_ACK_TIMEOUT = 30000L    // 30秒事件超时

        // 默认最大重试次数
        private const val DEFAULT_MAX_RETRY_COUNT = 3

        // 默认扫描超时时间
        private const val DEFAULT_SCAN_TIMEOUT = 10000L   // 10秒扫描超时

        // 默认检查间隔
        private const val DEFAULT_CHECK_INTERVAL = 1000L  // 1秒检查间隔
    }

    // 协程作用域
    private val monitorScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // 监控状态
    private var isEnabled = false  // 默认禁用

    // 配置
    private var config = Config()

    // 设备列表，使用MAC地址作为key
    internal val deviceStates = ConcurrentHashMap<String, DeviceAckState>()

    // 每个设备当前的超时检查任务
    private val timeoutJobs = ConcurrentHashMap<String, Job>()

    // 断开连接回调
    private var deviceDisconnectedCallback: ((String) -> Unit)? = null

    // 扫描验证回调
    private var scanVerificationCallback: ((String) -> Unit)? = null

    // 蓝牙断开状态扫描器
    private val disconnectionScanner = DeviceDisconnectionScanner()

    /**
     * 监控配置
     */
    data class Config(
        val ackTimeout: Long = DEFAULT_ACK_TIMEOUT,
        val maxRetryCount: Int = DEFAULT_MAX_RETRY_COUNT,
        val scanTimeout: Long = DEFAULT_SCAN_TIMEOUT,
        val checkInterval: Long = DEFAULT_CHECK_INTERVAL
    )

    /**
     * 设备ACK状态
     */
    internal data class DeviceAckState(
        val macAddress: String,
        var lastSendTime: Long,
        val retryCount: AtomicInteger = AtomicInteger(0),
        val isWaitingForAck: AtomicInteger = AtomicInteger(0), // 0:无等待, 1:等待ACK
        var lastEventTime: Long = 0 // 最后收到事件的时间
    )

    /**
     * Wires the scanner once per monitor. A device found still advertising, or a scan error, is
     * reported through the disconnect callback. A scan that times out with nothing found is
     * treated as a reconnection.
     */
    init {

        // 初始化扫描器
        disconnectionScanner.init()

        // 设置扫描结果回调
        disconnectionScanner.setScanResultCallback(object : DeviceDisconnectionScanner.OnScanResultCallback {
            // Unlike notifyDeviceDisconnected, this callback and the error callback invoke the
            // disconnect callback without removing the device's state, so its counters stay in the
            // map.
            override fun onDeviceFound(macAddress: String, device: BluetoothDevice) {
                HostLoggerRegistry.get().w(TAG, "扫描发现设备 $macAddress 仍在广播，确认设备已断开连接")
                // 设备还在广播，说明真的断开了
                deviceDisconnectedCallback?.invoke(macAddress)
            }

            override fun onScanError(macAddress: String, errorCode: Int) {
                HostLoggerRegistry.get().e(TAG, "扫描设备 $macAddress 失败，错误码: $errorCode")
                // 扫描失败，保守认为设备可能断开了
                deviceDisconnectedCallback?.invoke(macAddress)
            }

            // Goes through notifyDeviceReconnected, which zeroes the retry count and the waiting
            // flag, so any pending check for this device finds nothing to count.
            override fun onScanTimeout(macAddress: String) {
                HostLoggerRegistry.get().d(TAG, "扫描设备 $macAddress 超时，未发现设备广播，设备可能仍然连接着")
                // 扫描超时但没发现设备，说明设备可能还在连接着，通知重连成功
                notifyDeviceReconnected(macAddress)
            }
        })
    }

    /**
     * 设置监控配置
     * @param config 监控配置
     */
    fun setConfig(config: Config) {
        // New values take effect at their next use: a check already in its delay keeps the timeout
        // it started with, while maxRetryCount is read again at each timeout.
        this.config = config
        HostLoggerRegistry.get().d(TAG, "ACK监控配置已更新: $config")
    }

    /**
     * 设置断开连接回调
     * @param callback 断开连接回调
     */
    fun setDeviceDisconnectedCallback(callback: (String) -> Unit) {
        // Invoked with the MAC address from notifyDeviceDisconnected and from the scanner
        // callbacks; on the timeout path it runs inside an IO-dispatcher coroutine, not the
        // caller's thread.
        this.deviceDisconnectedCallback = callback
    }

    /**
     * 设置扫描验证回调
     * @param callback 扫描验证回调
     */
    fun setScanVerificationCallback(callback: (String) -> Unit) {
        this.scanVerificationCallback = callback
    }

    /**
     * 启用或禁用ACK监控
     */
    fun setEnabled(enabled: Boolean) {
        // Disabling blocks new sends and events from being recorded, and ends the open waits, so
        // checks already launched find nothing to count; the next send after enabling starts anew.
        isEnabled = enabled
        // Entries stay in the map with both counters at zero; only the entries present at this
        // moment are reset.
        if (!enabled) deviceStates.values.forEach { it.isWaitingForAck.set(0); it.retryCount.set(0) }
        HostLoggerRegistry.get().d(TAG, "ACK监控已${if (enabled) "启用" else "禁用"}")
    }

    /**
     * 添加设备到监控列表
     * @param macAddress 设备MAC地址
     */
    fun addDevice(macAddress: String) {
        // Replaces any existing entry with a fresh state, which zeroes its retry count and leaves
        // it not waiting; a disabled monitor ignores the call.
        if (!isEnabled) return

        deviceStates[macAddress] = DeviceAckState(
            macAddress = macAddress,
            lastSendTime = System.currentTimeMillis()
        )
        HostLoggerRegistry.get().d(TAG, "设备 $macAddress 已添加到ACK监控列表")
    }

    /**
     * 从监控列表中移除设备
     * @param macAddress 设备MAC地址
     */
    fun removeDevice(macAddress: String) {
        // A check still pending for this device is not cancelled, but when it fires
        // handleAckTimeout finds no state and returns, so nothing is counted.
        deviceStates.remove(macAddress)
        HostLoggerRegistry.get().d(TAG, "设备 $macAddress 已从ACK监控列表移除")
    }

    /**
     * 获取设备ACK状态
     * @param macAddress 设备MAC地址
     * @return 设备状态，如果不存在返回null
     */
    private fun getDeviceState(macAddress: String): DeviceAckState? {
        return deviceStates[macAddress]
    }

    /**
     * 记录数据发送
     * 数据发送成功后，启动ACK超时监控
     * @param macAddress 设备MAC地址
     * @param data 发送的数据
     */
    fun onDataSent(macAddress: String, data: ByteArray) {
        if (!isEnabled) return

        val currentTime = System.currentTimeMillis()
        // computeIfAbsent creates the entry atomically on the first send, so a device need not be
        // added first; an existing entry keeps its retry count, so sends alone never reset it.
        val state = deviceStates.computeIfAbsent(macAddress) {
            DeviceAckState(
                macAddress = macAddress,
                lastSendTime = currentTime
            )
        }

        state.lastSendTime = currentTime
        // Set before the check starts so the check sees the wait after its delay; each send
        // restarts the timeout from now because startAckTimeoutCheck replaces the pending check.
        state.isWaitingForAck.set(1) // 开始等待ACK

        HostLoggerRegistry.get().d(TAG, "开始监控设备 $macAddress 的事件响应，发送时间: $currentTime")

        // 启动ACK超时检查
        startAckTimeoutCheck(macAddress)
    }

    /**
     * 记录事件接收
     * 通用的事件接收方法，任何事件都可以重置超时状态
     * @param macAddress 设备MAC地址
     */
    private fun onDeviceEventReceived(macAddress: String) {
        // Events for a MAC address with no state, such as one dropped after a disconnect, are
        // ignored; the caller has already checked isEnabled.
        val state = deviceStates[macAddress] ?: return

        val currentTime = System.currentTimeMillis()
        state.lastEventTime = currentTime

        // 任何事件都停止等待和重置重试次数
        state.isWaitingForAck.set(0)
        // Clearing the flag, rather than cancelling the job, is what stops the timeout: the
        // pending check reads 0 and ends without counting.
        state.retryCount.set(0)

        HostLoggerRegistry.get().d(TAG, "收到设备 $macAddress 的事件，重置超时状态，时间: $currentTime")

        // 收到任何事件后，停止对该设备的扫描
        disconnectionScanner.stopScan(macAddress)
        HostLoggerRegistry.get().d(TAG, "收到设备事件，停止对设备 $macAddress 的扫描")
    }

    /**
     * 事件确认接收
     * 收到设备的事件时调用
     * @param event 事件对象
     */
    fun onEvent(event: BaseEvent?) {
        // Any event type counts as a sign of life, not only ACKs; events with an empty MAC address
        // cannot be matched to a state and are dropped.
        if (!isEnabled || event == null) return

        val macAddress = event.macAddress
        if (macAddress.isEmpty()) return

        // 使用通用的事件接收方法
        onDeviceEventReceived(macAddress)
    }

    /**
     * ACK事件接收
     * 收到特定的ACK事件时调用
     * @param event ACK事件
     */
    fun onAckReceived(event: AckEvent) {
        // Same reset as onDeviceEventReceived, but without the empty-address check; an unknown
        // address simply finds no state.
        if (!isEnabled) return

        val macAddress = event.macAddress
        val state = deviceStates[macAddress] ?: return

        val currentTime = System.currentTimeMillis()
        state.lastEventTime = currentTime

        // 停止等待并重置重试次数
        state.isWaitingForAck.set(0)
        state.retryCount.set(0)

        HostLoggerRegistry.get().d(TAG, "收到设备 $macAddress 的ACK响应，时间: $currentTime")

        // 收到ACK后，停止对该设备的扫描
        disconnectionScanner.stopScan(macAddress)
        HostLoggerRegistry.get().d(TAG, "收到ACK响应，停止对设备 $macAddress 的扫描")
    }

    /**
     * 启动事件超时检查
     * @param macAddress 设备MAC地址
     */
    internal fun startAckTimeoutCheck(macAddress: String) {
        // Each call launches a new check and cancels the earlier one for the same device, so one
        // check is pending per device; it counts one timeout if the flag is still 1 when it fires.
        timeoutJobs.put(macAddress, monitorScope.launch {
            // The state is looked up once, before the delay, so the flag read afterwards belongs
            // to that object even if the map entry is replaced in the meantime.
            val state = getDeviceState(macAddress) ?: return@launch

            // Cancellation by a newer check for the same device, or by cleanup, ends the coroutine
            // inside this delay, so a superseded check never reaches the flag test.
            delay(config.ackTimeout)

            // 检查是否仍在等待事件
            if (state.isWaitingForAck.get() == 1) {
                HostLoggerRegistry.get().w(TAG, "设备 $macAddress 事件超时，开始重试机制")
                handleAckTimeout(macAddress)
            }
        })?.cancel()
    }

    /**
     * 处理事件超时
     * @param macAddress 设备MAC地址
     */
    private fun handleAckTimeout(macAddress: String) {
        val state = deviceStates[macAddress] ?: return

        // Counts consecutive timeouts since the last event. With maxRetryCount 3, timeouts 1 to 3
        // schedule a retry and the 4th disconnects.
        val currentRetryCount = state.retryCount.incrementAndGet()

        if (currentRetryCount <= config.maxRetryCount) {
            HostLoggerRegistry.get().w(TAG, "设备 $macAddress 事件超时，第 $currentRetryCount 次重试")

            // 启动重试机制
            // 重试间隔递增
            val retryInterval = minOf(1000L * currentRetryCount, 3000L)

            // The pause is 1 s, 2 s, then 3 s, and stays at 3 s after that. With the defaults and
            // no event, checks fire about 30, 61, 93 and 126 s after the send, and the fourth
            // leads to disconnect. This coroutine is not kept in timeoutJobs, so a new send does
            // not cancel it; if the device is still waiting, it starts another check that replaces
            // the send's check.
            monitorScope.launch {
                delay(retryInterval)

                // 检查是否仍在等待事件
                val stillWaiting = getDeviceState(macAddress)?.isWaitingForAck?.get() == 1
                if (stillWaiting) {
                    // 继续监控，开始下一次事件超时检查
                    startAckTimeoutCheck(macAddress)
                }
            }
        } else {
            // 超过最大重试次数仍未收到事件，直接认为设备断开连接
            HostLoggerRegistry.get().e(TAG, "设备 $macAddress 连续 ${config.maxRetryCount} 次事件超时，直接断开重连")

            // 停止等待标记
            state.isWaitingForAck.set(0)

            // 直接调用设备断开回调
            notifyDeviceDisconnected(macAddress)
        }
    }

    /**
     * 开始扫描验证设备是否断开连接
     * @param macAddress 设备MAC地址
     */
    @Deprecated("现在直接断开重连，不再进行扫描验证")
    private fun startScanVerification(macAddress: String) {
        HostLoggerRegistry.get().d(TAG, "开始扫描验证设备 $macAddress 是否真的断开")

        // 检查蓝牙是否可用
        if (!disconnectionScanner.isBluetoothAvailable()) {
            HostLoggerRegistry.get().w(TAG, "蓝牙不可用，直接认为设备 $macAddress 已断开")
            deviceDisconnectedCallback?.invoke(macAddress)
            return
        }

        // 开始扫描验证
        disconnectionScanner.startScan(macAddress, config.scanTimeout)

        // 回调通知外部设备开始扫描验证
        scanVerificationCallback?.invoke(macAddress)
    }

    /**
     * 获取监控中的设备列表
     * @return 设备MAC地址列表
     */
    fun getMonitoredDevices(): List<String> {
        // Returns a copy of the keys at this moment, including devices that are not waiting.
        return deviceStates.keys.toList()
    }

    /**
     * 检查设备是否在等待事件
     * @param macAddress 设备MAC地址
     * @return 是否在等待事件
     */
    fun isWaitingForAck(macAddress: String): Boolean {
        // False both for a device that is not waiting and for one that is not in the map.
        return deviceStates[macAddress]?.isWaitingForAck?.get() == 1
    }

    /**
     * 获取设备重试次数
     * @param macAddress 设备MAC地址
     * @return 重试次数
     */
    fun getRetryCount(macAddress: String): Int {
        // Also zero for an unknown device, so this value cannot tell the two cases apart.
        return deviceStates[macAddress]?.retryCount?.get() ?: 0
    }

    /**
     * 重置设备状态
     * 当设备重新连接成功时调用
     * @param macAddress 设备MAC地址
     */
    fun notifyDeviceReconnected(macAddress: String) {
        // Leaves the state in the map and any pending check alive; clearing the flag is enough for
        // that check to do nothing.
        HostLoggerRegistry.get().d(TAG, "设备 $macAddress 重新连接成功")
        val state = deviceStates[macAddress]
        if (state != null) {
            state.retryCount.set(0)
            state.isWaitingForAck.set(0)
        }
    }

    /**
     * 通知设备断开连接
     * @param macAddress 设备MAC地址
     */
    fun notifyDeviceDisconnected(macAddress: String) {
        // Removing the state makes later events for this MAC address ignored, and lets the next
        // onDataSent start again with a retry count of zero.
        HostLoggerRegistry.get().w(TAG, "确认设备 $macAddress 已断开连接")

        // 清理设备状态
        deviceStates.remove(macAddress)

        // 调用断开连接回调
        deviceDisconnectedCallback?.invoke(macAddress)
    }

    /**
     * 清理所有资源
     */
    fun cleanup() {
        // Cancelling the scope's SupervisorJob stops pending checks and retry pauses, and any
        // later launch in this scope is cancelled at once, so timeout checks no longer run on this
        // instance. isEnabled and timeoutJobs are left as they are.
        HostLoggerRegistry.get().d(TAG, "开始清理ACK监控器资源")

        // 停止监控协程
        monitorScope.coroutineContext.cancel()

        // 清空设备状态
        deviceStates.clear()

        // 清理扫描器资源
        disconnectionScanner.cleanup()

        // 清理回调
        scanVerificationCallback = null
        deviceDisconnectedCallback = null

        HostLoggerRegistry.get().d(TAG, "ACK监控器资源清理完成")
    }

    /**
     * 强制停止对设备的扫描验证
     *
     * @param macAddress 设备MAC地址
     */
    fun forceStopScanningDevice(macAddress: String) {
        disconnectionScanner.forceStopScan(macAddress)
    }

    /**
     * 停止对设备的扫描验证
     *
     * @param macAddress 设备MAC地址
     */
    fun stopScanningDevice(macAddress: String) {
        disconnectionScanner.stopScan(macAddress)
    }

    /**
     * 检查设备是否正在扫描验证
     *
     * @param macAddress 设备MAC地址
     * @return 是否正在扫描验证
     */
    fun isScanningDevice(macAddress: String): Boolean {
        return disconnectionScanner.isScanning(macAddress)
    }

    /**
     * 检查扫描器是否正在扫描
     *
     * @return 是否正在扫描
     */
    fun isScannerRunning(): Boolean {
        return disconnectionScanner.isScanning()
    }

    /**
     * 获取扫描统计信息
     *
     * @return 扫描统计信息，可能为null
     */
    fun getScanStatistics(): DeviceDisconnectionScanner.ScanStatistics? = disconnectionScanner.getScanStatistics()

    /**
     * 获取设备状态信息
     * @param macAddress 设备MAC地址
     * @return 设备状态信息
     */
    fun getDeviceStateInfo(macAddress: String): DeviceStateInfo? {
        // Builds an immutable copy. Each field is read separately, so a copy taken while another
        // thread updates the state may combine old and new values.
        val state = deviceStates[macAddress] ?: return null

        return DeviceStateInfo(
            macAddress = state.macAddress,
            lastSendTime = state.lastSendTime,
            retryCount = state.retryCount.get(),
            isWaitingForAck = state.isWaitingForAck.get() == 1,
            lastEventTime = state.lastEventTime
        )
    }

    /**
     * 设备状态信息
     */
    data class DeviceStateInfo(
        val macAddress: String,
        val lastSendTime: Long,
        val retryCount: Int,
        val isWaitingForAck: Boolean,
        val lastEventTime: Long
    )
}
