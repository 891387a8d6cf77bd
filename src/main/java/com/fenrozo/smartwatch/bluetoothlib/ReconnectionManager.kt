/*
 * Runs a repeating check on its own handler thread that compares three views of each device: the
 * ConnectedDeviceManager registry, the shared disconnectedDevices set, and the system-level state
 * from isDeviceConnectedInSystem. On each pass it sorts registered devices by those states and
 * marks stale ones as disconnected. It also resyncs devices the system reports as connected but
 * the registry does not, refills deviceList from the callback when it is empty, and then
 * reconnects devices that are both disconnected and listed in deviceList. Every direct connect
 * passes through startGuardedDirectConnect, which reads the registry before and after creating a
 * manager; on the periodic path a failed direct connect falls back to scanAndConnectDevice. The
 * sets come in by reference and are changed both on the handler thread and on whatever thread
 * calls the public methods; startReconnectCheck begins the loop and cleanup ends the thread.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Handler
import android.os.HandlerThread

/**
 * 自动回连管理器
 * 
 * 负责管理设备的自动回连检测、定时任务检查、设备状态同步和回连逻辑
 */
class ReconnectionManager(
    private val context: Context,
    private val disconnectedDevices: MutableSet<String>,
    private val deviceList: MutableSet<String>,
    private val deviceListCallback: BleDeviceManager.DeviceListCallback?,
    private val isReconnectionEnabled: () -> Boolean,
    private val isBluetoothEnabled: () -> Boolean,
    private val createBleManager: (String) -> MyBleManager?,
    private val scanAndConnectDevice: (String) -> Unit,
    private val isDeviceConnectedInSystem: (String) -> Boolean,
    private val cancelPendingScan: (String) -> Unit
) {

    /**
     * Result of startGuardedDirectConnect: STARTED means a connect request was enqueued, not that
     * the link is up; ALREADY_ACTIVE means the guard found a connected or connecting manager,
     * including one that appeared while a new manager was being built; FAILED means
     * createBleManager returned null or an exception was thrown.
     */
    private enum class DirectConnectAttempt {
        STARTED,
        ALREADY_ACTIVE,
        FAILED
    }

    
    // ==================== 私有变量 ====================
    
    private var reconnectRunnable: Runnable? = null
    
    /**
     * Started at construction, so everything posted to handler (the periodic check and the delayed
     * reconnect in tryRecoverDeviceState) runs one at a time on this thread until cleanup quits
     * it.
     */
    private val reconnectThread = HandlerThread("ReconnectionManager").apply {
        start()
    }
    private val handler = Handler(reconnectThread.looper)
    
    // ==================== 私有方法 ====================
    
    /**
     * 检查并恢复设备列表
     */
    private fun checkAndRestoreDeviceList() {
        // Restores only when the local set is completely empty; a non-empty set is never merged
        // with the callback's list.
        if (deviceList.isEmpty()) {
            Logger.w("ReconnectionManager", "deviceList 为空，尝试通过回调获取设备列表")
            
            if (deviceListCallback != null) {
                try {
                    // This local name shadows the constructor property, which is why the writes
                    // below reach the shared set through this@ReconnectionManager.
                    val deviceList = deviceListCallback.getAutoReconnectDeviceList()
                    if (deviceList.isNotEmpty()) {
                        // 设备列表不为空，更新本地deviceList
                        this@ReconnectionManager.deviceList.clear()
                        this@ReconnectionManager.deviceList.addAll(deviceList)
                        Logger.d("ReconnectionManager", "通过回调恢复设备列表，设备数量: ${deviceList.size}, 设备列表: $deviceList")
                    } else {
                        Logger.d("ReconnectionManager", "回调返回的设备列表为空")
                    }
                } catch (e: Exception) {
                    Logger.e("ReconnectionManager", "通过回调获取设备列表失败: ${e.message}")
                }
            } else {
                Logger.w("ReconnectionManager", "设备列表回调未设置，无法恢复设备列表")
            }
        }
    }
    
    /**
     * 检查设备是否已经连接
     */
    private fun isDeviceConnected(deviceAddress: String): Boolean {
        return ConnectedDeviceManager.isDeviceConnected(deviceAddress)
    }

    /**
     * 经连接守卫检查后发起直连：已有实例则沿用，否则新建实例并登记
     */
    private fun startGuardedDirectConnect(deviceAddress: String, successLog: String): DirectConnectAttempt {
        val manager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        // First guard read; a manager that is connected or connecting blocks a new attempt, while
        // a missing or idle manager allows one.
        val shouldStartNewConnection = ReconnectGuard.canStartNewConnection(
            isConnected = manager?.isConnected == true,
            isConnecting = manager?.isConnecting == true
        )

        if (!shouldStartNewConnection) {
            // The pending scan is cancelled even when skipping, so a scan-based connect does not
            // start on top of the connection already in progress.
            cancelPendingScan(deviceAddress)
            Logger.w("ReconnectionManager", "设备 $deviceAddress 已连接或正在连接，跳过新建连接")
            return DirectConnectAttempt.ALREADY_ACTIVE
        }

        // Cancelled before the direct connect so that a scan and a direct attempt are not both
        // running for one address.
        cancelPendingScan(deviceAddress)

        return try {
            // An idle manager that is already registered is reused as it is and is not registered
            // again.
            if (manager != null) {
                val bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress)
                Logger.w("ReconnectionManager", "设备 $deviceAddress 已有未连接实例，沿用该实例回连")
                // One retry after 100 ms, a direct rather than autoConnect connection, and the
                // request is only queued; the method returns before the outcome is known.
                manager.connect(bluetoothDevice)
                    .retry(1, 100)
                    .useAutoConnect(false)
                    .enqueue()
                Logger.d("ReconnectionManager", successLog)
                DirectConnectAttempt.STARTED
            } else {
                // Building a manager can overlap with other work on the same address, so the
                // registry is read a second time before the new manager replaces anything.
                val myBleManager = createBleManager(deviceAddress) ?: return DirectConnectAttempt.FAILED
                val latestManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
                val latestShouldStart = ReconnectGuard.canStartNewConnection(
                    isConnected = latestManager?.isConnected == true,
                    isConnecting = latestManager?.isConnecting == true
                )
                if (!latestShouldStart) {
                    // The freshly built manager is closed and dropped, and the instance that
                    // became active meanwhile stays registered.
                    myBleManager.close()
                    Logger.w("ReconnectionManager", "设备 $deviceAddress 在创建连接期间已恢复，放弃替换")
                    return DirectConnectAttempt.ALREADY_ACTIVE
                }

                val bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress)
                // Registered before connect is called, so later guard reads and the periodic check
                // find this manager and see it as connecting instead of starting another one.
                ConnectedDeviceManager.addDevice(deviceAddress, myBleManager)
                myBleManager.setConnectionObserver(myBleManager)
                myBleManager.connect(bluetoothDevice)
                    .retry(1, 100)
                    .useAutoConnect(false)
                    .enqueue()
                Logger.d("ReconnectionManager", successLog)
                DirectConnectAttempt.STARTED
            }
        } catch (e: Exception) {
            // Covers, for example, getRemoteDevice rejecting a malformed address; the caller
            // decides whether to fall back to scanning.
            Logger.e("ReconnectionManager", "设备 $deviceAddress 直连失败: ${e.message}")
            DirectConnectAttempt.FAILED
        }
    }
    
    /**
     * 尝试恢复设备状态（当系统连接但框架断开时）
     */
    private fun tryRecoverDeviceState(deviceAddress: String) {
        // Acts only when the system reports a connection that the registry's manager does not; in
        // that case it forces the system link down, disconnects and unregisters the manager, marks
        // the device disconnected and schedules a scan.
        try {
            Logger.d("ReconnectionManager", "开始尝试恢复设备 $deviceAddress 的状态同步")
            
            // 检查系统连接状态
            val isSystemConnected = isDeviceConnectedInSystem(deviceAddress)
            
            if (!isSystemConnected) {
                Logger.w("ReconnectionManager", "设备 $deviceAddress 在系统级别也未连接，无需恢复")
                return
            }
            
            // 检查框架连接状态
            val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
            val isFrameworkConnected = deviceManager?.isConnected == true
            
            if (isFrameworkConnected) {
                Logger.d("ReconnectionManager", "设备 $deviceAddress 在框架中已连接，状态已同步")
                return
            }
            
            Logger.w("ReconnectionManager", "设备 $deviceAddress 状态不同步，系统显示已连接但框架显示断开，需要先断开系统级连接")
            
            // 系统显示已连接但框架显示未连接，需要先断开系统连接
            try {
                Logger.d("ReconnectionManager", "尝试断开设备 $deviceAddress 的系统级连接")
                ConnectedDeviceManager.forceDisconnectSystemConnection(deviceAddress, context)
            } catch (e: Exception) {
                // A failed system disconnect is logged only, and cleanup of the framework state
                // goes ahead anyway.
                Logger.w("ReconnectionManager", "断开系统级连接失败: ${e.message}")
                // 即使断开系统连接失败，也继续执行后续逻辑
            }
            
            // 断开BleManager连接（如果存在）
            if (deviceManager != null) {
                Logger.d("ReconnectionManager", "断开设备 $deviceAddress 的BleManager连接")
                // The disconnect is queued and not awaited before the registry entry is removed.
                deviceManager.disconnect().enqueue()
            }
            
            // 清理ConnectedDeviceManager中的状态
            ConnectedDeviceManager.removeDevice(deviceAddress)
            
            // 将设备移到disconnectedDevices列表，让自动回连检测处理
            if (!disconnectedDevices.contains(deviceAddress)) {
                disconnectedDevices.add(deviceAddress)
                Logger.d("ReconnectionManager", "设备 $deviceAddress 已添加到断开列表，等待重连")
            }
            
            // 延迟后尝试重新连接设备
            handler.postDelayed({
                if (deviceList.contains(deviceAddress)) {
                    Logger.d("ReconnectionManager", "设备 $deviceAddress 在自动回连列表中，延迟后尝试重连")
                    scanAndConnectDevice(deviceAddress)
                } else {
                    Logger.w("ReconnectionManager", "设备 $deviceAddress 不在自动回连列表中，无法自动重连")
                }
            }, 1000)
            
        } catch (e: Exception) {
            Logger.e("ReconnectionManager", "恢复设备 $deviceAddress 状态失败: ${e.message}")
        }
    }
    
    /**
     * 更新设备状态到管理器
     */
    private fun updateDeviceState(deviceAddress: String, isConnected: Boolean, isManualDisconnect: Boolean = false) {
        // Keeps a device in at most one of the registry and disconnectedDevices; a manual
        // disconnect takes priority over isConnected and removes it from both.
        Logger.d("ReconnectionManager", "更新设备状态: $deviceAddress, 新状态: ${if (isConnected) "连接" else "断开"}, 手动断开: $isManualDisconnect")
        
        // 状态互斥：确保设备只能存在于连接列表或断开列表中
        when {
            isManualDisconnect -> {
                // 手动断开：移除所有列表，设备不参与自动任何处理
                ConnectedDeviceManager.removeDevice(deviceAddress)
                disconnectedDevices.remove(deviceAddress)
                Logger.d("ReconnectionManager", "手动断开设备 $deviceAddress，已从所有列表中移除")
            }
            
            // This branch does not add the device to ConnectedDeviceManager; it relies on the
            // manager already being registered.
            isConnected -> {
                // 连接成功：从断开列表移除
                disconnectedDevices.remove(deviceAddress)
                Logger.d("ReconnectionManager", "设备 $deviceAddress 连接成功，从断开列表中移除")
            }
            
            else -> {
                // 断开连接：从连接列表移除，添加到断开列表
                ConnectedDeviceManager.removeDevice(deviceAddress)
                if (!disconnectedDevices.contains(deviceAddress)) {
                    disconnectedDevices.add(deviceAddress)
                    Logger.d("ReconnectionManager", "设备 $deviceAddress 断开连接，添加到断开列表")
                }
            }
        }
        
        // 验证状态互斥性
        val inConnectedList = ConnectedDeviceManager.getDeviceManager(deviceAddress) != null
        val inDisconnectedList = disconnectedDevices.contains(deviceAddress)
        
        // Manual disconnects are excluded so that they stay out of both places and are never
        // picked up for automatic reconnection.
        if (!isManualDisconnect && !inConnectedList && !inDisconnectedList) {
            Logger.w("ReconnectionManager", "警告：设备 $deviceAddress 不在任何列表中，添加到断开列表")
            disconnectedDevices.add(deviceAddress)
        }
    }
    
    // ==================== 公共方法 ====================
    
    /**
     * 批量重连所有断开的设备
     */
    fun batchReconnectAllDevices(useDirectConnect: Boolean = true) {
        // With Bluetooth off, the set is left untouched; the periodic check rechecks Bluetooth
        // every 15 s and reconnects these devices once it is on.
        if (!isBluetoothEnabled()) {
            Logger.w("ReconnectionManager", "蓝牙未开启，无法批量重连设备，但设备已保存在断开连接列表中，等待蓝牙开启后自动重连")
            return
        }
        
        // Snapshot so that later changes to the shared set do not affect this batch.
        val disconnectedDeviceList = disconnectedDevices.toList()
        
        if (disconnectedDeviceList.isEmpty()) {
            Logger.d("ReconnectionManager", "没有断开连接的设备需要重连")
            return
        }
        
        Logger.d("ReconnectionManager", "开始批量重连 ${disconnectedDeviceList.size} 个设备，使用${if (useDirectConnect) "直连" else "扫描"}方式")
        
        // The direct path hands off to immediateReconnectAllDevices, which repeats the Bluetooth
        // and empty checks on its own snapshot; the scan path calls scanAndConnectDevice for every
        // snapshot entry without filtering by deviceList.
        if (useDirectConnect) {
            // 使用直连方式，立即重连
            immediateReconnectAllDevices()
        } else {
            // 使用扫描方式，逐个重连
            disconnectedDeviceList.forEach { deviceAddress ->
                scanAndConnectDevice(deviceAddress)
            }
        }
    }
    
    /**
     * 清理回连管理器
     */
    fun cleanup() {
        // Removes the periodic runnable first; quitSafely then delivers messages that are already
        // due and drops delayed ones such as a pending recovery scan, and posts after this point
        // never run.
        stopReconnection()
        reconnectThread.quitSafely()
        Logger.d("ReconnectionManager", "回连管理器清理完成")
    }
    
    /**
     * 立即重连所有断开连接的设备
     */
    fun immediateReconnectAllDevices() {
        if (!isBluetoothEnabled()) {
            Logger.w("ReconnectionManager", "蓝牙未开启，跳过立即重连")
            return
        }
        
        // Every address in disconnectedDevices is tried, whether or not it is in deviceList;
        // entries stay in the set until a later check sees the device connected.
        val disconnectedDeviceList = disconnectedDevices.toList()
        
        if (disconnectedDeviceList.isEmpty()) {
            Logger.d("ReconnectionManager", "没有断开连接的设备需要重连")
            return
        }
        
        Logger.d("ReconnectionManager", "开始立即重连 ${disconnectedDeviceList.size} 个断开连接的设备")
        
        disconnectedDeviceList.forEach { deviceAddress ->
            try {
                Logger.d("ReconnectionManager", "立即重连设备: $deviceAddress")
                when (
                    startGuardedDirectConnect(
                        deviceAddress,
                        "设备 $deviceAddress 立即重连请求已发送"
                    )
                ) {
                    // Unlike the periodic check, a failure here is only logged and there is no
                    // fallback to scanning.
                    DirectConnectAttempt.FAILED -> {
                        Logger.e("ReconnectionManager", "创建设备 $deviceAddress 的连接管理器失败")
                    }
                    DirectConnectAttempt.STARTED,
                    DirectConnectAttempt.ALREADY_ACTIVE -> Unit
                }
            } catch (e: Exception) {
                Logger.e("ReconnectionManager", "立即重连设备 $deviceAddress 失败: ${e.message}")
            }
        }
        
        Logger.d("ReconnectionManager", "立即重连所有设备请求已完成")
    }
    
    /**
     * 立即重连单个设备
     */
    fun immediateReconnectSingleDevice(deviceAddress: String) {
        // Works on any address, even one that is in neither disconnectedDevices nor deviceList.
        if (!isBluetoothEnabled()) {
            Logger.w("ReconnectionManager", "蓝牙未开启，跳过立即重连设备: $deviceAddress")
            return
        }
        
        try {
            Logger.d("ReconnectionManager", "立即重连单个设备: $deviceAddress")

            when (
                startGuardedDirectConnect(
                    deviceAddress,
                    "设备 $deviceAddress 立即重连请求已发送"
                )
            ) {
                DirectConnectAttempt.FAILED -> {
                    Logger.e("ReconnectionManager", "创建设备 $deviceAddress 的连接管理器失败")
                }
                DirectConnectAttempt.STARTED,
                DirectConnectAttempt.ALREADY_ACTIVE -> Unit
            }
        } catch (e: Exception) {
            Logger.e("ReconnectionManager", "立即重连设备 $deviceAddress 失败: ${e.message}")
        }
    }
    
    /**
     * 暂停自动回连
     */
    fun pauseReconnection() {
        Logger.d("ReconnectionManager", "暂停自动回连")
    }
    
    /**
     * 恢复自动回连
     */
    fun resumeReconnection() {
        Logger.d("ReconnectionManager", "恢复自动回连")
    }
    
    /**
     * 启动自动回连定时任务
     */
    fun startReconnectCheck(initialDelayMs: Long = 2000L) {
        Logger.d("ReconnectionManager", "开始自动回连检测")
        // Removing the previous runnable means a second call restarts the loop on the new delay
        // instead of running two loops.
        reconnectRunnable?.let { handler.removeCallbacks(it) }

        reconnectRunnable = object : Runnable {
            override fun run() {
                // While paused it checks again every 30 s, and while Bluetooth is off every 15 s;
                // no state is changed in either case.
                if (!isReconnectionEnabled()) {
                    Logger.d("ReconnectionManager", "自动回连已暂停")
                    handler.postDelayed(this, 30000)
                    return
                }

                if (!isBluetoothEnabled()) {
                    Logger.d("ReconnectionManager", "蓝牙未开启，跳过自动回连检测")
                    handler.postDelayed(this, 15000)
                    return
                }

                Logger.d("ReconnectionManager", "自动回连检测中...")

                // Results are collected first and applied after the iteration, so the removeDevice
                // calls in updateDeviceState happen only once the loop over registry addresses has
                // finished.
                val devicesToMarkDisconnected = mutableListOf<String>()
                val devicesToRecover = mutableListOf<String>()

                ConnectedDeviceManager.getConnectedDeviceAddresses().forEach { deviceAddress ->
                    val bleManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
                    val frameworkConnected = bleManager?.isConnected() == true
                    val frameworkConnecting = bleManager?.isConnectingState() == true
                    val systemConnected = isDeviceConnectedInSystem(deviceAddress)

                    Logger.d(
                        "ReconnectionManager",
                        "设备 $deviceAddress 状态检查: 框架连接=$frameworkConnected, 框架正在连接=$frameworkConnecting, 系统连接=$systemConnected"
                    )

                    // Decision table: connecting is skipped; disconnected in both views is marked
                    // disconnected; system-only is resynced; framework-only is marked
                    // disconnected; connected in both views needs no action.
                    if (frameworkConnecting) {
                        Logger.d("ReconnectionManager", "设备 $deviceAddress 正在连接中，跳过断开检测")
                    } else if (!frameworkConnected && !systemConnected) {
                        Logger.w("ReconnectionManager", "发现 ConnectedDeviceManager 中的设备 $deviceAddress 确实已断开，移动到 disconnectedDevices")
                        devicesToMarkDisconnected.add(deviceAddress)
                    } else if (!frameworkConnected && systemConnected) {
                        Logger.w("ReconnectionManager", "发现设备 $deviceAddress 框架状态不同步，系统显示已连接，尝试恢复状态")
                        devicesToRecover.add(deviceAddress)
                    } else if (frameworkConnected && !systemConnected) {
                        Logger.w("ReconnectionManager", "发现设备 $deviceAddress 系统状态不同步，框架显示已连接但系统显示断开，标记为断开")
                        devicesToMarkDisconnected.add(deviceAddress)
                    }
                }

                devicesToMarkDisconnected.forEach { deviceAddress ->
                    updateDeviceState(deviceAddress, false)
                }

                devicesToRecover.forEach { deviceAddress ->
                    Logger.d("ReconnectionManager", "尝试恢复设备 $deviceAddress 的状态同步")
                    tryRecoverDeviceState(deviceAddress)
                }

                // Must run before the loops below, which read deviceList.
                checkAndRestoreDeviceList()

                // Catches deviceList entries that are connected nowhere and missing from
                // disconnectedDevices, for example after a restore, so the next loop reconnects
                // them.
                deviceList.forEach { deviceAddress ->
                    val isFrameworkConnected = isDeviceConnected(deviceAddress)
                    val isSystemConnected = isDeviceConnectedInSystem(deviceAddress)
                    if (!isFrameworkConnected && !isSystemConnected && !disconnectedDevices.contains(deviceAddress)) {
                        Logger.w("ReconnectionManager", "发现自动回连设备 $deviceAddress 处于未连接游离状态，自动补入 disconnectedDevices")
                        updateDeviceState(deviceAddress, false)
                    }
                }

                // Only addresses present in both sets are acted on; disconnected devices outside
                // deviceList are kept but never reconnected here.
                disconnectedDevices.forEach { deviceAddress ->
                    if (!deviceList.contains(deviceAddress)) {
                        Logger.d("ReconnectionManager", "设备 $deviceAddress 不在自动回连列表中，跳过回连")
                        return@forEach
                    }

                    // Skips an address whose connection is already in progress so that it is not
                    // attempted twice.
                    if (ConnectedDeviceManager.isDeviceConnecting(deviceAddress)) {
                        Logger.d("ReconnectionManager", "设备 $deviceAddress 正在连接中，跳过本轮回连")
                        return@forEach
                    }

                    val isFrameworkConnected = isDeviceConnected(deviceAddress)
                    val isSystemConnected = isDeviceConnectedInSystem(deviceAddress)
                    Logger.d(
                        "ReconnectionManager",
                        "检查断开设备 $deviceAddress: 框架连接=$isFrameworkConnected, 系统连接=$isSystemConnected"
                    )

                    // Disconnected in both views reconnects; system-only resyncs; connected in
                    // both views moves the device out of disconnectedDevices; framework-only is
                    // only logged.
                    when {
                        !isFrameworkConnected && !isSystemConnected -> {
                            Logger.w("ReconnectionManager", "设备 $deviceAddress 确实断开且在自动回连列表中，尝试重连...")
                            try {
                                Logger.d("ReconnectionManager", "尝试直连设备 $deviceAddress")
                                when (
                                    startGuardedDirectConnect(
                                        deviceAddress,
                                        "设备 $deviceAddress 直连请求已发送"
                                    )
                                ) {
                                    DirectConnectAttempt.FAILED -> {
                                        Logger.e("ReconnectionManager", "创建设备 $deviceAddress 的连接管理器失败，尝试扫描连接")
                                        // On this path a FAILED direct connect, or an exception in
                                        // the catch below, falls back to a scan-based connect.
                                        scanAndConnectDevice(deviceAddress)
                                    }
                                    DirectConnectAttempt.STARTED,
                                    DirectConnectAttempt.ALREADY_ACTIVE -> Unit
                                }
                            } catch (e: Exception) {
                                Logger.e("ReconnectionManager", "设备 $deviceAddress 直连失败: ${e.message}，尝试扫描连接")
                                scanAndConnectDevice(deviceAddress)
                            }
                        }

                        !isFrameworkConnected && isSystemConnected -> {
                            Logger.w("ReconnectionManager", "设备 $deviceAddress 状态不同步，系统显示已连接，尝试恢复状态")
                            tryRecoverDeviceState(deviceAddress)
                        }

                        isFrameworkConnected && isSystemConnected -> {
                            Logger.w("ReconnectionManager", "设备 $deviceAddress 状态不同步，两个都显示已连接，移动到连接列表")
                            updateDeviceState(deviceAddress, true)
                        }

                        else -> {
                            Logger.w("ReconnectionManager", "设备 $deviceAddress 已连接")
                        }
                    }
                }

                ConnectedDeviceManager.printBleManagerStatistics()

                // Polls every 8 s while at least one disconnected device is also in deviceList,
                // otherwise every 30 s; for example, disconnected {A} with deviceList {B} gives 30
                // s.
                val nextIntervalMs = when {
                    disconnectedDevices.isNullOrEmpty() -> 30000L
                    disconnectedDevices.any { deviceList.contains(it) } -> 8000L
                    else -> 30000L
                }
                handler.postDelayed(this, nextIntervalMs)
            }
        }
        // A negative initial delay is clamped to 0, so the first check runs as soon as the handler
        // is free.
        val startDelay = initialDelayMs.coerceAtLeast(0L)
        handler.postDelayed(reconnectRunnable!!, startDelay)
    }
    
    /**
     * 停止所有回连检测
     */
    fun stopReconnection() {
        Logger.d("ReconnectionManager", "停止所有回连检测")
        // Removes only queued runs of the runnable; a run that is already executing is not
        // interrupted.
        reconnectRunnable?.let { handler.removeCallbacks(it) }
        reconnectRunnable = null
    }
}
