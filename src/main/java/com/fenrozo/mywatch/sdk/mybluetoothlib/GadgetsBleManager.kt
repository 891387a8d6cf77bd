/*
 * Connects the BLE link layer (BleDeviceManager), the watch protocol SDK (WatchSDK), a Room store
 * of bound devices and the ACK, verification and sync helpers behind one singleton. init must run
 * first: it creates the repositories and helpers, then registers BLE callbacks that send UART data
 * to handleData, battery bytes to handleCharge and version or function reads into the sync
 * manager's cache. Every connection-state broadcast goes through doConnectStatusBroadCast, which
 * drops MACs with no stored record and disconnects them while connecting. Shared state is the
 * current-device connection flow, the isInitialized flag, the OTA reconnect markers and the log
 * listener set. cleanup undoes init so a later init can run again.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.BluetoothLibDatabase
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice as BluetoothDeviceEntity
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.BluetoothDeviceRepository
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.DeviceInfoRepository
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.BluetoothHelper
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.ByteUtil
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.ProtocolParserHelper
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.ReceiveData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.BluetoothStatusEnum
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BatteryEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ClassicBluetoothBindEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ClassicBluetoothNameEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ConnectStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.DeviceVersionEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.model.RecordInfoModel
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.Config
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.WatchSDK
import com.blankj.utilcode.util.ConvertUtils
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import com.fenrozo.smartwatch.bluetoothlib.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import no.nordicsemi.android.support.v18.scanner.ScanResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Gadgets 蓝牙管理器
 */
@SuppressLint("MissingPermission")
object GadgetsBleManager : BleDeviceManager.DeviceListCallback {

    /**
     * Holds a single slot (eventListener). It receives every WatchSDK event after the
     * classic-Bluetooth caching in handleClassicBluetoothEvents has been started, and may receive
     * null.
     */
    interface OnEventListener {
        /**
         * 事件监听器
         * @param event 事件
         */
        fun onEvent(event: BaseEvent?)
    }

    /** 日志监听器 */
    interface OnLogListener {
        /**
         * 日志监听器
         * @param tag 标签
         * @param log 日志信息
         */
        fun onLog(tag: String, log: String?)
    }

    // 日志标签
    const val TAG = "GadgetsBluetoothManager"

    // Room相关属性
    internal lateinit var bluetoothDeviceRepository: BluetoothDeviceRepository

    // 事件监听器
    internal var eventListener: OnEventListener? = null

    // App状态监听器
    private var appStatusListener: AppStatusListener.OnAppStatusChangeListener? = null

    /** 日志监听器集合 */
    private val logListeners = mutableSetOf<OnLogListener>()

    /**
     * Activity生命周期回调，用于在页面切换时检测设备状态
     */
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null
    // 不支持服务次数统计
    internal val deviceNotSupportedCount = mutableMapOf<String, Int>()
    // 最大不支持次数
    private const val MAX_NOT_SUPPORTED_COUNT = 3

    /**
     * 设备数据同步管理器
     */
    internal lateinit var deviceDataSyncManager: DeviceDataSyncManager

    /**
     * ACK超时监控器
     */
    private lateinit var ackTimeoutMonitor: AckTimeoutMonitor

    /**
     * 设备连接验证器
     */
    private lateinit var deviceConnectionVerifier: DeviceConnectionVerifier

    /** 初始化状态 */
    var isInitialized = false
        /**
         * Only init sets this to true and only cleanup sets it back to false, so outside code can
         * read it but never change it.
         */
        private set

    /**
     * 当前连接设备的连通状态流
     * 用于对外提供当前连接设备是否连接的状态流
     */
    internal val _currentDeviceConnectionState = MutableStateFlow(false)
    /**
     * Read-only view of the flow. init resets it to false. After that it changes only through
     * updateCurrentDeviceConnectionState, which writes it only when the MAC belongs to the stored
     * current record.
     */
    val currentDeviceConnectionState: StateFlow<Boolean> = _currentDeviceConnectionState.asStateFlow()

    /**
     * 文件传输数据包回调，收到 UART 通知数据时先交给它
     */
    private var fileTransferPacketCallback: ((ByteArray) -> Unit)? = null

    /**
     * 设置文件传输数据包回调
     * @param callback 回调函数，接收原始数据包
     */
    fun setFileTransferPacketCallback(callback: ((ByteArray) -> Unit)?) {
        // A new callback replaces the old one, and null removes it. handleData gives it the raw
        // UART notification bytes before the same bytes go to ReceiveData, so it sees packets
        // without taking them from the normal parser. Battery notifications never reach it.
        fileTransferPacketCallback = callback
    }

    /**
     * 当前处于 OTA 回连阶段的设备 MAC
     *
     * 由 [setOtaWaitingReconnect]/[clearOtaWaitingReconnect] 维护。
     */
    @Volatile
    internal var otaWaitingReconnectMac: String? = null

    /**
     * 标记设备进入 OTA 回连等待阶段
     */
    fun setOtaWaitingReconnect(macAddress: String) {
        // Only one MAC is tracked. A second call overwrites the first, and @Volatile lets threads
        // other than the writer see the latest value.
        otaWaitingReconnectMac = macAddress
        HostLoggerRegistry.get().i(TAG, "OTA等待回连: 设定等待MAC=$macAddress")
    }

    /** 清除 OTA 阶段(断链回连)标记。 */
    fun clearOtaWaitingReconnect(macAddress: String) {
        // The MAC is compared first, so a clear for a device that is no longer the marked one
        // leaves the newer mark in place.
        if (otaWaitingReconnectMac == macAddress) {
            otaWaitingReconnectMac = null
            HostLoggerRegistry.get().i(TAG, "OTA等待回连: 清除等待MAC=$macAddress")
        }
    }

    /**
     * OTA 结束后缓存的广播名 (key=MAC, value=广播名)
     */
    internal val otaPendingAdvertisedNames = ConcurrentHashMap<String, String>()

    /**
     * 缓存 OTA 后设备的广播名
     */
    fun cacheOtaAdvertisedName(macAddress: String, advertisedName: String) {
        // A later name for the same MAC replaces the earlier one. refreshDeviceDisplayNameAfterOta
        // removes the entry when it reads it, so each cached name is applied at most once.
        otaPendingAdvertisedNames[macAddress] = advertisedName
        HostLoggerRegistry.get().i(TAG, "OTA回连：缓存广播名 mac=$macAddress, name=$advertisedName")
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        // The inner try blocks cover only lifecycle and app-status removal. An exception from any
        // other step goes to the outer catch and skips every later step, including the reset of
        // isInitialized.
        try {
            HostLoggerRegistry.get().d(TAG, "开始清理 GadgetsBleManager 资源")
            
            // 注销Activity生命周期回调
            lifecycleCallbacks?.let {
                try {
                    // The Application passed to init is not kept, so unregistering uses the app
                    // that Utils.getApp returns. When that is null, only a warning is logged and
                    // lifecycleCallbacks stays set.
                    Utils.getApp()?.let { app ->
                        unregisterActivityLifecycleCallbacks(app)
                    } ?: run {
                        HostLoggerRegistry.get().w(TAG, "无法注销Activity生命周期回调，因为Context不是Application")
                    }
                } catch (e: Exception) {
                    HostLoggerRegistry.get().e(TAG, "注销Activity生命周期回调失败: ${e.message}", e)
                }
            }
            
            // 清理BleDeviceManager资源
            val bleManager = BleDeviceManager
            
            // 清理设备管理相关资源
            bleManager.setDeviceListCallback(null)
            
            // 清理BleDeviceManager本身的资源
            bleManager.cleanup()
            
            // 清理ACK超时监控器
            if (::ackTimeoutMonitor.isInitialized) {
                // The isInitialized checks let cleanup run before init, or after an init that
                // failed, without touching an unassigned lateinit property.
                ackTimeoutMonitor.cleanup()
            }
            
            // 清理设备连接验证器
            if (::deviceConnectionVerifier.isInitialized) {
                deviceConnectionVerifier.cleanup()
            }
            
            // 清理App状态监听器
            appStatusListener?.let { listener ->
                try {
                    // The listener reference is cleared only after removal succeeds. If removal
                    // throws, the reference is kept.
                    AppStatusListener.getInstance().removeListener(listener)
                    appStatusListener = null
                    HostLoggerRegistry.get().d(TAG, "已清理App状态监听器")
                } catch (e: Exception) {
                    HostLoggerRegistry.get().e(TAG, "清理App状态监听器失败: ${e.message}", e)
                }
            }
            
            // 清理事件监听器
            removeEventListener()
            
            // 清理日志监听器
            removeAllLogListeners()
            
            // 重置初始化状态
            isInitialized = false
            
            // The repository and deviceDataSyncManager keep their values here. A later init
            // assigns new instances because isInitialized is now false.
            HostLoggerRegistry.get().d(TAG, "GadgetsBleManager 资源清理完成")
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "清理 GadgetsBleManager 资源时发生异常: ${e.message}", e)
        }
    }

    /**
     * 初始化
     * @param context 上下文
     */
    fun init(context: Application) {

        // Repeated calls do nothing until cleanup resets the flag, so the callbacks and helpers
        // below are registered only once for each init.
        if (isInitialized) {
            HostLoggerRegistry.get().d(TAG, "蓝牙模块已经初始化，跳过初始化")
            return
        }

        // 初始化日志库
        initLogger(context)
        
        // 初始化自定义手表SDK
        initWatchSDK(context)

        // 初始化Room数据库
        val database = BluetoothLibDatabase.getInstance(context)
        // This repository must be assigned before the BLE callbacks or getAutoReconnectDeviceList
        // can read it. getAutoReconnectDeviceList checks it with isInitialized and returns an
        // empty list until it is set.
        bluetoothDeviceRepository = BluetoothDeviceRepository.getInstance(database.bluetoothDeviceDao())
        val deviceInfoRepository = DeviceInfoRepository.getInstance(database.deviceInfoDao())
        
        // 初始化设备数据同步管理器
        deviceDataSyncManager = DeviceDataSyncManager()
        // The sync manager gets both repositories before any BLE callback can call cacheDeviceInfo
        // or startDeviceDataSync on it.
        deviceDataSyncManager.setRepository(bluetoothDeviceRepository)
        // 设置设备信息仓库
        deviceDataSyncManager.setDeviceInfoRepository(deviceInfoRepository)
        // 设置同步事件监听器（用于UI状态管理）
        deviceDataSyncManager.setOnSyncEventListener(InitSyncEventListener())

        // 初始化ACK超时监控器
        ackTimeoutMonitor = AckTimeoutMonitor()
        
        // 设置扫描验证回调
        ackTimeoutMonitor.setScanVerificationCallback { macAddress ->
            // 当设备扫描完成后，启动连接验证
            deviceConnectionVerifier.startVerification(macAddress)
        }
        
        // 设置设备断开回调
        ackTimeoutMonitor.setDeviceDisconnectedCallback { macAddress ->
            CoroutineScope(Dispatchers.IO).launch {
                // These callbacks are launched on IO because handleDeviceDisconnected suspends.
                // The monitor's scan-verification lambda above reads deviceConnectionVerifier only
                // when it runs, so it relies on the verifier being assigned a few lines below
                // before the monitor fires.
                handleDeviceDisconnected(macAddress)
            }
        }
        
        // 初始化设备连接验证器
        deviceConnectionVerifier = DeviceConnectionVerifier()
        
        // 设置验证结果回调
        deviceConnectionVerifier.setVerificationResultCallback { macAddress, isConnected ->
            CoroutineScope(Dispatchers.IO).launch {
                // A verification result is handled in its own coroutine. A false result moves the
                // current-device flow to false and broadcasts DISCONNECT. A true result tells the
                // ACK monitor that the device reconnected.
                handleVerificationResult(macAddress, isConnected)
            }
        }
        
        // 设置设备断开回调
        deviceConnectionVerifier.setDeviceDisconnectedCallback { macAddress ->
            CoroutineScope(Dispatchers.IO).launch {
                handleDeviceDisconnected(macAddress)
            }
        }
        
        // 初始化App状态监听器
        initAppStatusListener()

        // This object is the DeviceListCallback that supplies getAutoReconnectDeviceList. It is
        // attached before BleDeviceManager.init, so the list is available as soon as the manager
        // starts.
        val bleManager = BleDeviceManager
        bleManager.setDeviceListCallback(this)

        // 初始化，回调
        BleDeviceManager.init(
            context = context,
            onDataReceived = { device, uuid, data ->
                HostLoggerRegistry.get().d(
                    TAG,
                    "接收数据回调：$device ${ConvertUtils.bytes2HexString(data)} $uuid"
                )
                if (uuid == BleDeviceManager.config.uartNotifyCharacteristicUUID) {
                    // Only two notification UUIDs are handled: UART data goes to the protocol
                    // parser and battery data to handleCharge. Notifications from any other
                    // characteristic are logged and ignored.
                    handleData(data, device.address)
                } else if (uuid == BleDeviceManager.config.batteryCharacteristicUUID) {
                    handleCharge(data, device)
                }
            },
            onDataRead = { dev, characteristicUUID, buffer ->
                HostLoggerRegistry.get().d(
                    TAG,
                    "读取数据回调：$dev ${ConvertUtils.bytes2HexString(buffer)} $characteristicUUID"
                )
                if (characteristicUUID == BleDeviceManager.config.batteryCharacteristicUUID) {
                    // Battery bytes can arrive as a notification (above) or as a read (here). Both
                    // go through handleCharge and are parsed the same way.
                    handleCharge(buffer, dev)
                } else if (characteristicUUID == BleDeviceManager.config.deviceVersionUUID) {
                    // The version bytes become a string, are broadcast as a DeviceVersionEvent for
                    // this MAC, and are cached as SOFTWARE_VERSION for the sync manager.
                    var version = ByteUtil.bytetoString(buffer)
                    // 发送软件版本信息事件
                    WatchSDK.doSendBroadcast(DeviceVersionEvent(version), dev.address)
                    // 缓存软件版本信息
                    deviceDataSyncManager.cacheDeviceInfo(
                        dev.address,
                        DeviceDataSyncManager.DeviceInfoType.SOFTWARE_VERSION,
                        version
                    )
                } else if (characteristicUUID == BleDeviceManager.config.deviceFunctionUUID) {
                    // The same bytes are used twice: once parsed into a function event for the
                    // broadcast, and once turned into a plain string for the DEVICE_FUNCTION
                    // cache.
                    val deviceFunction = ProtocolParserHelper.parseFunction(buffer)
                    // 发送设备功能信息事件
                    WatchSDK.doSendBroadcast(deviceFunction, dev.address)
                    // 缓存设备功能信息
                    val functionData = ByteUtil.bytetoString(buffer)
                    // The cache stores the raw string form of the bytes, not the parsed function
                    // object.
                    deviceDataSyncManager.cacheDeviceInfo(
                        dev.address,
                        DeviceDataSyncManager.DeviceInfoType.DEVICE_FUNCTION,
                        functionData
                    )
                }
            },
            onDeviceConnecting = { device ->
                HostLoggerRegistry.get().d(
                    TAG,
                    "连接中回调：${device.address}"
                )
                doConnectStatusBroadCast(BluetoothStatusEnum.CONNECTING.value, device)
            },
            onDeviceConnected = { device ->
                HostLoggerRegistry.get().d(
                    TAG,
                    "GATT链路已建立：${device.address}，等待初始化队列完成(MTU/Notify)"
                )
                // 初始化队列完成前仍按连接中广播
                doConnectStatusBroadCast(BluetoothStatusEnum.CONNECTING.value, device)
            },
            onDeviceReady = { device ->
                doConnectStatusBroadCast(BluetoothStatusEnum.CONNECTED.value, device)
                HostLoggerRegistry.get().d(
                    TAG,
                    "连接就绪后，可以进行数据交互：${device.address}"
                )
                CoroutineScope(Dispatchers.IO).launch {
                    // Marks the newly connected device as the current record. A stored record keeps
                    // its fields; only an unknown device gets a new record bound at this connection.
                    val existing = getConnectedDevice(device.address)
                    // getConnectedDevice finds any stored record by MAC, so this branch covers a
                    // known device whether or not it was already the current one.
                    if (existing != null) {
                        // Clearing every current flag before setting this record's flag keeps at
                        // most one current record.
                        bluetoothDeviceRepository.clearCurrentDevice()
                        bluetoothDeviceRepository.update(existing.copy(isCurrentDevice = true))
                    } else {
                        // This call clears the flags and inserts the new record as current. At
                        // this point the broadcast above has already been checked against the
                        // stored records.
                        addConnectedDevice(device)
                    }
                    // 更新当前设备的连接状态（记录成为当前设备之后）
                    updateCurrentDeviceConnectionState(device.address, true)
                    // This starts only after the record is current. The flow update on the line
                    // before runs in its own coroutine and is not awaited.
                    InitDeviceReadyCoroutine(device).execute()
                }
                // 通知ACK监控器设备已连接
                ackTimeoutMonitor.addDevice(device.address)
                ackTimeoutMonitor.forceStopScanningDevice(device.address)
            },
            onDeviceDisconnecting = { device ->
                HostLoggerRegistry.get().d(
                    TAG,
                    "正在连接中：${device.address}"
                )
            },
            onDeviceDisconnected = { device, reason ->
                HostLoggerRegistry.get().d(
                    TAG,
                    "断开连接回调：${device.address} $reason"
                )
                val isBluetoothEnabled = BleDeviceManager.isBluetoothEnabled()
                if (!isBluetoothEnabled) {
                    // When Bluetooth is off, the disconnect handling also runs through
                    // handleDeviceDisconnected. The unconditional steps after the reason check
                    // still run as well.
                    HostLoggerRegistry.get().d(
                        TAG,
                        "蓝牙已关闭，设备 ${device.address} 断开连接"
                    )
                    // 使用协程处理数据库操作，避免耗时操作阻塞主线程
                    CoroutineScope(Dispatchers.IO).launch {
                        handleDeviceDisconnected(device.address)
                    }
                }
                // 不支持服务，断开连接，再连接，最大连接次数3
                if (reason == 4) {
                    // Counts are kept per MAC. For example, the first two reason-4 disconnects
                    // store 1 and 2 and reconnect. The third stores 3, runs the support check and
                    // broadcasts CONNECT_FAILED.
                    val count = deviceNotSupportedCount.getOrDefault(device.address, 0) + 1
                    deviceNotSupportedCount[device.address] = count
                    
                    // This branch does not return. The DISCONNECT broadcast below follows in both
                    // branches, so a failed device shows CONNECT_FAILED followed by DISCONNECT.
                    if (count >= MAX_NOT_SUPPORTED_COUNT) {
                        CoroutineScope(Dispatchers.IO).launch {
                            InitDeviceSupportCheck(device).execute()
                        }
                        doConnectStatusBroadCast(BluetoothStatusEnum.CONNECT_FAILED.value, device)
                    } else {
                        // 重试连接
                        HostLoggerRegistry.get().d(
                            TAG,
                            "设备 ${device.address} 第${count}次不支持服务，尝试重新连接"
                        )
                        // The reconnect request is issued before the DISCONNECT broadcast and the
                        // monitor cleanup that follow for this same callback.
                        BleDeviceManager.connectDevice(device)
                    }
                }
                // 断开连接
                doConnectStatusBroadCast(BluetoothStatusEnum.DISCONNECT.value, device)
                // 停止扫描设备状态
                stopScanningDevice(device.address)
                // 通知ACK监控器设备已断开
                ackTimeoutMonitor.removeDevice(device.address)
                // 更新当前设备的连接状态
                updateCurrentDeviceConnectionState(device.address, false)
            },
            onDeviceFailedToConnect = { device, reason ->
                HostLoggerRegistry.get().d(
                    TAG,
                    "连接失败回调：${device.address} $reason"
                )
                doConnectStatusBroadCast(BluetoothStatusEnum.DISCONNECT.value, device)
                // 停止扫描设备状态
                stopScanningDevice(device.address)
                // 通知ACK监控器设备已断开
                ackTimeoutMonitor.removeDevice(device.address)
                // 更新当前设备的连接状态
                updateCurrentDeviceConnectionState(device.address, false)
            },
            onNotificationEnabled = { device ->
                HostLoggerRegistry.get().d(
                    TAG,
                    "设备 ${device.address} 通知通道开启成功，延迟1秒后开始数据同步"
                )
                CoroutineScope(Dispatchers.IO).launch {
                    // Syncing starts 1000 ms after notifications are enabled, on a new IO
                    // coroutine for each notification-enabled callback.
                    delay(1000L)
                    deviceDataSyncManager.startDeviceDataSync(device.address)
                }
            }
        )

        // The flag becomes true before lifecycle registration and before the initial state read,
        // so code those steps trigger sees an initialized manager.
        isInitialized = true
        _currentDeviceConnectionState.value = false

        // 注册Activity生命周期回调
        registerActivityLifecycleCallbacks(context)

        // 初始化完成后读取当前设备，设置初始连接状态
        CoroutineScope(Dispatchers.IO).launch {
            // The flow starts at false and is corrected here from the live link state of the
            // stored current record. With no current record it stays false.
            val currentDevice = getCurrentDevice()
            if (currentDevice != null) {
                _currentDeviceConnectionState.value = isDeviceConnected(currentDevice.macAddress)
            }
            // Auto-connecting the main device begins only after the initial connection state has
            // been set.
            InitAutoConnectMainDevice().execute()
        }
    }

    /**
     * 初始化日志库
     */
    private fun initLogger(context: Application) {
        try {
            val logger = Logger
            // Logger setup failures are caught and logged, so init goes on without the file
            // logger.
            logger.init(
                context,
                true,
                Logger.LogLevel.DEBUG,
                Logger.LogLevel.DEBUG,
                "MyBluetoothLib",
                false,
                "mybluetoothlib_logs"
            )
            HostLoggerRegistry.get().d(TAG, "Logger 初始化成功，日志目录: ${logger.getLogDirectoryPath()}")
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "Logger 初始化失败: ${e.message}", e)
        }
    }

    /**
     * 获取当前记录设备
     * @return 当前记录设备
     */
    suspend fun getCurrentDevice(): BluetoothDeviceEntity? {
        // This needs init: reading the unassigned lateinit repository throws.
        return bluetoothDeviceRepository.getCurrentDevice()
    }

    /**
     * 获取自动回连设备列表
     */
    override fun getAutoReconnectDeviceList(): List<String> {
        try {
            // The override is not a suspend function, so the repository is read with runBlocking.
            // That blocks whichever thread BleDeviceManager calls from until the query returns.
            if (::bluetoothDeviceRepository.isInitialized) {
                // 优先返回当前记录设备
                val currentDevice = runBlocking { getCurrentDevice() }
                // The result has at most one MAC. The current record wins when its MAC is
                // non-empty. Otherwise the first entry from getConnectedDevices is used, in the
                // order the repository returns it.
                if (currentDevice != null && currentDevice.macAddress.isNotEmpty()) {
                    HostLoggerRegistry.get().d(TAG, "通过回调获取当前主设备自动回连 MAC: ${currentDevice.macAddress}")
                    return listOf(currentDevice.macAddress)
                }
                // 降级：无明确主设备时，采用第一个设备
                val firstDevice = runBlocking {
                    getConnectedDevices()
                }.firstOrNull()?.macAddress
                if (firstDevice != null) {
                    HostLoggerRegistry.get().d(TAG, "无明确主设备，降级采用第一个设备 MAC: $firstDevice")
                    return listOf(firstDevice)
                }
                return emptyList()
            } else {
                HostLoggerRegistry.get().w(TAG, "BluetoothDeviceRepository 未初始化，无法获取设备列表")
                return emptyList()
            }
        } catch (e: Exception) {
            // Any failure gives an empty list, the same as having no stored devices.
            HostLoggerRegistry.get().e(TAG, "通过回调获取设备列表时发生异常: ${e.message}", e)
            // 返回空列表，避免阻塞蓝牙连接
            return emptyList()
        }
    }

    /**
     * 请求连接优先级
     * @param deviceMac 设备MAC地址
     * @param priority 优先级
     * @param callback 结果回调
     */
    fun requestConnectionPriority(
        deviceMac: String,
        priority: Int,
        callback: ((Boolean) -> Unit)? = null
    ) {
        // The callback is passed straight through. null means the caller gets no result.
        BleDeviceManager.requestConnectionPriority(deviceMac, priority, callback)
    }

    /**
     * 发送数据到设备
     * @param blueDevice 设备MAC地址
     * @param data 数据
     * @param priority 优先级
     * @param sendTag 发送标记
     */
    fun writeData(
        blueDevice: String,
        data: ByteArray,
        priority: DataSendPriority = DataSendPriority.NORMAL,
        sendTag: String? = null
    ) {
        // The packet goes to BleDeviceManager first, then ACK monitoring starts for the same MAC
        // and data. ackTimeoutMonitor is lateinit, so calling this before init throws.
        BleDeviceManager.sendDataToDevice(
            deviceAddress = blueDevice,
            data = data,
            priority = priority,
            sendTag = sendTag
        )

        // 通知ACK监控器开始监控ACK
        ackTimeoutMonitor.onDataSent(blueDevice, data)
    }

    /**
     * 连接设备
     * @param device 设备
     * @param recordInfo 广播记录信息
     * @param displayName 显示名称
     */
    fun connectDevice(
        device: BluetoothDevice,
        recordInfo: RecordInfoModel? = null,
        displayName: String? = null
    ) {
        // 使用协程异步处理设备连接，避免阻塞主线程
        CoroutineScope(Dispatchers.IO).launch {
            // The call returns at once. The connection work runs on a new IO coroutine that is not
            // tied to any lifecycle, and its outcome comes back through the BLE callbacks and
            // broadcasts.
            connectDeviceTask(device, recordInfo, displayName)
        }
    }

    /**
     * 添加连接设备，并设为当前记录设备
     * @param device 设备
     * @param bindTime 绑定时间，默认为当前时间
     */
    internal suspend fun addConnectedDevice(
        device: BluetoothDevice,
        broadcastData: String? = null,
        deviceType: Int? = null,
        firmwareVersion: Int? = null,
        bindTime: Long = System.currentTimeMillis(),
        displayName: String? = null
    ) {
        // 先清除所有当前记录设备标记（确保只有一个当前记录设备）
        bluetoothDeviceRepository.clearCurrentDevice()

        // No advertised name is passed here. The resolver works from the device and the caller's
        // displayName, and a null result is stored as an empty name.
        val resolvedName = BleDisplayNameResolver.resolveDisplayName(null, device, displayName) ?: ""
        // The new record starts as the current device. Its sync and service fields are left at
        // whatever the entity's defaults are.
        val entity = BluetoothDeviceEntity(
            macAddress = device.address,
            deviceName = resolvedName,
            isCurrentDevice = true,
            broadcastData = broadcastData,
            deviceType = deviceType,
            firmwareVersion = firmwareVersion,
            bindTime = bindTime
        )
        bluetoothDeviceRepository.insert(entity)
    }

    /**
     * 根据BLE地址查找经典蓝牙(BR)地址
     */
    internal suspend fun findBrMacAddressByBleMac(bleMacAddress: String): String? {
        // Any failure returns null, including a deviceDataSyncManager that init has not yet
        // assigned (reading it throws a RuntimeException) and a device-info repository that is
        // null.
        return try {
            val info = deviceDataSyncManager.getDeviceInfoRepository()?.getDeviceInfoByMac(bleMacAddress)
            info?.brMacAddress
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "查找BR地址失败: ${e.message}")
            null
        }
    }

    /**
     * 按解析出的显示名称同步数据库中的设备名称
     */
    internal suspend fun syncDeviceDisplayName(
        mac: String,
        device: BluetoothDevice,
        advertisedName: String?,
        source: String
    ) {
        val existing = getConnectedDevice(mac)
        // The stored name is given as the fallback. When the resolver returns null, nothing is
        // written.
        val resolvedName = BleDisplayNameResolver.resolveDisplayName(advertisedName, device, existing?.deviceName)
            ?: return
        updateDeviceDisplayNameIfChanged(mac, resolvedName, source)
    }

    /**
     * 名称去空白后非空且与数据库不同时才更新
     */
    private suspend fun updateDeviceDisplayNameIfChanged(mac: String, newName: String?, source: String) {
        // Surrounding whitespace is removed before comparing. For example, "  Watch " and a stored
        // "Watch" count as equal and cause no write. A blank or null name is ignored.
        val name = newName?.trim()?.takeIf { it.isNotEmpty() } ?: return
        // MACs with no stored record are ignored, so this method never creates a record.
        val device = getConnectedDevice(mac) ?: return
        if (device.deviceName == name) return
        bluetoothDeviceRepository.update(device.copy(deviceName = name))
        // The log prints the old stored name, then the new one.
        HostLoggerRegistry.get().i(TAG, "设备名称已变化(source=$source): ${device.deviceName} → $name，更新数据库")
    }

    /**
     * OTA 后刷新设备显示名称
     */
    fun refreshDeviceDisplayNameAfterOta(macAddress: String) {
        // Before init the cached OTA name is left in the map, because the remove below never runs.
        if (!isInitialized) {
            HostLoggerRegistry.get().w(TAG, "refreshDeviceDisplayNameAfterOta: 未初始化, mac=$macAddress")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            // remove returns the cached name and deletes it in one step. When no name is cached it
            // returns null, and the update then does nothing.
            updateDeviceDisplayNameIfChanged(
                macAddress,
                otaPendingAdvertisedNames.remove(macAddress),
                "refreshDeviceDisplayNameAfterOta"
            )
        }
    }

    /**
     * 解绑设备
     * @param macAddress 设备MAC地址
     */
    fun unbindDevice(macAddress: String) {
        // 使用协程异步处理设备解绑（包含蓝牙操作），避免阻塞主线程
        CoroutineScope(Dispatchers.IO).launch {
            // As with connectDevice, this returns before the unbind work finishes. That work runs
            // on an unscoped IO coroutine.
            unbindDeviceWork(macAddress)
        }
    }

    /** 解绑设备 便捷方法*/
    fun unbindDevice(device: BluetoothDevice) = unbindDevice(device.address)

    /**
     * 重连设备
     */
    fun reconnectDevice(macAddress: String) {
        // Manual reconnects are handled by BleDeviceManager, which is separate from the pause,
        // resume and stop controls below.
        BleDeviceManager.manualReconnectDevice(macAddress)
    }

    /**
     * 暂停自动回连
     */
    fun pauseReconnection() {
        HostLoggerRegistry.get().d(TAG, "暂停自动回连")
        // Pause and resume only forward to BleDeviceManager. No reconnect state is kept in this
        // object.
        BleDeviceManager.pauseReconnection()
    }

    /**
     * 恢复自动回连
     */
    fun resumeReconnection() {
        HostLoggerRegistry.get().d(TAG, "恢复自动回连")
        BleDeviceManager.resumeReconnection()
    }

    /**
     * 停止所有回连检测
     */
    fun stopReconnection() {
        HostLoggerRegistry.get().d(TAG, "停止所有回连检测")
        // Stopping reconnection is a separate call from pauseReconnection. Both only forward to
        // BleDeviceManager.
        BleDeviceManager.stopReconnection()
    }

    /**
     * 是否启用自动回连
     */
    fun isReconnectionEnabled(): Boolean {
        // This reads a property of BleDeviceManager directly, so it reflects pause, resume and
        // stop calls made through either object.
        return BleDeviceManager.isReconnectionEnabled
    }

    /**
     * 从设备读取软件版本
     */
    fun readDataSoftwareVersionFromDevice(macAddress: String) {
        // The value comes back through the onDataRead callback registered in init, which
        // broadcasts and caches it. It is not returned from this call.
        BleDeviceManager.readDataSoftwareVersionFromDevice(macAddress)
    }

    /**
     * 设备是否已就绪（可进行数据交互）
     */
    fun isDeviceReady(macAddress: String): Boolean {
        // Ready is a later stage than connected: onDeviceReady fires after the GATT link and its
        // setup queue, while onDeviceConnected still broadcasts CONNECTING.
        return BleDeviceManager.isDeviceReady(macAddress)
    }

    /**
     * 校验设备状态一致性
     */
    fun validateDeviceStateConsistency(): List<String> {
        // The returned strings come from BleDeviceManager as they are. This call repairs nothing.
        return BleDeviceManager.validateDeviceStateConsistency()
    }

    /**
     * 手动触发设备状态检测
     * @return 修复和纠正的设备总数
     */
    fun triggerDeviceStateValidation(): Int {
        HostLoggerRegistry.get().d(TAG, "手动触发设备状态检测")
        return try {
            // The auto-reconnect set is repaired first, then all device states are corrected. The
            // return value is the sum, for example 2 fixed plus 1 corrected gives 3. Any exception
            // gives 0.
            val fixedCount = BleDeviceManager.fixAutoReconnectDevicesState()
            HostLoggerRegistry.get()
                .d(TAG, "autoReconnectDevices状态修复完成，修复了 $fixedCount 个设备")
            val correctedCount = BleDeviceManager.forceCorrectAllDeviceStates()
            HostLoggerRegistry.get()
                .d(TAG, "手动状态检测完成，纠正了 $correctedCount 个设备")
            correctedCount + fixedCount
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "手动触发设备状态检测失败: ${e.message}", e)
            0
        }
    }

    /**
     * 页面切换时强制检测设备状态
     */
    private fun forceCheckDeviceStates() {
        try {
            val bleManager = BleDeviceManager
            // This runs on every onActivityResumed. It does nothing beyond a log line when no
            // device is connected.
            val connectedDeviceAddresses = bleManager.getConnectedDeviceAddresses()
            if (connectedDeviceAddresses.isNotEmpty()) {
                HostLoggerRegistry.get().d(TAG, "检测到 ${connectedDeviceAddresses.size} 个已连接设备，开始状态验证")
                // The statistics below are read after the correction, so they show the corrected
                // states.
                val correctedCount = bleManager.forceCorrectAllDeviceStates()
                if (correctedCount > 0) {
                    HostLoggerRegistry.get().w(TAG, "页面切换时发现并纠正了 $correctedCount 个设备的状态不一致问题")
                } else {
                    HostLoggerRegistry.get().d(TAG, "页面切换时设备状态检查完成，未发现状态不一致问题")
                }
                val statistics = bleManager.getDeviceStateStatistics()
                HostLoggerRegistry.get().d(TAG, "当前设备状态统计: $statistics")
                return
            }
            HostLoggerRegistry.get().d(TAG, "当前没有已连接的设备，跳过状态检测")
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "强制检测设备状态时发生异常: ${e.message}", e)
        }
    }

    /**
     * 强制更新设备的连接状态
     * @param macAddress 设备MAC地址
     * @param isConnected 是否连接成功
     */
    suspend fun forceUpdateDeviceConnectionStatus(macAddress: String, isConnected: Boolean) {
        try {
            // Only MACs with a stored record go on. The flow itself changes only if that record is
            // also the current one.
            val device = getConnectedDevice(macAddress)
            if (device != null) {
                HostLoggerRegistry.get().d(TAG, "强制更新设备 $macAddress 连接状态: $isConnected")
                updateCurrentDeviceConnectionState(macAddress, isConnected)
            }
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "强制更新设备连接状态失败: ${e.message}")
        }
    }

    /**
     * 删除设备
     * @param macAddress 设备MAC地址
     */
    internal suspend fun removeConnectedDevice(macAddress: String) {
        val device = getConnectedDevice(macAddress)
        // The record is deleted before a new current device is chosen, so getLastConnectedDevice
        // cannot return it.
        device?.let { device ->
            bluetoothDeviceRepository.delete(device)

            // 如果删除的是当前记录设备，需要更新当前记录设备
            if (device.isCurrentDevice) {
                val nextDevice = bluetoothDeviceRepository.getLastConnectedDevice()
                // When no other record is left, no record is current afterwards.
                if (nextDevice != null) {
                    setCurrentDevice(nextDevice.macAddress)
                }
            }
        }
    }

    /**
     * 根据MAC地址获取设备
     * @param macAddress 设备MAC地址
     * @return 设备信息，如果不存在返回null
     */
    suspend fun getConnectedDevice(macAddress: String): BluetoothDeviceEntity? {
        // Every lookup by MAC in this object goes through this repository call.
        return bluetoothDeviceRepository.getDeviceByMac(macAddress)
    }

    /**
     * 检查设备是否在列表中
     * @param macAddress 设备MAC地址
     * @return true: 设备在列表中，false: 设备不在列表中
     */
    suspend fun isDeviceInList(macAddress: String): Boolean {
        // Being in the list means only that a stored record exists. It says nothing about the link
        // state.
        return getConnectedDevice(macAddress) != null
    }

    /**
     * 获取设备绑定时间
     * @param macAddress 设备MAC地址
     * @return 绑定时间戳，如果设备不存在则返回null
     */
    suspend fun getDeviceBindTime(macAddress: String): Long? {
        val device = getConnectedDevice(macAddress)
        // null means the MAC has no stored record.
        return device?.bindTime
    }

    /**
     * 获取设备最后同步时间
     * @param macAddress 设备MAC地址
     * @return 最后同步时间戳，如果设备不存在则返回null
     */
    suspend fun getDeviceLastSyncTime(macAddress: String): Long? {
        val device = getConnectedDevice(macAddress)
        // null means either the MAC has no record or the record has no sync time.
        return device?.lastSyncTime
    }

    /**
     * 检查设备是否需要同步：从未同步或距上次同步已超过5分钟
     * @param macAddress 设备MAC地址
     */
    suspend fun isDeviceNeedSync(macAddress: String): Boolean {
        // A missing record or missing time counts as needing a sync.
        val lastSyncTime = getDeviceLastSyncTime(macAddress) ?: return true
        // 300_000 ms is five minutes. For example, a sync 240_000 ms ago gives false, and one
        // exactly 300_000 ms ago gives true.
        return System.currentTimeMillis() - lastSyncTime >= 300_000L
    }

    /**
     * 格式化绑定时间为可读字符串
     * @param bindTime 绑定时间戳
     * @return 格式化后的时间字符串
     */
    fun formatBindTime(bindTime: Long): String {
        val date = Date(bindTime)
        // A new SimpleDateFormat is made on each call, because instances of that class are not
        // thread-safe. Output uses the default locale and the default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return format.format(date)
    }

    /**
     * 获取所有设备列表
     * @return 设备列表Flow
     */
    fun getConnectedDevicesFlow(): Flow<List<BluetoothDeviceEntity>> = bluetoothDeviceRepository.allDevices

    /**
     * 获取所有设备列表（同步）
     * @return 设备列表
     */
    suspend fun getConnectedDevices(): List<BluetoothDeviceEntity> = bluetoothDeviceRepository.getAllDevicesSync()

    /**
     * 获取当前记录设备
     * @return 当前记录设备Flow
     */
    fun getCurrentDeviceFlow(): Flow<BluetoothDeviceEntity?> = bluetoothDeviceRepository.getCurrentDeviceFlow()

    /**
     * 获取当前设备连接状态流
     * @return 当前连接设备的连通状态流
     */
    fun getCurrentDeviceConnectionFlow(): Flow<Boolean> = currentDeviceConnectionState

    /**
     * 获取设备连接状态流
     * @param macAddress 设备MAC地址
     * @return 设备连接状态流
     */
    fun getDeviceConnectionFlow(macAddress: String): Flow<Boolean> {
        // This is a cold flow: each collector runs its own loop, which never ends and stops only
        // when the collector is cancelled.
        return flow {
            // Because the starting value is false, a device that stays disconnected never emits.
            // The first emission is true once a poll sees it connected.
            var lastConnectedState = false // 记录上次的连接状态
            while (true) {
                val isConnected = isDeviceConnected(macAddress)
                
                // 只有状态发生变化时才发送更新，避免重复发送相同状态
                if (isConnected != lastConnectedState) {
                    emit(isConnected)
                    lastConnectedState = isConnected
                }
                
                // Polls are 30 seconds apart, so a change can take up to that long to show.
                delay(30_000)
            }
        }
    }

    /**
     * 获取指定时间后绑定的设备列表
     * @param startTime 开始时间戳
     * @return 设备列表
     */
    suspend fun getDevicesAfterTime(startTime: Long): List<BluetoothDeviceEntity> {
        return bluetoothDeviceRepository.getDevicesAfterTime(startTime)
    }

    /**
     * 检查设备是否为当前设备
     * @param macAddress 设备MAC地址
     * @return true: 是当前设备，false: 不是当前设备
     */
    suspend fun isCurrentDevice(macAddress: String): Boolean {
        val device = getConnectedDevice(macAddress)
        // A missing record counts as not current.
        return device?.isCurrentDevice == true
    }

    /**
     * 设置当前设备
     * @param macAddress 设备MAC地址
     */
    suspend fun setCurrentDevice(macAddress: String) {
        // The repository decides how the current flag moves. addConnectedDevice and onDeviceReady
        // do their own clear-then-set instead of calling this.
        bluetoothDeviceRepository.updateCurrentDevice(macAddress)
    }

    /**
     * 获取按绑定时间排序的设备列表
     * @return 按绑定时间排序的设备列表
     */
    suspend fun getDevicesOrderByBindTime(): List<BluetoothDeviceEntity> {
        return bluetoothDeviceRepository.getAllDevicesOrderByBindTime()
    }

    /**
     * 重置设备的服务支持状态
     * @param macAddress 设备MAC地址
     */
    suspend fun resetDeviceServiceStatus(macAddress: String) {
        // This writes only to the database. The per-MAC reason-4 counts kept in memory are not
        // touched.
        bluetoothDeviceRepository.resetServiceSupported(macAddress)
        HostLoggerRegistry.get().d(TAG, "已重置设备 $macAddress 的服务支持状态")
    }

    /**
     * 解析设备的记录信息
     * @param result 扫描结果
     */
    fun parseDeviceRecordInfo(result: ScanResult): RecordInfoModel? {
        // A scan result with no scan record gives null. Only the first manufacturer-specific entry
        // is parsed, and an empty set gives null.
        return result.scanRecord?.manufacturerSpecificData?.let { sparseArray ->
            if (sparseArray.size() != 0) {
                // SparseArray keeps its keys in ascending order, so index 0 is the entry with the
                // lowest manufacturer ID.
                val data = sparseArray.valueAt(0)
                BluetoothHelper.parseRecordInfo(data)
            } else {
                null
            }
        }
    }

    /**
     * 判断设备是否连接
     * @param macAddress 设备MAC地址
     * @return true: 设备已连接，false: 设备已断开
     */
    fun isDeviceConnected(macAddress: String): Boolean {
        // This checks the live link state held by BleDeviceManager, not the stored records.
        return BleDeviceManager.isDeviceConnected(macAddress)
    }

    /**
     * 获取当前设备连接状态
     * @return true: 当前设备已连接，false: 当前设备已断开
     */
    suspend fun isCurrentDeviceConnected(): Boolean {
        val currentDevice = getCurrentDevice()
        // With no current record the answer is false, without asking BleDeviceManager.
        return if (currentDevice != null) {
            isDeviceConnected(currentDevice.macAddress)
        } else {
            false
        }
    }

    /**
     * 初始化App前后台状态监听器
     */
    private fun initAppStatusListener() {
        try {
            // The returned listener is kept so cleanup can remove it. Both callbacks only log.
            appStatusListener = AppStatusListenerHelper.addListener(
                this,
                onForeground = { activity: Activity? ->
                    HostLoggerRegistry.get().d(TAG, "App切换到前台，Activity: ${activity?.javaClass?.simpleName}")
                },
                onBackground = { activity: Activity? ->
                    HostLoggerRegistry.get().d(TAG, "App切换到后台，Activity: ${activity?.javaClass?.simpleName}")
                }
            )
            HostLoggerRegistry.get().d(TAG, "App前后台状态监听器初始化完成")
        } catch (e: Exception) {
            // If this setup fails, appStatusListener stays null and cleanup skips its removal.
            HostLoggerRegistry.get().e(TAG, "初始化App前后台状态监听器失败: ${e.message}", e)
        }
    }

    /**
     * 注册Activity生命周期回调，页面切换时检测设备状态
     */
    private fun registerActivityLifecycleCallbacks(context: Application) {
        // Only onActivityResumed does any work, so device states are checked each time an activity
        // comes to the front.
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                forceCheckDeviceStates()
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
        // The instance is kept so that unregistering later removes exactly this object. The init
        // guard keeps it from being registered twice for one init.
        lifecycleCallbacks = callbacks
        context.registerActivityLifecycleCallbacks(callbacks)
        HostLoggerRegistry.get().d(TAG, "已注册Activity生命周期回调，将在页面切换时检测设备状态")
    }

    /**
     * 注销Activity生命周期回调
     */
    private fun unregisterActivityLifecycleCallbacks(context: Application) {
        // Does nothing when nothing is registered.
        lifecycleCallbacks?.let {
            context.unregisterActivityLifecycleCallbacks(it)
            lifecycleCallbacks = null
            HostLoggerRegistry.get().d(TAG, "已注销Activity生命周期回调")
        }
    }

    /**
     * 初始化自定义手表SDK
     */
    private fun initWatchSDK(context: Application) {
        // The SDK is initialized before its config is replaced and before the event listener is
        // added.
        WatchSDK.getSDK().init(context)

        // 调试开关同时控制协议十六进制日志与SDK事件完整JSON日志
        val bleDebug = runCatching {
            // The debug setting is read from local preferences. If the read throws, runCatching
            // falls back to false.
            SPUtils.getInstance("debug_settings").getBoolean("bluetooth_debug", false)
        }.getOrDefault(false)

        // 禁用SDK的连接事件自动广播，连接状态由本模块统一广播；SDK日志转发给日志监听器
        val config = Config()
            .setDisableConnectEventBroadcast(true)
            .setProtocolWireHexEnabled(bleDebug)
            .setSdkEventLogFullJsonEnabled(bleDebug)
            .setLogListener { tag, log ->
                synchronized(logListeners) {
                    // Dispatch holds the same lock as adding and removing listeners, so the set
                    // cannot change while logs are being delivered. Each listener has its own try,
                    // so one failing listener does not stop the others.
                    logListeners.forEach {
                        try {
                            // A null tag makes tag!! throw inside the try, so that entry is logged
                            // as a listener error and not delivered.
                            it.onLog(tag!!, log)
                        } catch (e: Exception) {
                            HostLoggerRegistry.get().e(TAG, "日志监听器回调异常: ${e.message}", e)
                        }
                    }
                }
            }
        WatchSDK.getSDK().config = config
        // Events are logged, then passed to the classic-Bluetooth handler, then forwarded to
        // eventListener, in that order. The handler's caching runs in its own coroutine, so the
        // forward does not wait for it.
        WatchSDK.getSDK().addOnEventListener { event ->
            HostLoggerRegistry.get().d(TAG, formatWatchSdkEventForLog(event))
            handleClassicBluetoothEvents(event)
            eventListener?.onEvent(event)
        }
    }

    private fun formatWatchSdkEventForLog(event: BaseEvent?): String {
        if (event == null) {
            return "WatchSDK事件: null"
        }
        // Only the class name and MAC are logged, never the event's fields.
        return "WatchSDK事件: ${event.javaClass.simpleName} mac=${event.macAddress}"
    }

    /**
     * 处理经典蓝牙绑定/名称事件
     */
    private fun handleClassicBluetoothEvents(event: BaseEvent?) {
        if (event == null) return
        // Bind events cache the BR MAC. Name events, handled below, cache the BR name. Empty
        // values are ignored.
        if (event is ClassicBluetoothBindEvent) {
            val classicMacAddress = event.classicMacAddress
            if (!classicMacAddress.isNullOrEmpty()) {
                HostLoggerRegistry.get().d(TAG, "收到经典蓝牙绑定事件，BR MAC地址: $classicMacAddress")
                CoroutineScope(Dispatchers.IO).launch {
                    // The MAC is read inside the coroutine. An event without one is dropped
                    // without caching.
                    val mac = event.macAddress ?: return@launch
                    deviceDataSyncManager.cacheDeviceInfo(
                        mac,
                        DeviceDataSyncManager.DeviceInfoType.BR_MAC_ADDRESS,
                        classicMacAddress
                    )
                }
            }
            return
        }
        if (event is ClassicBluetoothNameEvent) {
            val classicBluetoothName = event.classicBluetoothName
            if (!classicBluetoothName.isNullOrEmpty()) {
                HostLoggerRegistry.get().d(TAG, "收到经典蓝牙名称事件，BR设备名称: $classicBluetoothName")
                CoroutineScope(Dispatchers.IO).launch {
                    // The same rule applies here: without a MAC, the BR name is not cached.
                    val mac = event.macAddress ?: return@launch
                    deviceDataSyncManager.cacheDeviceInfo(
                        mac,
                        DeviceDataSyncManager.DeviceInfoType.BR_DEVICE_NAME,
                        classicBluetoothName
                    )
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun handleData(data: ByteArray, macAddress: String) {
        // 调用文件传输数据包回调（如果已设置）
        fileTransferPacketCallback?.invoke(data)
        // A new HandleDataReceiveCallback is made for each packet, carrying that packet and its
        // MAC into ReceiveData.
        ReceiveData.getInstance().setOnData(HandleDataReceiveCallback(data, macAddress), macAddress)
    }

    /**
     * 从数据中读取设备电量
     * 第一个字节为电量值，超过100表示充电中（实际电量 = 值 - 101）
     */
    private fun handleCharge(batteryData: ByteArray, device: BluetoothDevice) {
        // Needs at least one byte, because an empty array makes index 0 throw. Masking with 0xFF
        // turns the signed byte into 0–255.
        val battery = batteryData[0].toInt() and 0xFF
        HostLoggerRegistry.get().d(TAG, "原始电量: $battery")
        val isCharging = battery > 100
        // For example, raw 151 means charging at 50%, and raw 100 means not charging at 100%. The
        // raw value is kept in the event as well.
        val batteryValue = if (isCharging) battery - 101 else battery
        val batteryMsg = BatteryEvent(batteryValue, isCharging, battery)

        // 发送电量数据变化通知事件
        WatchSDK.doSendBroadcast(batteryMsg, device.address)
    }

    private fun doConnectStatusBroadCast(state: Int, blueDevice: BluetoothDevice) {
        // Overload that takes a device and forwards its address.
        doConnectStatusBroadCast(state, blueDevice.address)
    }

    /**
     * 广播连接状态；不在设备列表中的设备不广播，连接中/已连接时直接断开
     */
    private fun doConnectStatusBroadCast(state: Int, address: String) {
        // runBlocking blocks the caller until the lookup finishes, so the decision is made before
        // this method returns.
        val deviceInList = runBlocking { isDeviceInListSafely(address) }
        if (!deviceInList) {
            HostLoggerRegistry.get().d(TAG, "设备 $address 不在设备列表中，跳过连接状态广播: $state")
            // Only CONNECTING and CONNECTED cause a disconnect. DISCONNECT and other states for an
            // unlisted MAC are just dropped.
            if (state == BluetoothStatusEnum.CONNECTING.value || state == BluetoothStatusEnum.CONNECTED.value) {
                try {
                    HostLoggerRegistry.get().d(TAG, "设备 $address 不在设备列表中，断开设备连接")
                    BleDeviceManager.disconnectDevice(address)
                } catch (e: Exception) {
                    HostLoggerRegistry.get().e(TAG, "断开设备 $address 失败: ${e.message}")
                }
            }
            return
        }
        // Listed devices get two broadcasts: WatchSDK's own connection-status broadcast and a
        // ConnectStatusEvent carrying the MAC.
        WatchSDK.doConnectStatusBroadCast(state, address)
        val event: BaseEvent = ConnectStatusEvent(state)
        event.macAddress = address
        WatchSDK.doSendBroadcast(event)
    }

    private suspend fun handleDeviceDisconnected(macAddress: String) {
        HostLoggerRegistry.get().w(TAG, "确认设备 $macAddress 已断开连接")
        try {
            // Steps run in order: stop the scan, set the flow to false if the device is current,
            // then broadcast DISCONNECT. An exception skips the remaining steps.
            stopScanningDevice(macAddress)
            updateCurrentDeviceConnectionState(macAddress, false)
            doConnectStatusBroadCast(BluetoothStatusEnum.DISCONNECT.value, macAddress)
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "处理设备 $macAddress 断开时发生异常: ${e.message}")
        }
    }

    private suspend fun handleVerificationResult(macAddress: String, isConnected: Boolean) {
        HostLoggerRegistry.get().d(TAG, "设备 $macAddress 验证结果: ${if (isConnected) "已连接" else "已断开"}")
        // The false branch repeats the flow update and broadcast from handleDeviceDisconnected but
        // does not stop scanning.
        if (!isConnected) {
            try {
                updateCurrentDeviceConnectionState(macAddress, false)
                doConnectStatusBroadCast(BluetoothStatusEnum.DISCONNECT.value, macAddress)
            } catch (e: Exception) {
                HostLoggerRegistry.get().e(TAG, "更新设备 $macAddress 数据库状态失败: ${e.message}")
            }
        } else {
            // A verified connection resumes ACK tracking through the monitor. No broadcast is
            // sent.
            ackTimeoutMonitor.notifyDeviceReconnected(macAddress)
        }
    }

    /**
     * 若为当前记录设备，更新当前设备连接状态流
     */
    internal fun updateCurrentDeviceConnectionState(macAddress: String, isConnected: Boolean) {
        // Each call starts its own IO coroutine, so the flow changes after this method returns. A
        // MAC that is not the current record leaves the flow unchanged.
        CoroutineScope(Dispatchers.IO).launch {
            if (isCurrentDevice(macAddress)) {
                _currentDeviceConnectionState.value = isConnected
            }
        }
    }

    /**
     * 停止扫描设备状态
     * @param macAddress 设备MAC地址
     */
    fun stopScanningDevice(macAddress: String) {
        // Before init this does nothing, so it is safe to call from any disconnect path.
        if (::ackTimeoutMonitor.isInitialized) {
            ackTimeoutMonitor.stopScanningDevice(macAddress)
        }
    }

    /**
     * 获取BLE扫描器的状态
     * @return true=正在扫描，false=已停止
     */
    fun isScannerRunning(): Boolean {
        if (::ackTimeoutMonitor.isInitialized) {
            // Before init, the getters below return neutral values: false, null or 0.
            return ackTimeoutMonitor.isScannerRunning()
        }
        return false
    }

    /**
     * 检查设备是否正在扫描中
     * @param macAddress 设备MAC地址
     * @return true=正在扫描，false=不在扫描中
     */
    fun isDeviceScanning(macAddress: String): Boolean {
        if (::ackTimeoutMonitor.isInitialized) {
            return ackTimeoutMonitor.isScanningDevice(macAddress)
        }
        return false
    }

    /**
     * 检查设备是否正在等待ACK
     * @param macAddress 设备MAC地址
     * @return true=正在等待ACK，false=不在等待状态
     */
    fun isDeviceWaitingForAck(macAddress: String): Boolean {
        if (::ackTimeoutMonitor.isInitialized) {
            return ackTimeoutMonitor.isWaitingForAck(macAddress)
        }
        return false
    }

    /**
     * 获取设备的ACK状态信息
     * @param macAddress 设备MAC地址
     * @return 设备状态信息，如果没有找到返回null
     */
    fun getDeviceAckStateInfo(macAddress: String): AckTimeoutMonitor.DeviceStateInfo? {
        if (::ackTimeoutMonitor.isInitialized) {
            return ackTimeoutMonitor.getDeviceStateInfo(macAddress)
        }
        return null
    }

    /**
     * 获取设备的重试次数
     * @param macAddress 设备MAC地址
     * @return 重试次数
     */
    fun getDeviceRetryCount(macAddress: String): Int {
        if (::ackTimeoutMonitor.isInitialized) {
            return ackTimeoutMonitor.getRetryCount(macAddress)
        }
        return 0
    }

    /**
     * 获取扫描统计信息
     * @return 扫描统计信息
     */
    fun getScanStatistics(): DeviceDisconnectionScanner.ScanStatistics? {
        if (::ackTimeoutMonitor.isInitialized) {
            return ackTimeoutMonitor.getScanStatistics()
        }
        return null
    }

    /**
     * 设置ACK监控配置
     * @param ackTimeout ACK超时时间（毫秒）
     * @param maxRetryCount 最大重试次数
     * @param scanTimeout 扫描超时时间（毫秒）
     */
    fun configureAckMonitoring(ackTimeout: Long = 5000L, maxRetryCount: Int = 3, scanTimeout: Long = 10000L) {
        if (::ackTimeoutMonitor.isInitialized) {
            // The defaults are 5000 ms for ACK, 3 retries and 10000 ms for the scan. Before init
            // the values are dropped, not stored for later.
            val config = AckTimeoutMonitor.Config(
                ackTimeout = ackTimeout,
                maxRetryCount = maxRetryCount,
                scanTimeout = scanTimeout
            )
            ackTimeoutMonitor.setConfig(config)
            HostLoggerRegistry.get().d(TAG, "ACK监控配置已更新: ackTimeout=$ackTimeout, maxRetryCount=$maxRetryCount, scanTimeout=$scanTimeout")
        }
    }

    /**
     * 启用/禁用ACK监控功能
     * @param enabled 是否启用ACK监控
     */
    fun setAckMonitoringEnabled(enabled: Boolean) {
        if (::ackTimeoutMonitor.isInitialized) {
            // Before init this does nothing, and the setting is not remembered.
            ackTimeoutMonitor.setEnabled(enabled)
            HostLoggerRegistry.get().d(TAG, "ACK监控已${if (enabled) "启用" else "禁用"}")
        }
    }

    /**
     * 手动触发设备连接状态验证
     * @param macAddress 设备MAC地址
     */
    fun triggerDeviceConnectionVerification(macAddress: String) {
        if (::deviceConnectionVerifier.isInitialized) {
            // Results arrive through the verification callback set in init, which calls
            // handleVerificationResult.
            deviceConnectionVerifier.startVerification(macAddress)
            HostLoggerRegistry.get().d(TAG, "手动触发设备 $macAddress 连接状态验证")
        } else {
            HostLoggerRegistry.get().w(TAG, "设备连接验证器未初始化，无法触发验证")
        }
    }

    /**
     * 获取当前正在同步的设备
     */
    fun getCurrentSyncingDevice(): String? {
        if (::deviceDataSyncManager.isInitialized) {
            // Returns null before init, with a warning instead of an exception.
            return deviceDataSyncManager.getCurrentSyncingDevice()
        }
        HostLoggerRegistry.get().w(TAG, "DeviceDataSyncManager未初始化，无法获取当前同步设备")
        return null
    }

    /**
     * 是否有设备正在同步
     */
    fun isAnyDeviceSyncing(): Boolean {
        if (::deviceDataSyncManager.isInitialized) {
            // Returns false before init.
            return deviceDataSyncManager.isAnyDeviceSyncing()
        }
        HostLoggerRegistry.get().w(TAG, "DeviceDataSyncManager未初始化，无法检查同步状态")
        return false
    }

    /**
     * 设置事件监听器
     * @param listener 事件监听器
     */
    fun setOnEventListener(listener: OnEventListener) {
        // One slot only: a new listener replaces the old one.
        eventListener = listener
    }

    /**
     * 移除事件监听器
     */
    fun removeEventListener() {
        eventListener = null
    }

    /**
     * 添加日志监听器
     */
    fun addLogListener(listener: OnLogListener) {
        synchronized(logListeners) {
            // The set ignores a listener already added, and the lock is shared with dispatch in
            // initWatchSDK.
            logListeners.add(listener)
        }
    }

    /**
     * 移除日志监听器
     */
    fun removeLogListener(listener: OnLogListener) {
        synchronized(logListeners) {
            // Removing a listener that is not in the set does nothing.
            logListeners.remove(listener)
        }
    }

    /**
     * 移除所有日志监听器
     */
    fun removeAllLogListeners() {
        synchronized(logListeners) {
            // cleanup calls this, so log listeners must be added again after a new init.
            logListeners.clear()
        }
    }

    /**
     * 获取日志监听器数量
     */
    fun getLogListenerCount(): Int {
        synchronized(logListeners) {
            // The size is read under the same lock as add, remove and dispatch.
            return logListeners.size
        }
    }
    
    /**
     * 添加同步事件监听器
     * @param listener 同步事件监听器
     */
    fun addSyncEventListener(listener: DeviceDataSyncManager.OnSyncEventListener) {
        // Unlike the ACK and sync-status getters, the methods from here on do not check init.
        // Calling them first throws on the unassigned lateinit deviceDataSyncManager.
        deviceDataSyncManager.addSyncEventListener(listener)
    }
    
    /**
     * 移除同步事件监听器
     * @param listener 同步事件监听器
     */
    fun removeSyncEventListener(listener: DeviceDataSyncManager.OnSyncEventListener) {
        deviceDataSyncManager.removeSyncEventListener(listener)
    }
    
    /**
     * 设置同步事件监听器（已弃用，建议使用addSyncEventListener）
     * @param listener 同步事件监听器
     */
    @Deprecated("使用 addSyncEventListener 代替，支持多个监听器", ReplaceWith("removeAllSyncEventListeners(); addSyncEventListener(listener)"))
    fun setOnSyncEventListener(listener: DeviceDataSyncManager.OnSyncEventListener) {
        // Goes straight to the sync manager's single-listener setter. init also uses that setter
        // for its own InitSyncEventListener.
        deviceDataSyncManager.setOnSyncEventListener(listener)
    }
    
    /**
     * 移除所有同步事件监听器
     */
    fun removeAllSyncEventListeners() {
        deviceDataSyncManager.removeAllSyncEventListeners()
    }
    
    /**
     * 获取同步事件监听器数量
     * @return 监听器数量
     */
    fun getSyncEventListenerCount(): Int {
        // The count comes from the sync manager and requires init.
        return deviceDataSyncManager.getSyncEventListenerCount()
    }
    
    /**
     * 移除同步事件监听器（已弃用，建议使用removeSyncEventListener）
     */
    @Deprecated("使用 removeSyncEventListener 代替，支持移除指定监听器", ReplaceWith("removeAllSyncEventListeners()"))
    fun removeSyncEventListener() {
        // The no-argument overload, forwarded to the sync manager as is.
        deviceDataSyncManager.removeSyncEventListener()
    }
}
