/*
 * Keeps the app's Bluetooth LE device connections in one process-wide object: it stores the app's
 * event listeners, builds a MyBleManager for each address it connects, and hands scanning, state
 * tracking, state correction and periodic reconnection to helper managers. Each manager's
 * callbacks forward events to the app listeners and also update two shared sets:
 * disconnectedDevices (addresses waiting to reconnect) and deviceList (the auto-reconnect set).
 * Both sets are passed by reference to DeviceStateManager, DeviceStateCorrector and
 * ReconnectionManager, so changes made here are visible to them. init must run first, because the
 * context and every manager are lateinit and are only assigned there. When Bluetooth turns off,
 * scans stop, reconnection pauses and all connections are torn down; when it turns on,
 * reconnection resumes. connectDevice allows only one connected address at a time.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresPermission
import java.util.UUID

/**
 * Both lint checks are silenced for the whole object; the Context it holds is the application
 * context taken in init, not the caller's Context.
 */
@SuppressLint("StaticFieldLeak", "MissingPermission")
object BleDeviceManager {

    /**
     * Any method that reads this before init throws UninitializedPropertyAccessException, because
     * the property is lateinit.
     */
    private lateinit var context: Context
    /**
     * Set in init from its config argument, which defaults to Config().
     */
    lateinit var config: Config
    private const val TAG = "BleDeviceManager"
    
    /**
     * Created in initManagers after deviceStateCorrector, because its constructor takes the
     * corrector; most state queries and data sends pass through it without an isInitialized check.
     */
    internal lateinit var deviceStateManager: DeviceStateManager
    private lateinit var bluetoothStateManager: BluetoothStateManager
    internal lateinit var scanManager: ScanManager
    /**
     * Built in initDeviceStateCorrector, which init calls before initManagers, so it exists when
     * DeviceStateManager receives it.
     */
    private lateinit var deviceStateCorrector: DeviceStateCorrector
    /**
     * bluetoothStateManager is created and initialised before this is assigned, which is why
     * resumeReconnection checks ::reconnectionManager.isInitialized before using it.
     */
    private lateinit var reconnectionManager: ReconnectionManager
    
    // 设备列表管理
    internal val disconnectedDevices = mutableSetOf<String>()
    /**
     * The auto-reconnect set: the connected callback disconnects addresses missing from it, and
     * both the disconnect and failed-connect callbacks schedule reconnection only for addresses in
     * it.
     */
    internal val deviceList = mutableSetOf<String>()
    
    // 扫描时缓存的设备广播名
    private val pendingAdvertisedNames = java.util.concurrent.ConcurrentHashMap<String, String>()
    
    // 设备列表回调
    private var deviceListCallback: DeviceListCallback? = null
    
    /**
     * This and the listeners below are assigned once in init; every call goes through a try/catch,
     * so an exception in app code is logged and the bookkeeping after it still runs.
     */
    private var dataListener: ((BluetoothDevice, UUID, ByteArray) -> Unit)? = null
    private var connectListener: ((BluetoothDevice) -> Unit)? = null
    private var readyListener: ((BluetoothDevice) -> Unit)? = null
    private var disconnectListener: ((BluetoothDevice, Int) -> Unit)? = null
    private var failedConnectListener: ((BluetoothDevice, Int) -> Unit)? = null
    /**
     * isInitialized does not check this listener; it checks only the other eight.
     */
    private var notificationEnabledListener: ((BluetoothDevice) -> Unit)? = null
    private var dataReadListener: ((BluetoothDevice, UUID, ByteArray) -> Unit)? = null
    private var disconnectingListener: ((BluetoothDevice) -> Unit)? = null
    private var connectingListener: ((BluetoothDevice) -> Unit)? = null
    
    // 全局自动回连开关
    var isReconnectionEnabled = true
        /**
         * Only pauseReconnection, resumeReconnection and stopReconnection change this. The
         * corrector and ReconnectionManager read it through a lambda, so they always see the
         * current value.
         */
        private set
    
    // 状态验证器
    private val deviceStateValidator = DeviceStateValidator()
    
    // 设备列表回调接口
    interface DeviceListCallback {
        // Supplies the app's list of addresses to reconnect. DeviceStateManager and
        // ReconnectionManager receive the instance stored at the moment initManagers runs.
        fun getAutoReconnectDeviceList(): List<String>
    }

    /**
     * Skips with an error log before init; otherwise ReconnectionManager does the work, and
     * useDirectConnect defaults to true.
     */
    fun batchReconnectAllDevices(useDirectConnect: Boolean = true) {
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法批量重连设备")
            return
        }
        
        reconnectionManager.batchReconnectAllDevices(useDirectConnect)
    }

    /**
     * Has no isInitialized guard, so calling it before init throws on the lateinit
     * deviceStateManager.
     */
    fun checkAndCorrectDeviceStatus(deviceAddress: String): Boolean {
        return deviceStateManager.checkAndCorrectDeviceStatus(deviceAddress)
    }

    /**
     * 创建BleManager实例
     */
    private fun createBleManager(deviceAddress: String): MyBleManager? {
        // Builds a manager whose callbacks join the app listeners to the reconnection logic. It
        // does not register the instance in ConnectedDeviceManager; callers do that only after
        // their second hasActiveConnection check. deviceAddress is used only for logging.
        Logger.d(TAG, "开始创建BleManager实例: $deviceAddress")
        
        try {
            val bleManager = MyBleManager(
                context,
                onDataReceived = { device, uuid, data ->
                    try {
                        // Data and read events are passed straight through; connection-state
                        // callbacks below also update the shared sets.
                        dataListener?.invoke(device, uuid, data)
                    } catch (e: Exception) {
                        Logger.e(TAG, "调用 dataListener 回调失败: ${e.message}")
                    }
                },
                onDataRead = { device, uuid, data ->
                    try {
                        dataReadListener?.invoke(device, uuid, data)
                    } catch (e: Exception) {
                        Logger.e(TAG, "调用 dataReadListener 回调失败: ${e.message}")
                    }
                },
                onDeviceConnectingNew = {
                    Logger.d(TAG, "设备 ${it.address} 正在连接...")
                    try {
                        connectingListener?.invoke(it)
                    } catch (e: Exception) {
                        Logger.e(TAG, "调用 connectingListener 回调失败: ${e.message}")
                    }
                },
                onDeviceConnectedNew = { device ->
                    Logger.d(TAG, "设备 ${device.address} 连接成功")
                    
                    // 成功连接后，立刻停止该设备的扫描
                    scanManager.stopScan(device.address)
                    
                    // 检查设备是否在自动回连列表中，只有在列表中的设备才能正常连接
                    val isInAutoReconnectList = deviceStateManager.isDeviceInAutoReconnectList(device.address)
                    
                    if (!isInAutoReconnectList) {
                        // Only addresses in the auto-reconnect list may stay connected. Any other
                        // address is disconnected 100 ms later on the main looper, and the app's
                        // connect listener is never called for it. A caller that wants a
                        // connection must therefore add the address with
                        // addDeviceToAutoReconnectList first; disconnectDevice removes it, so a
                        // later connection to that address is dropped here.
                        Logger.w(TAG, "设备 ${device.address} 连接成功但不在自动回连列表中，自动断开连接")
                        
                        // 直接在这里处理断开连接，不回调上层
                        Handler(Looper.getMainLooper()).postDelayed({
                            // The manager is looked up again inside the delayed block, because
                            // within those 100 ms it may have been removed or may already be
                            // disconnected.
                            val deviceManager = ConnectedDeviceManager.getDeviceManager(device.address)
                            if (deviceManager != null && deviceManager.isConnected) {
                                Logger.d(TAG, "自动断开设备 ${device.address}，因为不在自动回连列表中")
                                deviceManager.disconnect().enqueue()
                            }
                        }, 100)
                    } else {
                        // 只有在自动回连列表中的设备才正常回调
                        try {
                            // The app is told about the connection before the state update below,
                            // so inside the listener the address may still show in
                            // getDisconnectedDeviceAddresses.
                            connectListener?.invoke(device)
                        } catch (e: Exception) {
                            Logger.e(TAG, "调用 connectListener 回调失败: ${e.message}")
                        }
                        
                        // Passing newState=true removes the address from disconnectedDevices and
                        // refreshes its validation timestamp; the next line adds it to the
                        // auto-reconnect list again, where it already is.
                        updateDeviceState(device.address, true, false)
                        deviceStateManager.addDeviceToAutoReconnectList(device.address)
                    }
                },
                onDeviceReadyNew = { device ->
                    Logger.d(TAG, "设备 ${device.address} 准备就绪")
                    
                    // 设备就绪，立即停止可能存在的预留扫描任务
                    scanManager.stopScan(device.address)
                    
                    try {
                        // Only the scan is cancelled here; the connected callback has already
                        // updated the state.
                        readyListener?.invoke(device)
                    } catch (e: Exception) {
                        Logger.e(TAG, "调用 readyListener 回调失败: ${e.message}")
                    }
                },
                onDeviceDisconnectingNew = { device ->
                    Logger.w(TAG, "设备 ${device.address} 正在断开连接")
                    try {
                        // Only notifies the app; no set changes until the disconnected callback
                        // arrives.
                        disconnectingListener?.invoke(device)
                    } catch (e: Exception) {
                        Logger.e(TAG, "调用 disconnectingListener 回调失败: ${e.message}")
                    }
                },
                onDeviceDisconnectedNew = { device, reason ->
                    Logger.w(TAG, "设备 ${device.address} 断开连接，原因: $reason")
                    
                    // 只从连接列表中移除，自动回连列表保持不变
                    ConnectedDeviceManager.removeDevice(device.address)
                    updateDeviceState(device.address, false, false)
                    
                    try {
                        // The state is updated before the app is notified, so the listener already
                        // sees the address in disconnectedDevices and without a registered
                        // manager.
                        disconnectListener?.invoke(device, reason)
                    } catch (e: Exception) {
                        Logger.e(TAG, "调用 disconnectListener 回调失败: ${e.message}")
                    }
                    
                    // 检查是否在自动回连列表中，如果在则进行回连
                    if (isReconnectionEnabled && deviceList.contains(device.address)) {
                        // The reconnect is only scheduled, 2 s later on the main looper; the flag
                        // and list checks here are made at disconnect time.
                        Logger.d(TAG, "设备 ${device.address} 在自动回连列表中，立即尝试回连")
                        // 设备断开后立即尝试回连，不需要等待定时器
                        Handler(Looper.getMainLooper()).postDelayed({
                            // The conditions are re-checked after 2 s. A disconnectDevice call or
                            // a successful reconnect in the meantime stops this scan.
                            if (deviceList.contains(device.address) &&
                                !deviceStateManager.isDeviceConnected(device.address) && 
                                disconnectedDevices.contains(device.address)) {
                                Logger.d(TAG, "开始自动回连: ${device.address}")
                                scanManager.scanAndConnectDevice(device.address)
                            }
                        }, 2000) // 延迟2秒后尝试回连
                    } else {
                        // For example, after disconnectDevice(addr) the address is no longer in
                        // deviceList, so its disconnect ends here without a scan.
                        Logger.d(TAG, "设备 ${device.address} 不在自动回连列表中，跳过回连")
                    }
                },
                onDeviceFailedToConnectNew = { device, reason ->
                    Logger.e(TAG, "设备 ${device.address} 连接失败，原因: $reason")
                    
                    // 确保从连接列表中移除，保存到断开连接列表
                    ConnectedDeviceManager.removeDevice(device.address)
                    updateDeviceState(device.address, false, false)
                    
                    try {
                        // The app sees the failure after the registry entry is removed and the
                        // address is added to disconnectedDevices.
                        failedConnectListener?.invoke(device, reason)
                    } catch (e: Exception) {
                        Logger.e(TAG, "调用 failedConnectListener 回调失败: ${e.message}")
                    }
                    
                    // 检查是否在自动回连列表中，如果在则进行回连
                    if (isReconnectionEnabled && deviceList.contains(device.address)) {
                        // 检查蓝牙是否开启，如果未开启则不进行连接尝试
                        val isBluetoothEnabled = bluetoothStateManager.isBluetoothEnabled()
                        // With Bluetooth off, nothing more is tried here; the address stays in
                        // disconnectedDevices, and handleBluetoothTurnedOn starts the reconnect
                        // work once Bluetooth is back on.
                        if (isBluetoothEnabled) {
                            // Unlike the disconnect path, the scan starts at once, with no delay
                            // and no second check of connection state.
                            Logger.w(TAG, "设备 ${device.address} 直连失败，尝试使用扫描方式回连")
                            // 直接使用扫描方式连接
                            scanManager.scanAndConnectDevice(device.address)
                        }
                    }
                },
                onNotificationEnabled = { device ->
                    Logger.d(TAG, "设备 ${device.address} 通知通道开启成功")
                    try {
                        // Only forwards the event; the state is not touched.
                        notificationEnabledListener?.invoke(device)
                    } catch (e: Exception) {
                        Logger.e(TAG, "调用 notificationEnabledListener 回调失败: ${e.message}")
                    }
                }
            )
            
            // Reached only when the constructor did not throw; the statistics printed next are
            // ConnectedDeviceManager's, and the new instance is not in them yet.
            Logger.d(TAG, "BleManager实例创建成功: $deviceAddress")
            
            // 打印统计信息
            ConnectedDeviceManager.printBleManagerStatistics()
            
            return bleManager
        } catch (e: Exception) {
            // Every caller treats null as "could not create" and logs it instead of connecting.
            Logger.e(TAG, "创建BleManager失败: $deviceAddress, 错误: ${e.message}")
            return null
        }
    }

    //region 蓝牙状态管理
    /**
     * 处理蓝牙关闭事件
     */
    private fun handleBluetoothTurnedOff() {
        // 停止所有扫描
        scanManager.stopAllScans()
        
        // 暂停自动回连机制
        pauseReconnection()
        
        // 将所有已连接设备保存到断开连接列表，以便后续重连
        val connectedAddresses = ConnectedDeviceManager.getConnectedDeviceAddresses()
        // pauseReconnection above has already set isReconnectionEnabled to false, so disconnect
        // callbacks caused by the teardown do not schedule reconnects. Each connected address is
        // first put into disconnectedDevices so it can be reconnected once Bluetooth is back on.
        if (connectedAddresses.isNotEmpty()) {
            // getConnectedDeviceAddresses lists registered managers, so the count includes
            // instances that are registered but idle.
            Logger.d(TAG, "蓝牙关闭，保存 ${connectedAddresses.size} 个已连接设备的地址用于后续重连")
            connectedAddresses.forEach { address ->
                // 更新设备状态到断开列表
                updateDeviceState(address, false, false)
            }
        }
        
        // This second pass gives the app a disconnect event with reason 0, the value this object
        // passes for disconnects it reports itself, and then queues a disconnect request on each
        // manager.
        connectedAddresses.forEach { address ->
            try {
                Logger.d(TAG, "蓝牙关闭，断开设备: $address")
                // A missing manager makes both the device and the disconnect call null-safe
                // no-ops, and no event is sent for that address.
                val deviceManager = ConnectedDeviceManager.getDeviceManager(address)
                val device = deviceManager?.bluetoothDevice
                
                // 主动触发一次断开回调，通知上层设备已断开
                device?.let {
                    Logger.d(TAG, "蓝牙关闭，向下面回调设备断开状态: ${it.address}")
                    
                    try {
                        disconnectListener?.invoke(it, 0)
                    } catch (e: Exception) {
                        Logger.e(TAG, "调用 disconnectListener 回调失败: ${e.message}")
                    }
                }
                
                // 主动向设备发送断开连接请求
                deviceManager?.disconnect()?.enqueue()
            } catch (e: Exception) {
                // Each address has its own try, so one failure does not stop the others from being
                // disconnected or the registry from being cleared.
                Logger.e(TAG, "断开设备 $address 失败: ${e.message}")
            }
        }
        // The registry is emptied after all disconnect requests are queued, so a later
        // connectDevice for one of these addresses creates a new manager.
        ConnectedDeviceManager.clearAllDevices()
        // The count equals the addresses just marked disconnected plus any that were already
        // waiting.
        Logger.d(TAG, "蓝牙关闭，所有设备已断开，扫描已停止，${disconnectedDevices.size} 个设备等待重连")
    }

    /**
     * 处理蓝牙开启事件
     */
    private fun handleBluetoothTurnedOn() {
        // The isInitialized check exists because this runs from a BluetoothStateManager callback,
        // which is registered during init.
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法处理蓝牙开启事件")
            return
        }
        
        // 启动自动回连机制
        scanManager.init()
        resumeReconnection()
        
        // 检查蓝牙是否已经开启
        val isBluetoothEnabled = bluetoothStateManager.isBluetoothEnabled()
        // The adapter is checked again because the event alone is not trusted; only if it reports
        // enabled does the reconnect check start and every waiting device get an immediate
        // attempt.
        if (isBluetoothEnabled) {
            Logger.d(TAG, "蓝牙开启，立即开始重连之前断开的设备")
            reconnectionManager.startReconnectCheck()
            reconnectionManager.immediateReconnectAllDevices()
        }
    }
    //endregion

    private fun hasActiveConnection(deviceAddress: String): Boolean {
        // The result is the negation of ReconnectGuard.canStartNewConnection for the connected and
        // connecting flags. With no registered manager, both flags are false.
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        val isConnected = deviceManager?.isConnected == true
        val isConnecting = deviceManager?.isConnecting == true
        return !ReconnectGuard.canStartNewConnection(isConnected, isConnecting)
    }

    private fun initDeviceStateCorrector() {
        // The corrector receives a new, empty connectedDevices map, not ConnectedDeviceManager's
        // registry, so what it tracks there is separate from the registered instances. Its lambdas
        // call deviceStateManager and scanManager, which initManagers assigns later, so it must
        // not call them before init has finished.
        deviceStateCorrector = DeviceStateCorrector(
            context = context,
            connectedDevices = mutableMapOf<String, MyBleManager>(),
            disconnectedDevices = disconnectedDevices,
            autoReconnectDevices = deviceList,
            deviceStateValidator = deviceStateValidator,
            isReconnectionEnabled = { isReconnectionEnabled },
            getBluetoothAdapter = { getBluetoothAdapter() },
            createBleManager = { deviceAddress -> createBleManager(deviceAddress) },
            addDeviceToAutoReconnectList = { deviceAddress -> deviceStateManager.addDeviceToAutoReconnectList(deviceAddress) },
            removeDeviceFromAutoReconnectList = { deviceAddress -> deviceStateManager.removeDeviceFromAutoReconnectList(deviceAddress) },
            scanAndConnectDevice = { deviceAddress -> scanManager.scanAndConnectDevice(deviceAddress) }
        )
    }

    /**
     * 初始化管理器
     */
    private fun initManagers() {
        // 初始化蓝牙状态管理器
        bluetoothStateManager = BluetoothStateManager(
            context = context,
            onBluetoothTurnedOff = { handleBluetoothTurnedOff() },
            onBluetoothTurnedOn = { handleBluetoothTurnedOn() }
        )
        // bluetoothStateManager is initialised first; its off/on handlers use scanManager and
        // reconnectionManager, which are assigned below.
        bluetoothStateManager.init()
        
        // 初始化扫描管理器
        scanManager = ScanManager(
            onDeviceFound = { device, advertisedName ->
                // 缓存扫描到的广播名字
                if (!advertisedName.isNullOrBlank()) {
                    // A found device's trimmed advertised name is cached under its address until
                    // consumePendingAdvertisedName takes it. A null or blank name leaves any
                    // earlier cached name in place. Every found device then goes straight to
                    // connectDevice.
                    pendingAdvertisedNames[device.address] = advertisedName.trim()
                    Logger.d(TAG, "缓存扫描广播名: ${device.address} -> $advertisedName")
                }
                connectDevice(device)
            },
            onScanFailed = { deviceAddress, errorCode ->
                Logger.e(TAG, "扫描设备 $deviceAddress 失败，错误码: $errorCode")
                
                // 如果设备在自动回连列表中，尝试直接连接（带防抖复核以防止并发连接）
                if (deviceList.contains(deviceAddress)) {
                    // After a failed scan, only auto-reconnect addresses get a direct connection
                    // attempt, and startGuardedDirectConnect checks for an active connection both
                    // before and after creating a manager.
                    startGuardedDirectConnect(
                        deviceAddress = deviceAddress,
                        successLog = "设备 ${deviceAddress} 扫描失败后的直连请求已发送"
                    )
                } else {
                    // An address outside deviceList would be disconnected by the connected
                    // callback anyway, so no attempt is made.
                    Logger.w(TAG, "设备 ${deviceAddress} 不在自动回连列表中，跳过直连")
                }
            },
            shouldContinueReconnect = { deviceAddress ->
                // 如果已经存在连接或连接中状态，跳过扫描
                !hasActiveConnection(deviceAddress)
            }
        )
        // The predicate passed above makes the scanner stop reconnecting an address once
        // hasActiveConnection reports it connected or connecting.
        scanManager.init()
        
        // 初始化设备状态管理器
        deviceStateManager = DeviceStateManager(
            disconnectedDevices = disconnectedDevices,
            deviceList = deviceList,
            deviceListCallback = deviceListCallback,
            deviceStateValidator = deviceStateValidator,
            deviceStateCorrector = deviceStateCorrector,
            disconnectCallback = { deviceAddress ->
                Logger.w(TAG, "设备 $deviceAddress 未连接，触发断开连接回调")
                
                // 获取BluetoothDevice对象
                val bluetoothAdapter = getBluetoothAdapter()
                val bluetoothDevice = bluetoothAdapter?.getRemoteDevice(deviceAddress)
                
                if (bluetoothDevice != null) {
                    // The address is turned into a BluetoothDevice through the adapter, and the
                    // app receives reason 0, the same value used for the synthetic events during
                    // Bluetooth shutdown.
                    try {
                        disconnectListener?.invoke(bluetoothDevice, 0)
                        Logger.d(TAG, "已触发设备 $deviceAddress 未连接回调")
                    } catch (e: Exception) {
                        Logger.e(TAG, "调用 disconnectListener 回调失败: ${e.message}")
                    }
                } else {
                    // Reached when the adapter is null, for example on hardware without Bluetooth;
                    // the app gets no event then.
                    Logger.e(TAG, "无法获取设备 $deviceAddress 的BluetoothDevice对象")
                }
            }
        )
        
        // 初始化回连管理器
        reconnectionManager = ReconnectionManager(
            context = context,
            disconnectedDevices = disconnectedDevices,
            deviceList = deviceList,
            deviceListCallback = deviceListCallback,
            isReconnectionEnabled = { isReconnectionEnabled },
            isBluetoothEnabled = { bluetoothStateManager.isBluetoothEnabled() },
            createBleManager = { deviceAddress -> createBleManager(deviceAddress) },
            scanAndConnectDevice = { deviceAddress -> scanManager.scanAndConnectDevice(deviceAddress) },
            isDeviceConnectedInSystem = { deviceAddress -> isDeviceConnectedInSystem(deviceAddress) },
            cancelPendingScan = { deviceAddress -> scanManager.stopScan(deviceAddress) }
        )
        
        // 启动定期回连检查
        reconnectionManager.startReconnectCheck()
    }

    /**
     * Runs first in init; the validator's callback and timer are started before any manager
     * exists.
     */
    private fun initStateValidator() {
        // 初始化状态验证器统计
        deviceStateValidator.setValidationCallback(InitStateValidatorCallback())
        
        // 启动状态验证器
        deviceStateValidator.startStateValidation()
    }

    /**
     * Connects from an address instead of a scan result. Unlike connectDevice, it does not
     * disconnect other addresses, and it reuses a registered but idle manager. The request
     * settings (one retry after 100 ms, autoConnect off) are the same as in connectDevice.
     */
    private fun startGuardedDirectConnect(deviceAddress: String, successLog: String) {
        // 二次防抖：确认无活动连接再尝试直连
        if (hasActiveConnection(deviceAddress)) {
            // This guard drops reconnect attempts that are out of date, such as a scan failure
            // reported after the device was reached another way.
            Logger.w(TAG, "设备 ${deviceAddress} 已连接或正在连接，忽略过期回连")
            return
        }

        try {
            val existingManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
            if (existingManager != null) {
                // 复用已有实例进行直连
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                // getRemoteDevice makes a device object from the address without scanning; an
                // invalid address throws, and the outer catch logs it.
                val device = bluetoothAdapter.getRemoteDevice(deviceAddress)
                Logger.w(TAG, "设备 ${deviceAddress} 已有未连接实例，沿用该实例回连")
                // The existing instance stays registered, so it is not added to the registry
                // again.
                existingManager.connect(device)
                    .retry(1, 100)
                    .useAutoConnect(false)
                    .enqueue()
                // 不重复添加到集合
                return
            }

            // 创建新的BleManager实例并原子注册
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            val device = bluetoothAdapter.getRemoteDevice(deviceAddress)
            val newBleManager = createBleManager(deviceAddress)
            if (newBleManager != null) {
                // 再次检查，避免创建期间的并发
                if (hasActiveConnection(deviceAddress)) {
                    // Another path registered or connected this address while the manager was
                    // being built, so the new instance is closed and never registered.
                    Logger.w(TAG, "设备 ${deviceAddress} 在创建连接期间已恢复，放弃替换")
                    newBleManager.close()
                    return
                }
                // The instance is registered before the observer is set and before connect, so any
                // callback that looks it up by address finds it.
                ConnectedDeviceManager.addDevice(deviceAddress, newBleManager)
                // The manager is passed as its own connection observer, the same as in
                // connectDevice.
                newBleManager.setConnectionObserver(newBleManager)
                newBleManager
                    .connect(device)
                    .retry(1, 100)
                    .useAutoConnect(false)
                    .enqueue()
                Logger.d(TAG, successLog)
            } else {
                Logger.e(TAG, "创建设备 ${deviceAddress} 的连接管理器失败")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "设备 ${deviceAddress} 直连失败: ${e.message}")
        }
    }

    /**
     * 尝试恢复设备状态（当发现状态不同步时）
     */
    private fun tryRecoverDeviceState(deviceAddress: String) {
        // Acts only when the system reports a connection that this object has no connected manager
        // for. It drops the system link and the manager, marks the address disconnected, and
        // schedules a scan 1 s later.
        try {
            Logger.d(TAG, "尝试恢复设备 $deviceAddress 的状态")
            
            // 检查系统蓝牙服务中的实际连接状态
            val isSystemConnected = isDeviceConnectedInSystem(deviceAddress)
            
            if (!isSystemConnected) {
                // 系统中确实断开了，无需恢复
                Logger.w(TAG, "设备 $deviceAddress 在系统级别未连接，无需恢复")
                // Both "not connected anywhere" and "connected in both places" end here without
                // any change.
                return
            }
            
            // 检查框架中的状态
            val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
            val isFrameworkConnected = deviceManager?.isConnected == true
            
            if (isFrameworkConnected) {
                // 框架和系统都连接，状态已同步
                Logger.d(TAG, "设备 $deviceAddress 在框架中已连接，状态已同步")
                return
            }
            
            // 状态不同步：系统连接但框架断开
            Logger.w(TAG, "设备 $deviceAddress 状态不同步，系统显示已连接但框架显示断开，需要先断开系统级连接")
            
             // 第一步：强制断开系统级别的连接
             try {
                 Logger.d(TAG, "尝试断开设备 $deviceAddress 的系统级连接")
                 // This has its own try, so a failed system disconnect does not stop the cleanup
                 // steps that follow.
                 ConnectedDeviceManager.forceDisconnectSystemConnection(deviceAddress, context)
             } catch (e: Exception) {
                 Logger.w(TAG, "断开系统级连接失败: ${e.message}")
             }
             
             // 第二步：清理可能的BleManager连接
             if (deviceManager != null) {
                 Logger.d(TAG, "断开设备 $deviceAddress 的BleManager连接")
                 // Here the manager is registered but not connected; the disconnect request is
                 // still queued before it is removed from the registry.
                 deviceManager.disconnect().enqueue()
             }
             
             // 第三步：清理框架状态
             ConnectedDeviceManager.removeDevice(deviceAddress)
            
            // 第四步：将设备添加到断开连接列表，准备重连
            if (!disconnectedDevices.contains(deviceAddress)) {
                // The contains check only keeps the log line for new entries; adding an existing
                // address to the set would change nothing.
                disconnectedDevices.add(deviceAddress)
                Logger.d(TAG, "设备 $deviceAddress 已添加到断开列表，等待重连")
            }
            
            // 第五步：触发重连流程
            Handler(Looper.getMainLooper()).postDelayed({
                // 检查设备是否在自动回连列表中
                if (deviceStateManager.isDeviceInAutoReconnectList(deviceAddress)) {
                    // Only list membership is checked again after the 1 s delay; unlike the 2 s
                    // path in the disconnect callback, neither connection state nor the Bluetooth
                    // flag is checked here.
                    Logger.d(TAG, "设备 $deviceAddress 在自动回连列表中，延迟后尝试重连")
                    // 使用扫描连接方式，这样可以确保设备被找到
                    scanManager.scanAndConnectDevice(deviceAddress)
                } else {
                    Logger.w(TAG, "设备 $deviceAddress 不在自动回连列表中，无法自动重连")
                }
            }, 1000)
            
        } catch (e: Exception) {
            // One try covers the whole recovery, so a throw in an earlier step skips the later
            // ones, including the scheduled reconnect.
            Logger.e(TAG, "恢复设备 $deviceAddress 状态失败: ${e.message}")
        }
    }

    //region 设备状态管理
    internal fun updateDeviceState(deviceAddress: String, newState: Boolean, isManualDisconnect: Boolean = false) {
        // The branches are taken in order, so a manual disconnect wins over newState: (addr, true,
        // true) takes the manual branch. After the branch, any address that is not manual, has no
        // registered manager and is not in disconnectedDevices is added back. For example, (addr,
        // true, false) with no registered manager first removes addr and then puts it back.
        Logger.d(TAG, "更新设备状态: $deviceAddress, 新状态: ${if (newState) "连接" else "断开"}, 手动断开: $isManualDisconnect")
        
        when {
            isManualDisconnect -> {
                // 手动断开：从所有列表中移除
                ConnectedDeviceManager.removeDevice(deviceAddress)
                // A manual removal also clears the validation timestamp, and the final consistency
                // step is skipped, so the address leaves every set this object tracks except
                // deviceList.
                disconnectedDevices.remove(deviceAddress)
                deviceStateValidator.removeDeviceValidationTime(deviceAddress) // 清理验证时间戳
                Logger.d(TAG, "手动断开设备 $deviceAddress，已从所有列表中移除")
            }
            
            newState -> {
                // 连接成功：从断开列表中移除，直接更新验证时间戳
                disconnectedDevices.remove(deviceAddress)
                // The timestamp is refreshed only on connect; the other two branches remove it.
                deviceStateValidator.updateDeviceValidationTime(deviceAddress)
                Logger.d(TAG, "设备 $deviceAddress 连接成功，从断开列表中移除")
            }
            
            else -> {
                // 断开连接：添加到断开列表，清理验证时间戳
                if (!disconnectedDevices.contains(deviceAddress)) {
                    // The contains check only keeps the log line for new entries.
                    disconnectedDevices.add(deviceAddress)
                    Logger.d(TAG, "设备 $deviceAddress 断开连接，添加到断开列表")
                }
                // Clearing the timestamp keeps the validator from using a connect time for an
                // address that is now disconnected.
                deviceStateValidator.removeDeviceValidationTime(deviceAddress) // 清理验证时间戳
            }
        }
        
        // 确保状态一致性：验证设备确实在正确的列表中
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        // A registered manager counts as active even if it is not connected.
        val isInActiveList = deviceManager != null
        val isInDisconnectedList = disconnectedDevices.contains(deviceAddress)
        
        // 如果设备应该在断开状态但没有在任何列表中，添加到断开列表
        if (!isManualDisconnect && !isInActiveList && !isInDisconnectedList) {
            Logger.w(TAG, "警告：设备 $deviceAddress 不在任何列表中，添加到断开列表")
            // This keeps every non-manual address in at least one place, either the registry or
            // disconnectedDevices, so reconnection can still find it.
            disconnectedDevices.add(deviceAddress)
        }
    }
    //endregion

    //region 设备列表管理
    /**
     * 添加设备到自动回连列表
     */
    fun addDeviceToAutoReconnectList(deviceAddress: String) {
        // Has no isInitialized guard; it goes straight to deviceStateManager.
        deviceStateManager.addDeviceToAutoReconnectList(deviceAddress)
    }

    /**
     * 手动检查和恢复设备状态
     * @param deviceAddress 可选的设备地址，如果为null则检查所有设备
     */
    fun checkAndRecoverDeviceState(deviceAddress: String? = null) {
        // With an address, it compares this object's view with the system's and fixes only the two
        // mismatches; matching states are left alone. With null, it calls itself once for each
        // registered or disconnected address, and each of those calls has its own try and logging.
        Logger.d(TAG, "开始手动检查设备状态: ${deviceAddress ?: "所有设备"}")
        
        try {
            if (deviceAddress != null) {
                // 检查特定设备
                val isFrameworkConnected = isDeviceConnected(deviceAddress)
                // The system's view comes from ConnectedDeviceManager using the application
                // context.
                val isSystemConnected = isDeviceConnectedInSystem(deviceAddress)
                
                Logger.d(TAG, "设备 $deviceAddress 状态检查: 框架连接=$isFrameworkConnected, 系统连接=$isSystemConnected")
                
                // There are two mismatch cases: system connected but not here leads to
                // tryRecoverDeviceState; connected here but not in the system marks the address
                // disconnected, and its manager stays registered.
                if (!isFrameworkConnected && isSystemConnected) {
                    // 系统连接但框架断开，尝试恢复
                    Logger.w(TAG, "设备 $deviceAddress 状态不同步，尝试恢复")
                    tryRecoverDeviceState(deviceAddress)
                } else if (isFrameworkConnected && !isSystemConnected) {
                    // 框架连接但系统断开，标记为断开状态
                    Logger.w(TAG, "设备 $deviceAddress 系统状态不同步，标记为断开")
                    // Passing false for isManualDisconnect leaves the address eligible for
                    // reconnection.
                    updateDeviceState(deviceAddress, false, false)
                }
            } else {
                // 检查所有设备
                val allDevices = ConnectedDeviceManager.getConnectedDeviceAddresses() + disconnectedDevices
                // The + operator builds a new list, so recovery steps that add to
                // disconnectedDevices during the loop do not affect what is being iterated; toSet
                // removes addresses that appear in both sources.
                allDevices.toSet().forEach { address ->
                    checkAndRecoverDeviceState(address)
                }
            }
            
            Logger.d(TAG, "设备状态检查完成")
        } catch (e: Exception) {
            Logger.e(TAG, "检查设备状态失败: ${e.message}")
        }
    }
    //endregion

    //region 静态方法
    fun init(
        context: Context,
        config: Config = Config(),
        onDataReceived: (BluetoothDevice, UUID, ByteArray) -> Unit,
        onDataRead: (BluetoothDevice, UUID, ByteArray) -> Unit,
        onDeviceConnecting: (BluetoothDevice) -> Unit,
        onDeviceConnected: (BluetoothDevice) -> Unit,
        onDeviceReady: (BluetoothDevice) -> Unit,
        onDeviceDisconnecting: (BluetoothDevice) -> Unit,
        onDeviceDisconnected: (BluetoothDevice, Int) -> Unit,
        onDeviceFailedToConnect: (BluetoothDevice, Int) -> Unit,
        onNotificationEnabled: (BluetoothDevice) -> Unit
    ) {
        // Only the application context is kept, so the object does not hold on to an Activity. All
        // listeners are stored before any manager is built, because manager callbacks can only
        // reach the app through them.
        this.context = context.applicationContext
        this.dataListener = onDataReceived
        this.dataReadListener = onDataRead
        this.connectingListener = onDeviceConnecting
        this.connectListener = onDeviceConnected
        this.readyListener = onDeviceReady
        this.disconnectingListener = onDeviceDisconnecting
        this.disconnectListener = onDeviceDisconnected
        this.failedConnectListener = onDeviceFailedToConnect
        this.notificationEnabledListener = onNotificationEnabled
        // After this line, init builds the validator, then the corrector, then the managers; that
        // order is required because DeviceStateManager takes the corrector.
        this.config = config
        
        // 初始化状态验证器
        initStateValidator()
        
        // 初始化设备状态修正器
        initDeviceStateCorrector()
        
        // 初始化所有管理器
        initManagers()
    }

    /**
     * Has no isInitialized guard. A null priority is treated as NORMAL, and the default write type
     * is no-response.
     */
    fun sendDataToDevice(
        deviceAddress: String,
        data: ByteArray, 
        writeType: Int = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE,
        priority: DataSendPriority? = DataSendPriority.NORMAL,
        sendTag: String? = null
    ) {
        // Queueing, priority handling and the connection check all happen in DeviceStateManager.
        deviceStateManager.sendDataToDevice(deviceAddress, data, writeType, priority ?: DataSendPriority.NORMAL, sendTag)
    }

    /**
     * Behaves the same as calling the full overload with NORMAL priority and no tag.
     */
    fun sendDataToDevice(
        deviceAddress: String,
        data: ByteArray,
        writeType: Int = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
    ) {
        sendDataToDevice(deviceAddress, data, writeType, DataSendPriority.NORMAL, null)
    }

    /**
     * 获取所有设备的详细信息
     */
    fun getAllDeviceInfo(): List<Map<String, Any>> {
        // The info comes from ConnectedDeviceManager using the stored application context.
        return ConnectedDeviceManager.getAllConnectedDeviceInfo(context)
    }

     /**
      * Asks the system rather than the registry; recovery compares this result with
      * isDeviceConnected.
      */
     fun isDeviceConnectedInSystem(deviceAddress: String): Boolean {
         return ConnectedDeviceManager.isDeviceConnectedInSystem(deviceAddress, context)
     }

     /**
      * Returns null when the system has no Bluetooth adapter; the cast expects the service to be a
      * BluetoothManager.
      */
     fun getBluetoothAdapter(): BluetoothAdapter? {
         val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
         return bluetoothManager.adapter
     }

    /**
     * 检查指定设备是否正在连接
     * @param deviceAddress 设备地址
     * @return 如果设备正在连接返回true，否则返回false
     */
    fun isDeviceConnecting(deviceAddress: String): Boolean {
        // Delegates to DeviceStateManager; hasActiveConnection is a separate check that reads the
        // registered manager's flags.
        return deviceStateManager.isDeviceConnecting(deviceAddress)
    }

    /**
     * 检查指定设备是否在自动回连列表中
     * @param deviceAddress 设备地址
     * @return 如果设备在自动回连列表中返回true，否则返回false
     */
    fun isDeviceInAutoReconnectList(deviceAddress: String): Boolean {
        // Answers from DeviceStateManager, which the connected callback also consults.
        return deviceStateManager.isDeviceInAutoReconnectList(deviceAddress)
    }

    /**
     * 检查指定设备的优先级发送队列是否正在处理
     * @param deviceAddress 设备标识符
     * @return 如果正在处理返回true，否则返回false
     */
    fun isDevicePrioritySending(deviceAddress: String): Boolean {
        // Reports the state of the queue that sendDataToDevice feeds.
        return deviceStateManager.isDevicePrioritySending(deviceAddress)
    }

    /**
     * 获取指定设备优先级发送队列的大小
     * @param deviceAddress 设备标识符
     * @return 队列大小
     */
    fun getPrioritySendQueueSize(deviceAddress: String): Int {
        // Delegates to the same per-device queue.
        return deviceStateManager.getPrioritySendQueueSize(deviceAddress)
    }

    /**
     * 获取所有设备的优先级发送队列状态
     * @return 包含所有设备队列状态的映射
     */
    fun getAllPrioritySendQueueStats(): Map<String, Map<String, Any>> {
        // The outer map is keyed by device; each inner map holds that device's queue statistics.
        return deviceStateManager.getAllPrioritySendQueueStats()
    }

    /**
     * 获取指定设备的详细优先级发送队列信息
     * @param deviceAddress 设备标识符
     * @return 包含队列详细信息的映射
     */
    fun getPrioritySendQueueInfo(deviceAddress: String): Map<String, Any> {
        // Gives the detailed view of one device's queue.
        return deviceStateManager.getPrioritySendQueueInfo(deviceAddress)
    }

    /**
     * 检查监听器是否已初始化
     * @return 如果所有监听器都已初始化返回true，否则返回false
     */
    fun isInitialized(): Boolean {
        // This is true once init has stored its listeners; it says nothing about whether the
        // managers were built without errors.
        return dataListener != null && 
               dataReadListener != null && 
               connectingListener != null && 
               connectListener != null && 
               readyListener != null && 
               disconnectingListener != null && 
               disconnectListener != null && 
               failedConnectListener != null
    }

    /**
     * 设置设备列表回调
     */
    fun setDeviceListCallback(callback: DeviceListCallback?) {
        // Only this field changes. DeviceStateManager and ReconnectionManager keep the instance
        // they received when initManagers ran.
        deviceListCallback = callback
        Logger.d(TAG, "设备列表回调已设置: ${callback != null}")
    }
    
    /**
     * 取出并移除扫描时缓存的设备广播名
     */
    fun consumePendingAdvertisedName(macAddress: String): String? {
        // The name is removed as it is returned, so a second call for the same address gives null
        // until a scan caches it again.
        return pendingAdvertisedNames.remove(macAddress)
    }

    /**
     * 请求设备MTU
     */
    fun requestMtu(deviceAddress: String, mtuSize: Int, callback: (Int) -> Unit) {
        // On both early-exit paths the callback is never called.
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法申请MTU")
            return
        }

        // The connection is checked through DeviceStateManager and the request is sent through the
        // registry; if no manager is registered, the safe call skips it and the callback is not
        // called.
        if (isDeviceConnected(deviceAddress)) {
            ConnectedDeviceManager.getDeviceManager(deviceAddress)?.requestMtu(mtuSize, callback)

        } else {
            Logger.e(TAG, "设备 $deviceAddress 未连接，无法申请MTU")
        }
    }
    //endregion

    //region 其他方法
    /**
     * 连接设备
     */
    fun connectDevice(device: BluetoothDevice) {
        // 检查蓝牙状态
        if (!bluetoothStateManager.isBluetoothEnabled()) {
            // With Bluetooth off, the device is only recorded as disconnected;
            // handleBluetoothTurnedOn later starts the reconnect.
            Logger.w(TAG, "蓝牙未开启，将设备 ${device.address} 添加到断开连接列表，等待蓝牙开启后自动重连")
            updateDeviceState(device.address, false, false)
            Logger.d(TAG, "设备 ${device.address} 已添加到断开连接列表，当前列表大小: ${disconnectedDevices.size}")
            return
        }
        
        // 检查监听器是否已初始化
        if (!isInitialized()) {
            // The Bluetooth check above runs first, so it still reads bluetoothStateManager before
            // this guard.
            Logger.e(TAG, "监听器未初始化，无法连接设备 ${device.address}")
            return
        }
        
        // 连接新设备前，确保其他设备都断开
        val currentConnected = ConnectedDeviceManager.getConnectedDeviceAddresses()
        // Only one address stays connected: each other registered address goes through
        // disconnectDevice, which also removes it from the auto-reconnect list, so it will not be
        // reconnected automatically. The comparison ignores letter case, so the same address in
        // different case is not disconnected.
        currentConnected.forEach { address ->
            if (!address.equals(device.address, ignoreCase = true)) {
                Logger.d(TAG, "连接设备 ${device.address}，自动断开已有已连接设备 $address")
                disconnectDevice(address)
            }
        }
        
        // 检查设备是否已经连接
        val existingDeviceManager = ConnectedDeviceManager.getDeviceManager(device.address)
        if (existingDeviceManager != null) {
            // 检查设备是否正在连接中
            if (existingDeviceManager.isConnecting) {
                // An instance that is already connecting is left alone, so no duplicate request is
                // queued.
                Logger.w(TAG, "设备 ${device.address} 正在连接中，跳过重复连接请求")
                return
            }
            
            // 设备已经连接，检查连接状态
            if (!existingDeviceManager.isConnected) {
                // A registered but idle instance is reused, with the same request settings as a
                // new one.
                Logger.w(TAG, "设备 ${device.address} 在列表中，但已断开，尝试重新连接...")
                
                // 设备在列表中但已断开，尝试重新连接
                existingDeviceManager.connect(device)
                    .retry(1, 100)
                    .useAutoConnect(false)
                    .enqueue()
            } else {
                // Nothing is queued for a device that is already connected.
                Logger.w(TAG, "设备 ${device.address} 已连接")
            }
        } else {
            // Here no manager is registered, so a new one has to be built and registered.
            Logger.d(TAG, "设备 ${device.address} 未加入列表，创建新的连接管理器")
            
            // 已有活动连接时不再新建
            if (hasActiveConnection(device.address)) {
                // With no registered manager, both flags passed to ReconnectGuard are false here;
                // the second check after creation is the one that detects another path registering
                // this address in the meantime.
                Logger.w(TAG, "设备 ${device.address} 已连接或正在连接，跳过新建连接")
                return
            }
            
            // 创建新的BleManager实例并原子注册
            val newBleManager = createBleManager(device.address)
            if (newBleManager != null) {
                // 再次检查，避免创建期间的并发
                if (hasActiveConnection(device.address)) {
                    Logger.w(TAG, "设备 ${device.address} 在创建连接期间已恢复，放弃替换")
                    // The unused instance is closed and never registered, so the registry keeps
                    // the instance that got there first.
                    newBleManager.close()
                    return
                }
                // The instance is registered before connect, so callbacks and the delayed checks
                // elsewhere find it by address.
                ConnectedDeviceManager.addDevice(device.address, newBleManager)
                
                // 设置连接状态观察者
                newBleManager.setConnectionObserver(newBleManager)
                
                // 连接设备
                newBleManager
                    .connect(device)
                    .retry(1, 100)
                    .useAutoConnect(false)
                    .enqueue()
                
                // Only the request has been queued; the outcome arrives through the connected or
                // failed-to-connect callback.
                Logger.d(TAG, "设备 ${device.address} 连接请求已发送")
            } else {
                // createBleManager returned null because its constructor threw; nothing is
                // registered.
                Logger.e(TAG, "创建设备 ${device.address} 的连接管理器失败")
            }
        }
    }

    /**
     * 断开设备
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    fun disconnectDevice(deviceAddress: String) {
        // The sets are updated before anything is disconnected, so the disconnect callback and any
        // pending delayed reconnect see the address as not reconnectable.
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法断开设备")
            return
        }

        // 1. 从回连相关集合中剔除，并停止该设备的扫描，防止后续任何逻辑误判为“断开态可回连”
        deviceStateManager.removeDeviceFromAutoReconnectList(deviceAddress)
        // Stopping the scan keeps an in-progress reconnect scan from finding the device and
        // connecting it again.
        scanManager.stopScan(deviceAddress)
        // Whichever path runs below ends with updateDeviceState(false, false), which puts the
        // address back into disconnectedDevices; because it is no longer in deviceList, the
        // callbacks still do not reconnect it.
        disconnectedDevices.remove(deviceAddress)
        // The validation timestamp is cleared at the same time, so the validator has nothing left
        // to check for this address.
        deviceStateValidator.removeDeviceValidationTime(deviceAddress)

        // 2. 检索当前的 BleManager 实例
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)

        if (deviceManager != null) {
            // Only a connected instance gets a disconnect request; an idle one is cleaned up at
            // once.
            if (deviceManager.isConnected) {
                // 处于连接中，下发异步断开请求
                Logger.d(TAG, "设备 $deviceAddress 处于连接中，下发异步断开请求")
                // This is asynchronous: normally the disconnected callback removes the registry
                // entry and marks the address disconnected.
                deviceManager.disconnect().enqueue()
                
                // 设置超时保护机制
                Handler(Looper.getMainLooper()).postDelayed({
                    // If the manager is still registered after 2 s, the cleanup that callback
                    // would do is done here instead.
                    val currentManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
                    // 如果Handler执行时，实例仍未被移除
                    if (currentManager != null) {
                        Logger.w(TAG, "设备 $deviceAddress 断开超时，执行强制回收清理")
                        // 清理外部状态
                        ConnectedDeviceManager.removeDevice(deviceAddress)
                        // This is the same state update the disconnected callback would make.
                        updateDeviceState(deviceAddress, false, false)
                    }
                }, 2000)
                
            } else {
                // 实例存在但未连接，直接回收并更新状态
                Logger.d(TAG, "设备 $deviceAddress 实例存在但未连接，直接清理")
                ConnectedDeviceManager.removeDevice(deviceAddress)
                // The instance is only removed from the registry; no disconnect request is queued,
                // because it was not connected.
                updateDeviceState(deviceAddress, false, false)
            }
        } else {
            // 无实例，仅更新状态
            updateDeviceState(deviceAddress, false, false)
        }

        // The log repeats what step 1 ensured: the address has left the auto-reconnect set.
        Logger.d(TAG, "设备 $deviceAddress 已主动请求断开连接，不进行自动回连")
    }

    /**
     * 判断设备是否已连接
     */
    fun isDeviceReady(deviceAddress: String): Boolean = ConnectedDeviceManager.isDeviceReady(deviceAddress)

    /**
     * 停止回连并释放设备列表回调
     */
    fun cleanup() {
        // Only reconnection stops and the callback field is cleared; no connection is closed here.
        stopReconnection()
        setDeviceListCallback(null)
    }

    fun isDeviceConnected(deviceAddress: String): Boolean {
        // Delegates to DeviceStateManager, the same check that requestMtu and
        // manualReconnectDevice use.
        return deviceStateManager.isDeviceConnected(deviceAddress)
    }

    /**
     * 读取指定设备的电量信息
     */
    fun readDataBatteryFromDevice(deviceAddress: String) {
        // The read is only started and nothing is returned; the non-suspend readers below behave
        // the same way.
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法读取电量信息")
            return
        }
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        if (deviceManager != null) {
            // Whether the device is connected is not checked here; having a registered manager is
            // enough to start the read.
            deviceManager.readBatteryData()
        } else {
            Logger.e(TAG, "设备 $deviceAddress 未连接，无法读取数据")
        }
    }

    /**
     * 读取指定设备的电量信息 - 挂起函数
     * @param deviceAddress 设备地址
     * @return 返回读取的电量数据，失败返回null
     */
    suspend fun readDataBatteryFromDeviceSync(deviceAddress: String): ByteArray? {
        // Returns null when not initialised or when no manager is registered; unlike the callback
        // version, a missing manager is not logged.
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法读取电量信息")
            return null
        }
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        return deviceManager?.readBatteryDataSync()
    }

    /**
     * 读取指定设备的功能配置信息
     */
    fun readDataFunctionFromDevice(deviceAddress: String) {
        // Follows the same pattern as the battery read, for the function data.
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法读取功能配置信息")
            return
        }
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        if (deviceManager != null) {
            deviceManager.readFunctionData()
        } else {
            Logger.e(TAG, "设备 $deviceAddress 未连接，无法读取数据")
        }
    }

    /**
     * 读取指定设备的功能配置信息 - 挂起函数
     * @param deviceAddress 设备地址
     * @return 返回读取的功能配置数据，失败返回null
     */
    suspend fun readDataFunctionFromDeviceSync(deviceAddress: String): ByteArray? {
        // Returns null in the same two cases as readDataBatteryFromDeviceSync.
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法读取功能配置信息")
            return null
        }
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        return deviceManager?.readFunctionDataSync()
    }

    /**
     * 读取指定设备的软件版本号
     */
    fun readDataSoftwareVersionFromDevice(deviceAddress: String) {
        // Follows the same pattern as the battery read, for the software version.
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法读取软件版本号")
            return
        }
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        if (deviceManager != null) {
            deviceManager.readSoftwareVersionData()
        } else {
            Logger.e(TAG, "设备 $deviceAddress 未连接，无法读取数据")
        }
    }

    /**
     * 读取指定设备的软件版本号 - 挂起函数
     * @param deviceAddress 设备地址
     * @return 返回读取的软件版本号数据，失败返回null
     */
    suspend fun readDataSoftwareVersionFromDeviceSync(deviceAddress: String): ByteArray? {
        // Returns null in the same two cases as the other suspend readers.
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法读取软件版本号")
            return null
        }
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        return deviceManager?.readSoftwareVersionDataSync()
    }

    /**
     * 获取已绑定设备
     */
    fun getBondedDevices(): Set<BluetoothDevice> {
        // Delegates to ConnectedDeviceManager.
        return ConnectedDeviceManager.getBondedDevices()
    }

    /**
     * 从系统 GATT 连接列表主动查询当前是否有活跃连接的设备
     */
    fun getConnectedDevicesFromGatt(): List<BluetoothDevice> {
        // Asks the system's GATT connection list, not this object's registry.
        return ConnectedDeviceManager.getConnectedDevicesFromGatt(context)
    }

    /**
     * 获取已连接设备地址列表
     */
    fun getConnectedDeviceAddresses(): List<String> {
        // These are the addresses with a registered manager, which can include instances that are
        // idle.
        return ConnectedDeviceManager.getConnectedDeviceAddresses()
    }

    /**
     * 获取未连接设备地址列表
     */
    fun getDisconnectedDeviceAddresses(): List<String> {
        // toList returns a copy, so callers cannot change the shared set through it.
        return disconnectedDevices.toList()
    }

    /**
     * 删除设备
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    fun removeDevice(deviceAddress: String) {
        // Uses the manual branch of updateDeviceState: the registry entry, the disconnected-set
        // entry and the validation timestamp are removed. deviceList is not changed here.
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法移除设备")
            return
        }
        
        // 直接处理手动移除逻辑
        updateDeviceState(deviceAddress, false, true)
        
        // 停止可能正在进行的扫描
        scanManager.stopScan(deviceAddress)
    }

    /**
     * 从自动回连列表中移除设备
     */
    fun removeDeviceFromAutoReconnectList(deviceAddress: String) {
        // Has no isInitialized guard; it goes straight to deviceStateManager.
        deviceStateManager.removeDeviceFromAutoReconnectList(deviceAddress)
    }

    /**
     * 修复自动回连设备状态
     * @return 修复的设备数量
     */
    fun fixAutoReconnectDevicesState(): Int {
        // Returns the count from DeviceStateManager.fixDeviceListState.
        return deviceStateManager.fixDeviceListState()
    }

    /**
     * 强制修正所有设备的状态
     * @return 修正的设备数量
     */
    fun forceCorrectAllDeviceStates(): Int {
        // Returns the count DeviceStateManager reports after its forced correction.
        return deviceStateManager.forceCorrectAllDeviceStates()
    }

    /**
     * 验证设备状态一致性
     * @return 包含问题描述的列表
     */
    fun validateDeviceStateConsistency(): List<String> {
        // An empty list means DeviceStateManager found nothing to report.
        return deviceStateManager.validateDeviceStateConsistency()
    }

    /**
     * 获取设备状态诊断信息
     * @return 包含详细诊断信息的映射
     */
    fun getDeviceStateStatistics(): Map<String, Any>  {
        // The diagnostic map comes from DeviceStateManager.
        return deviceStateManager.getDeviceStateStatistics()
    }

    /**
     * 手动触发状态验证
     */
    fun triggerStateValidation() {
        Logger.d(TAG, "手动触发状态验证")
        // Runs one validation now, separate from the periodic run started in initStateValidator.
        deviceStateValidator.triggerStateValidation()
    }

    /**
     * 设置连接优先级
     * @param deviceAddress 设备地址
     * @param priority 连接优先级
     * @param callback 回调函数，返回是否成功设置
     */
    fun requestConnectionPriority(deviceAddress: String, priority: Int, callback: ((Boolean) -> Unit)? = null) {
        // A non-null callback gets false when not initialised or not connected, so the caller
        // always hears back on those paths.
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法请求连接优先级")
            callback?.invoke(false)
            return
        }

        if (isDeviceConnected(deviceAddress)) {
            // The nullable callback is passed on to the manager; if no manager is registered
            // despite the connected check, the safe call skips the request.
            ConnectedDeviceManager.getDeviceManager(deviceAddress)?.requestConnectionPriority(priority, callback)
        } else {
            Logger.e(TAG, "设备 $deviceAddress 未连接，无法请求连接优先级")
            callback?.invoke(false)
        }
    }

    /**
     * 获取设备状态
     */
    fun getDeviceStatus(deviceAddress: String): String {
        // The status text comes from DeviceStateManager.
        return deviceStateManager.getDeviceStatus(deviceAddress)
    }

    /**
     * 获取BleManager统计信息
     */
    fun getBleManagerStatistics(): Map<String, Any> {
        // Returns ConnectedDeviceManager's statistics map.
        return ConnectedDeviceManager.getBleManagerStatistics()
    }

    /**
     * 打印BleManager统计信息
     */
    fun printBleManagerStatistics() {
        // Prints the same statistics that createBleManager prints after each creation.
        ConnectedDeviceManager.printBleManagerStatistics()
    }

    /**
     * 手动触发设备重连
     * 无论设备是否在列表中，都会立即扫描并连接
     */
    fun manualReconnectDevice(deviceAddress: String) {
        // Checks, in order: initialised, Bluetooth on, not connected, not connecting. Then the
        // address is put straight into both shared sets, bypassing
        // deviceStateManager.addDeviceToAutoReconnectList, so both the connected callback and
        // ReconnectionManager treat it as reconnectable.
        if (!isInitialized()) {
            Logger.e(TAG, "监听器未初始化，无法手动重连设备: $deviceAddress")
            return
        }

        // With Bluetooth off, the address is only marked disconnected, and deviceList is left
        // unchanged.
        val isBluetoothEnabled = bluetoothStateManager.isBluetoothEnabled()
        if (!isBluetoothEnabled) {
            Logger.w(TAG, "蓝牙未开启，将设备 $deviceAddress 添加到断开连接列表，等待蓝牙开启后自动重连")
            updateDeviceState(deviceAddress, false, false)
            Logger.d(TAG, "设备 $deviceAddress 已添加到断开连接列表，当前列表大小: ${disconnectedDevices.size}")
            return
        }
        
        // Both this check and the next go through DeviceStateManager, not hasActiveConnection.
        if (isDeviceConnected(deviceAddress)) {
            Logger.w(TAG, "设备 $deviceAddress 已连接，无需重连")
            return
        }
        
        if (isDeviceConnecting(deviceAddress)) {
            Logger.w(TAG, "设备 $deviceAddress 正在连接中，跳过重复重连")
            return
        }
        
        Logger.d(TAG, "手动触发重连设备: $deviceAddress")

        // 确保设备在断开连接列表中
        if (!disconnectedDevices.contains(deviceAddress)) {
            // Added so ReconnectionManager finds it among the disconnected addresses.
            disconnectedDevices.add(deviceAddress)
        }
        
        if (!deviceList.contains(deviceAddress)) {
            // Without this, the connected callback would disconnect the device as soon as it
            // connected.
            deviceList.add(deviceAddress)
        }

        // 立即重连单个设备
        reconnectionManager.immediateReconnectSingleDevice(deviceAddress)
    }

    /**
     * 暂停自动回连机制
     */
    fun pauseReconnection() {
        // Scans stop and the flag is cleared, which stops callbacks from scheduling reconnects;
        // ReconnectionManager is not told directly, only through its lambda reading the flag.
        Logger.d(TAG, "暂停自动回连")
        isReconnectionEnabled = false
        // Scans that were already running are stopped here rather than left to finish.
        scanManager.stopAllScans()
    }

    /**
     * 恢复自动回连机制
     */
    fun resumeReconnection() {
        Logger.d(TAG, "恢复自动回连")
        // The flag is set before the check is started, so the lambda ReconnectionManager reads
        // already returns true.
        isReconnectionEnabled = true
        // 回连管理器可能尚未初始化
        if (::reconnectionManager.isInitialized) {
            // The argument passed here is 0L, whereas initManagers calls startReconnectCheck with
            // no argument.
            reconnectionManager.startReconnectCheck(0L)
        }
    }

    /**
     * 设置扫描并连接设备
     * 通过扫描确保连接
     */
    fun scanAndConnectDevice(deviceAddress: String) {
        
        // 检查蓝牙状态
        val isBluetoothEnabled = bluetoothStateManager.isBluetoothEnabled()
        // Unlike connectDevice, there is no isInitialized check, and the address is not added to
        // deviceList; a resulting connection is kept only if the address is already in the
        // auto-reconnect list.
        if (!isBluetoothEnabled) {
            Logger.w(TAG, "蓝牙未开启，将设备 $deviceAddress 添加到断开连接列表，等待蓝牙开启后自动重连")
            updateDeviceState(deviceAddress, false, false)
            Logger.d(TAG, "设备 $deviceAddress 已添加到断开连接列表，当前列表大小: ${disconnectedDevices.size}")
            return
        }
        
        // 检查设备是否已经连接/连接中
        if (hasActiveConnection(deviceAddress)) {
             // A registered manager that is connected or connecting means no scan is started.
             Logger.w(TAG, "设备 $deviceAddress 已连接或正在连接，无需扫描")
             return
        }
        
        // Only the scan is started here; connecting happens when onDeviceFound passes the result
        // to connectDevice.
        scanManager.scanAndConnectDevice(deviceAddress)
    }

    /**
     * 停止所有回连检测
     */
    fun stopReconnection() {
        // Unlike resumeReconnection, there is no ::reconnectionManager.isInitialized guard, so
        // calling it before init throws.
        Logger.d(TAG, "停止所有回连检测")
        isReconnectionEnabled = false
        reconnectionManager.stopReconnection()
    }

    fun isBluetoothEnabled(): Boolean {
        // Delegates to BluetoothStateManager, the same source the connect and reconnect paths
        // check.
        return bluetoothStateManager.isBluetoothEnabled()
    }
    //endregion
}
