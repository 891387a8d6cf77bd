/*
 * Wraps GadgetsBleManager in a process-wide singleton that tracks which glasses device is current.
 * It mirrors that device's BLE address, its classic (BR) address and its connection state, and
 * passes SDK events on to registered listeners and to EventBus. init wires the SDK event, log and
 * sync listeners, the app foreground/background listener and three flow collectors on an IO scope;
 * those collectors and the event handlers keep currentDeviceMacAddress, currentBrMacAddress and
 * connectionStateFlow up to date. Unbind events drop the cached device, promote the next connected
 * device to the saved one and clear classic bonding work. cleanup cancels the collectors and
 * resets state, and destroy also drops the singleton so the next getInstance builds a fresh one.
 */
package com.fenrozo.smartwatch.app.manager

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mybluetoothlib.AppStatusListener
import com.fenrozo.mywatch.sdk.mybluetoothlib.AppStatusListenerHelper
import com.fenrozo.mywatch.sdk.mybluetoothlib.DeviceDataSyncManager
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mybluetoothlib.event.UnbindEvent
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.DeviceInfo
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ClassicBluetoothBindEvent
import com.fenrozo.smartwatch.app.bluetooth.ClassicBluetoothBondListener
import com.fenrozo.smartwatch.app.bluetooth.SPPScanner
import com.fenrozo.smartwatch.app.event.EventProcessorManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.AiGlassesService
import com.fenrozo.smartwatch.app.service.BluetoothProtocolCommunicationImpl
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * The private constructor means instances come only from getInstance, which is also what the
 * instance property returns.
 */
class BluetoothManager private constructor() {

    companion object {
        private const val TAG = "BluetoothManager2222"

        @Volatile
        private var INSTANCE: BluetoothManager? = null


        /**
         * Uses double-checked locking: the volatile read skips the lock once the instance exists,
         * and the second check inside synchronized(this) makes sure two threads racing on the
         * first call still create only one instance.
         */
        fun getInstance(): BluetoothManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BluetoothManager().also { INSTANCE = it }
            }
        }

        /** Kotlin callers read the singleton as a property. */
        val instance: BluetoothManager
            /**
             * JvmName is needed because this property's default JVM getter would be named
             * getInstance() and clash with the function above.
             */
            @JvmName("instanceRef") get() = getInstance()
    }


    /**
     * Guards init against running twice. cleanup resets it so init can run again. It is not
     * volatile and init is not synchronized.
     */
    private var isInitialized = false


    /**
     * The handle returned by AppStatusListenerHelper.addListener, kept so cleanup can unregister
     * exactly this listener.
     */
    private var appStatusListener: AppStatusListener.OnAppStatusChangeListener? = null


    /**
     * The cached BLE address of the current device. It is written from the flow collectors, from
     * event handling, from resolveCurrentDeviceMac and by cleanup, and the BR cache and
     * connectionStateFlow are derived from it.
     */
    internal var currentDeviceMacAddress: String? = null


    /** 与 [currentDeviceMacAddress] 同步的经典 BR/EDR 地址缓存 */
    @Volatile
    private var currentBrMacAddress: String? = null


    /**
     * A copy-on-write set, so listeners can be added or removed while a notify loop is iterating,
     * and adding the same listener twice keeps one entry.
     */
    private val statusListeners = java.util.concurrent.CopyOnWriteArraySet<OnBluetoothStatusListener>()


    /**
     * The last list emitted by the connected-devices flow. resolveCurrentDeviceMac falls back to
     * its first entry when no current MAC is cached.
     */
    private var connectedDevices: List<BluetoothDevice> = emptyList()


    /**
     * This class's own view of whether the current device is connected. It is written by
     * updateCurrentConnectionState, the SDK connection collector, unbind handling and cleanup. As
     * a StateFlow, it emits only when the value actually changes.
     */
    private val connectionStateFlow = MutableStateFlow(false)


    private val connectionState: kotlinx.coroutines.flow.StateFlow<Boolean> = connectionStateFlow.asStateFlow()


    /**
     * Holds the MACs that capability packets have already been sent to during the current
     * connection. An entry is removed when that device disconnects or when a forced request comes
     * in.
     */
    private val queriedCapabilityMacs = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()


    /**
     * Each notify helper calls every listener inside its own try/catch, so a listener that throws
     * is logged and the others still receive the call. Connection callbacks come from coroutines
     * on Dispatchers.IO, not the main thread.
     */
    interface OnBluetoothStatusListener {

        fun onAppStatusChanged(isForeground: Boolean)


        // Receives every SDK event before the shouldHandleEvent filter, including events from
        // devices that are neither current nor connected.
        fun onBluetoothEvent(event: com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent?)


        fun onCurrentDeviceConnectionChanged(isConnected: Boolean)


        fun onDeviceConnectionChanged(macAddress: String, isConnected: Boolean)


        // Driven by the SDK's "sync_start" and "sync_end" sync events.
        fun onDeviceSyncStatusChanged(macAddress: String, isSyncing: Boolean)
    }

    /**
     * Owns the flow collectors, the BR address lookups and the config preload. cleanup cancels
     * only its children, so the scope stays usable for a later init.
     */
    private val scope = CoroutineScope(Dispatchers.IO)


    /**
     * Runs synchronously on the SDK event callback before listeners get the event. The SP device
     * switch runs in a coroutine, while the classic bonding cleanup below runs right away without
     * waiting for it.
     */
    private fun handleUnbindEvent(event: com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent?) {
        if (event is UnbindEvent) {
            val previousBrMac = currentBrMacAddress
            AppLog.d(TAG, "设备解绑事件: BLE=${event.macAddress}, BR=${event.brMacAddress}, 原因=${event.reason}")

            // Clears the caches only when the unbound device is the current one. This comparison
            // is exact and case-sensitive, unlike the case-insensitive checks in the coroutine
            // below.
            if (!currentDeviceMacAddress.isNullOrEmpty() && currentDeviceMacAddress == event.macAddress) {
                AppLog.d(TAG, "解绑当前设备，清空currentDeviceMacAddress缓存")
                currentDeviceMacAddress = null
                currentBrMacAddress = null
                connectionStateFlow.value = false
            }

            scope.launch {
                val savedMac = com.fenrozo.smartwatch.app.utils.MySPUtils.getDeviceMac()
                // Only acts when the unbound device is the one saved in SP. Unbinding any other
                // device leaves the saved selection alone.
                if (!event.macAddress.equals(savedMac, ignoreCase = true)) return@launch

                val connected = GadgetsBleManager.getConnectedDevices()
                // The SDK list may still contain the unbound device, so it is filtered out. For
                // example, connected [A, B] and unbinding A leaves [B]; B becomes the saved and
                // SDK current device, and the skin switches to B's stored skin id. If nothing
                // remains, the saved MAC becomes "" and the skin is reset.
                val remaining = connected.filter {
                    !it.macAddress.equals(event.macAddress, ignoreCase = true)
                }
                if (remaining.isEmpty()) {
                    MySPUtils.setDeviceMac("")
                    com.fenrozo.smartwatch.app.skin.SkinManager.reset()
                    AppLog.d(TAG, "解绑当前设备后无剩余绑定设备，清空SP设备MAC并重置默认黑色皮肤")
                    return@launch
                }

                val next = remaining.first()
                val nextMac = next.macAddress
                MySPUtils.setDeviceMac(nextMac)
                GadgetsBleManager.setCurrentDevice(nextMac)
                val nextRawId = com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository.getInstance()
                    .getDeviceRawSkinId(nextMac)
                com.fenrozo.smartwatch.app.skin.SkinManager.applyIfChanged(nextRawId)
                AppLog.d(TAG, "解绑当前设备后，SP设备MAC自动切换至新设备: $nextMac, 皮肤同步为: $nextRawId")
            }

            // BR 地址依次取自事件、解绑前缓存、BLE 地址
            val brMacForClassicUnpair = listOfNotNull(
                event.brMacAddress?.takeIf { it.isNotEmpty() },
                previousBrMac?.takeIf { it.isNotEmpty() },
                event.macAddress?.takeIf { it.isNotEmpty() }
            ).firstOrNull()
            // Example: if the event has no BR address but the cache held one, the cached address
            // is used; if both are empty, the BLE address is used. When all three are empty, no
            // per-device cancel happens and only the global clearing below runs.
            if (!brMacForClassicUnpair.isNullOrEmpty()) {
                ClassicBluetoothBondListener.getInstance().cancelBonding(brMacForClassicUnpair)
                SPPScanner.getScanner().stopScanBonding(brMacForClassicUnpair)
            }

            // Runs whether or not an address was found. It clears every pending classic bond task
            // and resets the scanner, not only the state for this device.
            ClassicBluetoothBondListener.getInstance().clearAllTasks()
            SPPScanner.getScanner().resetScanner()

            com.fenrozo.smartwatch.app.utils.BleUtils.resetPairDebounce()

            AppLog.d(TAG, "已清理设备 BLE:${event.macAddress} 对应的BR:$brMacForClassicUnpair 的经典蓝牙绑定任务及扫描状态")
        }
    }


    /**
     * If registration throws, the error is logged and init continues, but listeners then never
     * receive onAppStatusChanged.
     */
    private fun registerAppStatusListener() {
        try {

            appStatusListener = AppStatusListenerHelper.addListener(
                onForeground = { activity ->
                    onAppForeground(activity)
                },
                onBackground = { activity ->
                    onAppBackground(activity)
                }
            )
            AppLog.d(TAG, "App状态监听器初始化完成")
        } catch (e: Exception) {
            AppLog.e(TAG, "初始化App状态监听器失败: ${e.message}", e)
        }
    }


    private fun onAppForeground(activity: android.app.Activity?) {
        AppLog.d(TAG, "App切换到前台，Activity: ${activity?.javaClass?.simpleName}")

        notifyAppStatusChanged(true)
    }


    private fun onAppBackground(activity: android.app.Activity?) {
        AppLog.d(TAG, "App切换到后台，Activity: ${activity?.javaClass?.simpleName}")

        notifyAppStatusChanged(false)
    }


    /**
     * Starts three collectors that each run until the scope's children are cancelled. The
     * try/catch only covers launching them; an exception thrown later inside a collector is not
     * caught here.
     */
    private fun startDeviceObservers() {
        try {

            scope.launch {
                // On every emission the MAC is stored and a BR refresh is scheduled, even when the
                // MAC is unchanged. Connection state and notifications are recomputed only on a
                // real change, for example A to B, or A to null.
                GadgetsBleManager.getCurrentDeviceFlow().collect { currentDevice ->
                    val newDeviceMac = currentDevice?.macAddress
                    val oldDeviceMac = currentDeviceMacAddress
                    AppLog.d(TAG, "当前设备变化: $oldDeviceMac -> $newDeviceMac")

                    currentDeviceMacAddress = newDeviceMac
                    scheduleBrMacRefresh(newDeviceMac)


                    if (newDeviceMac != oldDeviceMac) {
                        updateCurrentConnectionState(newDeviceMac)
                        // Connected requires both a non-empty MAC and the SDK reporting it
                        // connected. When the new device is null, listeners get false for the
                        // current device but no per-device callback, because there is no MAC to
                        // report.
                        val connected = !newDeviceMac.isNullOrEmpty() && GadgetsBleManager.isDeviceConnected(newDeviceMac)
                        notifyCurrentDeviceConnectionChanged(connected)
                        if (!newDeviceMac.isNullOrEmpty()) {
                            notifyDeviceConnectionChanged(newDeviceMac, connected)
                        }
                    }
                }
            }


            scope.launch {
                GadgetsBleManager.currentDeviceConnectionState.collect { isConnected ->
                    AppLog.d(TAG, "GadgetsBleManager当前设备连接状态变化: $isConnected")
                    // Read before being overwritten so the false-to-true edge can be detected
                    // below.
                    val wasConnected = connectionStateFlow.value

                    connectionStateFlow.value = isConnected


                    notifyCurrentDeviceConnectionChanged(isConnected)


                    // Uses the cached MAC, which is updated by a separate collector. That
                    // collector may run before or after this one, so the MAC reported here can
                    // belong to the previous device.
                    val mac = currentDeviceMacAddress
                    if (!mac.isNullOrEmpty()) {
                        com.fenrozo.smartwatch.app.manager.OtaUpgradeReconnectCoordinator.onConnectionChanged(
                            mac,
                            isConnected
                        )
                        notifyDeviceConnectionChanged(mac, isConnected)
                    }

                    // Forgetting the MAC on disconnect lets the next connection send the
                    // capability query again.
                    if (!isConnected && mac != null) {
                        queriedCapabilityMacs.remove(mac)
                    }

                    // The config preload happens only on the disconnected-to-connected edge and
                    // only for a known current device. It runs in its own coroutine so a slow
                    // preload does not hold up later connection updates, and a failure is only
                    // logged.
                    if (!wasConnected && isConnected) {
                        val preloadMac = currentDeviceMacAddress
                        if (!preloadMac.isNullOrEmpty()) {
                            scope.launch {
                                try {
                                    com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
                                        .getInstance()
                                        .preload(preloadMac)
                                } catch (e: Exception) {
                                    AppLog.w(TAG, "预加载设备配置缓存失败: ${e.message}")
                                }
                            }
                        }
                    }

                }
            }


            scope.launch {
                // The list cache is refreshed on every emission. When no current MAC is cached,
                // the first connected device is adopted as current, along with a BR refresh and a
                // recomputed connection state.
                GadgetsBleManager.getConnectedDevicesFlow().collect { devices ->
                    connectedDevices = devices


                    if (currentDeviceMacAddress.isNullOrEmpty() && devices.isNotEmpty()) {
                        val firstDevice = devices.first()
                        val deviceMac = firstDevice.macAddress
                        AppLog.d(TAG, "从连接设备列表修正当前设备MAC: $deviceMac")
                        currentDeviceMacAddress = deviceMac
                        scheduleBrMacRefresh(deviceMac)
                        updateCurrentConnectionState(deviceMac)
                    }
                }
            }

            AppLog.d(TAG, "当前设备监听器初始化完成")
        } catch (e: Exception) {
            AppLog.e(TAG, "初始化当前设备监听器失败: ${e.message}", e)
        }
    }

    /**
     * Called when a sync starts. It compares case-insensitively and sends a non-forced request, so
     * capabilities go out at most once per connection even if many syncs start.
     */
    private fun refreshCapabilitiesIfCurrent(deviceMac: String) {
        if (currentDeviceMacAddress.isNullOrEmpty()) return
        if (!currentDeviceMacAddress.equals(deviceMac, ignoreCase = true)) return
        requestAiGlassesCapabilities(deviceMac, force = false)
    }


    /**
     * All five notify helpers follow the same pattern: they iterate a snapshot of the
     * copy-on-write set and isolate each listener with try/catch.
     */
    private fun notifyAppStatusChanged(isForeground: Boolean) {
        statusListeners.forEach { listener ->
            try {
                listener.onAppStatusChanged(isForeground)
            } catch (e: Exception) {
                AppLog.e(TAG, "通知App状态变化时发生异常: ${e.message}", e)
            }
        }
    }


    private fun notifyBluetoothEvent(event: com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent?) {
        statusListeners.forEach { listener ->
            try {
                listener.onBluetoothEvent(event)
            } catch (e: Exception) {
                AppLog.e(TAG, "通知蓝牙事件时发生异常: ${e.message}", e)
            }
        }
    }


    private fun notifyCurrentDeviceConnectionChanged(isConnected: Boolean) {
        statusListeners.forEach { listener ->
            try {
                listener.onCurrentDeviceConnectionChanged(isConnected)
            } catch (e: Exception) {
                AppLog.e(TAG, "通知当前设备连接状态变化时发生异常: ${e.message}", e)
            }
        }
    }


    private fun notifyDeviceConnectionChanged(deviceMac: String, isConnected: Boolean) {
        statusListeners.forEach { listener ->
            try {
                listener.onDeviceConnectionChanged(deviceMac, isConnected)
            } catch (e: Exception) {
                AppLog.e(TAG, "通知设备连接状态变化时发生异常: ${e.message}", e)
            }
        }
    }


    private fun notifyDeviceSyncStatusChanged(deviceMac: String, isSyncing: Boolean) {
        statusListeners.forEach { listener ->
            try {
                listener.onDeviceSyncStatusChanged(deviceMac, isSyncing)
            } catch (e: Exception) {
                AppLog.e(TAG, "通知设备同步状态变化时发生异常: ${e.message}", e)
            }
        }
    }

    /**
     * The BR cache is set right away only when the event's BLE address matches the current device,
     * compared case-insensitively. A database refresh then follows 350 ms later and may overwrite
     * it. Example: current A and event (BLE=A, BR=X) caches X; if the stored record for A later
     * holds Y, the cache becomes Y, and if there is no stored BR, it becomes null.
     */
    private fun handleClassicBindEvent(event: ClassicBluetoothBindEvent) {
        val br = event.classicMacAddress?.trim()
        if (!br.isNullOrEmpty()) {
            val ble = event.macAddress?.trim().orEmpty()
            if (ble.isNotEmpty() && ble.equals(currentDeviceMacAddress, ignoreCase = true)) {
                currentBrMacAddress = br
                AppLog.d(TAG, "从 ClassicBluetoothBindEvent 同步当前设备 BR MAC: $br (BLE=$ble)")
            }
            currentDeviceMacAddress?.takeIf { it.isNotEmpty() }?.let { cur ->
                scheduleBrMacRefresh(cur, delayMs = 350L)
            }
        }
    }


    /**
     * A null or empty BLE MAC clears the BR cache at once. Otherwise the lookup runs
     * asynchronously, and its result, or null if the lookup fails, is kept only if the current MAC
     * still equals bleMac exactly. A lookup for a device that has since been switched away from is
     * therefore dropped.
     */
    private fun scheduleBrMacRefresh(bleMac: String?, delayMs: Long = 0L) {
        if (bleMac.isNullOrEmpty()) {
            currentBrMacAddress = null
            return
        }
        scope.launch {
            if (delayMs > 0L) delay(delayMs)
            val brMac = try {
                val db = com.fenrozo.mywatch.sdk.mybluetoothlib.room.BluetoothLibDatabase
                    .getInstance(Utils.getApp())
                val deviceInfoRepository = com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.DeviceInfoRepository
                    .getInstance(db.deviceInfoDao())
                deviceInfoRepository.getDeviceInfoByMac(bleMac)?.brMacAddress?.trim()?.takeIf { it.isNotEmpty() }
            } catch (e: Exception) {
                AppLog.w(TAG, "refreshBrMacCacheForCurrentBle: ${e.message}")
                null
            }
            if (currentDeviceMacAddress == bleMac) {
                currentBrMacAddress = brMac
                AppLog.d(TAG, "当前设备 BR MAC 已缓存: $brMac (BLE=$bleMac)")
            }
        }
    }


    /**
     * Sends three independent request packets, each in its own try, so a failure to build or write
     * one does not stop the others. All go at NORMAL priority, and the replies are not handled
     * here.
     */
    private fun requestDeviceInfoPackets(macAddress: String) {
        try {

            val ability = com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData.getSetInfoByKey(
                com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.Profile.PBSmartBandCommandIdSetInfoByKeyId.PBSmartBandCommandIdSetInfoByKeyIdDeviceCapability
            )
            GadgetsBleManager.writeData(
                macAddress,
                ability,
                com.fenrozo.smartwatch.bluetoothlib.DataSendPriority.NORMAL,
                "获取设备能力位图(0x1C)"
            )
            AppLog.d(TAG, "已请求设备能力位图(0x1C)")
        } catch (e: Exception) {
            AppLog.w(TAG, "请求设备能力位图(0x1C)失败: ${e.message}")
        }
        try {

            val cfg = com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData.getQueryAiGlassesDeviceConfigInfo()
            GadgetsBleManager.writeData(
                macAddress,
                cfg,
                com.fenrozo.smartwatch.bluetoothlib.DataSendPriority.NORMAL,
                "获取设备配置信息(0x1B)"
            )
            AppLog.d(TAG, "已请求设备配置信息(0x1B)")
        } catch (e: Exception) {
            AppLog.w(TAG, "请求设备配置信息(0x1B)失败: ${e.message}")
        }
        try {

            val pro = com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.SDKCmdManager.getProductInfo()
            GadgetsBleManager.writeData(
                macAddress,
                pro,
                com.fenrozo.smartwatch.bluetoothlib.DataSendPriority.NORMAL,
                "获取产品信息(0x15)"
            )
            AppLog.d(TAG, "已请求产品信息(0x15)")
        } catch (e: Exception) {
            AppLog.w(TAG, "请求产品信息(0x15)失败: ${e.message}")
        }
    }

    /**
     * Prefers the cached MAC and otherwise falls back to the first connected device, which is then
     * adopted as current with a BR refresh and a state update. Example: cache null and connected
     * [A, B] adopts A. An empty but non-null cache is returned as it is, without the fallback.
     */
    private fun resolveCurrentDeviceMac(): String? {
        val mac = currentDeviceMacAddress ?: connectedDevices.firstOrNull()?.macAddress
        if (!mac.isNullOrEmpty() && mac != currentDeviceMacAddress) {
            AppLog.d(TAG, "修正当前设备MAC缓存: $currentDeviceMacAddress -> $mac")
            currentDeviceMacAddress = mac
            scheduleBrMacRefresh(mac)
            updateCurrentConnectionState(mac)
        }
        return mac ?: currentDeviceMacAddress
    }


    /**
     * Decides only whether the event is posted to EventBus; listeners and the event processor
     * receive it either way. A null event is rejected.
     */
    private fun shouldHandleEvent(event: com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent?): Boolean {
        if (event == null) {
            return false
        }

        val eventClassName = event.javaClass.simpleName

        // Matches on the simple class name, so these event types pass without any device check.
        if (eventClassName in setOf(

            "UnbindEvent",

            "AckEvent",

            "ConnectStatusEvent",

            "BatteryEvent",

            "BluetoothStatusEvent"
        )) {
            AppLog.d(TAG, "事件类型 $eventClassName 不需要设备验证，直接处理")
            return true
        }


        val effectiveCurrent = resolveCurrentDeviceMac()
        // Compares exactly against the resolved MAC, which may itself adopt the first connected
        // device as current.
        if (effectiveCurrent != null && effectiveCurrent == event.macAddress) {
            AppLog.d(TAG, "事件 $eventClassName 来自当前设备，继续处理")
            return true
        }

        val eventMac = event.macAddress
        if (eventMac != null && eventMac.isNotEmpty()) {
            // Any exception from the connection check counts as not connected, and the event is
            // then skipped.
            val isConnected = try {
                GadgetsBleManager.isDeviceConnected(eventMac)
            } catch (e: Exception) {
                false
            }

            // This has a side effect: an event from another connected device makes that device the
            // cached current one. For example, with current A and a connected B, an event from B
            // switches the cache to B.
            if (isConnected) {
                AppLog.d(TAG, "事件 $eventClassName 来自已连接设备(${eventMac})，接受并更新当前设备缓存")

                currentDeviceMacAddress = eventMac
                scheduleBrMacRefresh(eventMac)

                updateCurrentConnectionState(eventMac)
                return true
            }
        }

        AppLog.d(TAG, "事件 $eventClassName 来自非当前且未连接设备(${event.macAddress})，跳过处理")
        return false
    }


    /**
     * Queries the SDK synchronously. Only null maps straight to false; an empty string is passed
     * on to the SDK check.
     */
    private fun updateCurrentConnectionState(deviceMac: String?) {
        if (deviceMac != null) {
            val isConnected = GadgetsBleManager.isDeviceConnected(deviceMac)
            AppLog.d(TAG, "更新当前设备连接状态: $deviceMac, 已连接: $isConnected")
            connectionStateFlow.value = isConnected
        } else {
            AppLog.d(TAG, "没有当前设备，设置为未连接")
            connectionStateFlow.value = false
        }
    }



    /**
     * These pass-through properties read from GadgetsBleManager on every access and do not touch
     * this class's caches.
     */
    val currentDeviceFlow: Flow<BluetoothDevice?>
        get() = GadgetsBleManager.getCurrentDeviceFlow()


    val currentDeviceConnectionFlow: Flow<Boolean>
        get() = GadgetsBleManager.getCurrentDeviceConnectionFlow()


    val connectedDevicesFlow: Flow<List<BluetoothDevice>>
        get() = GadgetsBleManager.getConnectedDevicesFlow()


    val currentSyncingDevice: String?
        get() = GadgetsBleManager.getCurrentSyncingDevice()


    /**
     * Backed by this class's own flow rather than the SDK flow above. Because it is updated by
     * several paths, the two can briefly disagree.
     */
    val currentDeviceConnectionState: StateFlow<Boolean>
        get() = connectionState


    /**
     * Returns the cached value without calling the SDK. The async variant below asks the SDK and
     * may return null.
     */
    fun isCurrentDeviceConnected(): Boolean {
        return connectionStateFlow.value
    }


    suspend fun isCurrentDeviceConnectedAsync(): Boolean? {
        return GadgetsBleManager.isCurrentDeviceConnected()
    }


    fun getDeviceConnectionFlow(macAddress: String): Flow<Boolean> {
        return GadgetsBleManager.getDeviceConnectionFlow(macAddress)
    }


    /** Connects (again) to a known glasses' BLE address. */
    fun connectToDevice(macAddress: String) {
        GadgetsBleManager.reconnectDevice(macAddress)
    }

    suspend fun getCurrentDevice(): BluetoothDevice? {
        return GadgetsBleManager.getCurrentDevice()
    }


    /**
     * Uses the cached MAC, and if it is null returns defaultName without touching the database.
     */
    suspend fun getCurrentDeviceBleName(defaultName: String? = null): String? {
        val deviceMac = currentDeviceMacAddress ?: return defaultName
        return getDeviceBleName(deviceMac, defaultName)
    }


    fun getCurrentDeviceMacAddress(): String? {
        return currentDeviceMacAddress
    }


    /**
     * Can be null until the asynchronous database lookup for the current device finishes, or when
     * no BR address is stored.
     */
    fun getCurrentDeviceBrMacAddress(): String? {
        return currentBrMacAddress
    }


    suspend fun getCurrentDeviceInfo(): DeviceInfo? {
        val deviceMac = currentDeviceMacAddress ?: return null
        return getDeviceInfo(deviceMac)
    }


    suspend fun getCurrentDeviceVersion(): String? {
        val deviceMac = currentDeviceMacAddress ?: return null
        return getDeviceVersion(deviceMac)
    }


    /**
     * Compares exactly and case-sensitively against the cached MAC. isCurrentDeviceAsync compares
     * against the SDK's current device instead.
     */
    fun isCurrentDevice(macAddress: String?): Boolean {
        val currentMac = getCurrentDeviceMacAddress()
        val isCurrent = currentMac != null && currentMac == macAddress

        if (!isCurrent && macAddress != null) {
            AppLog.d(TAG, "设备(${macAddress})不是当前设备(${currentMac})")
        }

        return isCurrent
    }


    suspend fun isCurrentDeviceAsync(macAddress: String?): Boolean {
        val currentDevice = GadgetsBleManager.getCurrentDevice()
        val currentMac = currentDevice?.macAddress
        val isCurrent = currentMac != null && currentMac == macAddress

        if (!isCurrent && macAddress != null) {
            AppLog.d(TAG, "设备(${macAddress})不是当前设备(${currentMac})")
        }

        return isCurrent
    }


    suspend fun isDeviceInList(macAddress: String): Boolean? {
        return GadgetsBleManager.isDeviceInList(macAddress)
    }


    /**
     * Failures are logged and return null, so callers cannot tell a missing record from an error.
     */
    suspend fun getDeviceInfo(deviceMac: String): DeviceInfo? {
        return try {
            val database = com.fenrozo.mywatch.sdk.mybluetoothlib.room.BluetoothLibDatabase
                .getInstance(Utils.getApp())
            val deviceInfoRepository = com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.DeviceInfoRepository
                .getInstance(database.deviceInfoDao())

            deviceInfoRepository.getDeviceInfoByMac(deviceMac)
        } catch (e: Exception) {
            AppLog.e(TAG, "获取设备信息失败: $deviceMac, 错误: ${e.message}")
            null
        }
    }


    /**
     * Returns the stored device name, or defaultName if there is no record, no name, or an error.
     */
    suspend fun getDeviceBleName(deviceMac: String, defaultName: String? = null): String? {
        return try {
            val database = com.fenrozo.mywatch.sdk.mybluetoothlib.room.BluetoothLibDatabase
                .getInstance(Utils.getApp())
            val bluetoothDeviceRepository = com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.BluetoothDeviceRepository
                .getInstance(database.bluetoothDeviceDao())

            val device = bluetoothDeviceRepository.getDeviceByMac(deviceMac)
            device?.deviceName ?: defaultName
        } catch (e: Exception) {
            AppLog.e(TAG, "获取设备名称失败: $deviceMac, 错误: ${e.message}")
            defaultName
        }
    }


    suspend fun getDeviceVersion(deviceMac: String): String? {
        val deviceInfo = getDeviceInfo(deviceMac)
        return deviceInfo?.softwareVersion
    }


    /** Kotlin callers read the service as a property. */
    val protocolService: AiGlassesService
        /**
         * JvmName avoids a clash with getProtocolService(), which is the name this property's
         * getter would otherwise get.
         */
        @JvmName("protocolServiceRef") get() = getProtocolService()

    /**
     * Builds a new AiGlassesService on each call around the BluetoothProtocolCommunicationImpl
     * singleton.
     */
    fun getProtocolService(): AiGlassesService {
        return AiGlassesService(BluetoothProtocolCommunicationImpl.getInstance())
    }


    suspend fun getConnectedDevices(): List<BluetoothDevice> {
        return GadgetsBleManager.getConnectedDevices()
    }


    fun isDeviceConnected(macAddress: String): Boolean {
        return GadgetsBleManager.isDeviceConnected(macAddress)
    }


    fun isAnyDeviceSyncing(): Boolean {
        return GadgetsBleManager.isAnyDeviceSyncing()
    }


    fun addBluetoothStatusListener(listener: OnBluetoothStatusListener) {
        statusListeners.add(listener)
        AppLog.d(TAG, "添加蓝牙状态监听器，当前监听器数量: ${statusListeners.size}")
    }


    fun removeBluetoothStatusListener(listener: OnBluetoothStatusListener) {
        statusListeners.remove(listener)
        AppLog.d(TAG, "移除蓝牙状态监听器，当前监听器数量: ${statusListeners.size}")
    }


    fun isAppForeground(): Boolean {
        return AppStatusListenerHelper.isAppForeground()
    }


    fun triggerDeviceStateValidation(): Int {
        return GadgetsBleManager.triggerDeviceStateValidation()
    }


    fun notifyBRPairingToDevice(
        macAddress: String? = null,
        priority: DataSendPriority = DataSendPriority.NORMAL,
        callback: ((success: Boolean, message: String?) -> Unit)? = null
    ) {
        // A null macAddress is passed through unchanged, and AiGlassesService decides which device
        // it means.
        getProtocolService().notifyBRPairing(macAddress, priority, callback)
    }


    /**
     * The order of steps matters. A forced request clears the mark before the connection check,
     * and a disconnected device returns before being marked, so an early attempt does not use up
     * its one query. Example: on connected A, the first call marks A and sends; a second
     * non-forced call is skipped; after A disconnects, the collector unmarks it and the next call
     * sends again.
     */
    fun requestAiGlassesCapabilities(macAddress: String, force: Boolean = false) {
        if (macAddress.isBlank()) return
        if (force) queriedCapabilityMacs.remove(macAddress)
        if (!isDeviceConnected(macAddress)) {
            AppLog.d(TAG, "设备尚未连接就绪，暂缓下发能力查询 mac=$macAddress")
            return
        }
        if (!force && !queriedCapabilityMacs.add(macAddress)) {
            AppLog.d(TAG, "设备能力查询已发过且非强制，跳过 mac=$macAddress")
            return
        }
        queriedCapabilityMacs.add(macAddress)
        requestDeviceInfoPackets(macAddress)
    }


    /**
     * The SDK is initialized first, then the database, repositories and event processors, then the
     * SDK listeners, and finally the app status listener and observers. If any step throws, the
     * error is logged and rethrown with isInitialized still false, so a later call starts again
     * from GadgetsBleManager.init.
     */
    fun init(application: Application) {
        if (isInitialized) {
            AppLog.d(TAG, "蓝牙管理器已经初始化，跳过初始化")
            return
        }

        try {

            GadgetsBleManager.init(application)


            com.fenrozo.smartwatch.app.db.DatabaseManager.getInstance().init(application)

            com.fenrozo.smartwatch.app.db.repository.AIGlassesLanInfoRepository.getInstance()
            com.fenrozo.smartwatch.app.db.repository.ClassicBluetoothBindInfoRepository.getInstance()

            com.fenrozo.smartwatch.app.event.EventProcessorRegistry.registerAllProcessors()


            GadgetsBleManager.setOnEventListener(object : GadgetsBleManager.OnEventListener {

                // Unbind and classic-bind handling run synchronously before listeners see the
                // event, so listeners already see the updated caches. Processing and the filtered
                // EventBus post happen afterwards in a coroutine.
                override fun onEvent(event: com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent?) {
                    val typeName = event?.javaClass?.simpleName
                    AppLog.d(TAG, "onEvent: ${com.blankj.utilcode.util.GsonUtils.toJson(event)} 类名: $typeName")

                    handleUnbindEvent(event)

                    if (event is ClassicBluetoothBindEvent) {
                        handleClassicBindEvent(event)
                    }


                    notifyBluetoothEvent(event)


                    // Each event gets its own coroutine on a new scope, separate from the class's
                    // scope, so cleanup does not cancel it, and events may finish processing in a
                    // different order from how they arrived.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            EventProcessorManager.getInstance().processEvent(event)


                            // The device filter applies only to the EventBus post; the processor
                            // above has already received every event.
                            if (shouldHandleEvent(event)) {
                                EventBus.getDefault().post(event)
                                AppLog.d(TAG, "事件处理完成，EventBus已分发: $typeName")
                            } else {
                                AppLog.d(TAG, "跳过非当前设备的事件: $typeName, 设备: ${event?.macAddress}")
                            }
                        } catch (e: Exception) {
                            AppLog.e(TAG, "事件处理失败: ${e.message}", e)

                            // If processing or filtering throws, the event is still posted to
                            // EventBus, without the device filter.
                            EventBus.getDefault().post(event)
                        }
                    }
                }
            })


            GadgetsBleManager.addLogListener(object : GadgetsBleManager.OnLogListener {
                override fun onLog(tag: String, log: String?) {
                    if (log == null) return

                    val formattedLog = "SDK[$tag] $log"
                    // Messages from these three SDK tags are logged at verbose level, and all
                    // other tags at debug.
                    when (tag) {
                        "ProtocolParser", "BluetoothHelper", "SendData" -> {
                            AppLog.v(TAG, formattedLog)
                        }
                        else -> {
                            AppLog.d(TAG, formattedLog)
                        }
                    }
                }
            })


            GadgetsBleManager.setOnSyncEventListener(object : DeviceDataSyncManager.OnSyncEventListener {
                override fun onSyncEvent(eventType: String, macAddress: String) {
                    // Only these two event type strings are handled and any other is ignored. A
                    // sync start also triggers a capability query for the current device.
                    when (eventType) {
                        "sync_start" -> {
                            notifyDeviceSyncStatusChanged(macAddress, true)
                            refreshCapabilitiesIfCurrent(macAddress)
                        }
                        "sync_end" -> {
                            notifyDeviceSyncStatusChanged(macAddress, false)
                        }
                    }
                }
            })


            registerAppStatusListener()


            startDeviceObservers()

            // Set only after every step above has succeeded.
            isInitialized = true
            AppLog.d(TAG, "蓝牙管理器初始化完成（已整合数据库、事件处理、日志监听等功能）")

        } catch (e: Exception) {
            AppLog.e(TAG, "蓝牙管理器初始化失败: ${e.message}", e)
            throw e
        }
    }


    /**
     * Falls back from the resolved current MAC, which may adopt a connected device as a side
     * effect, to the MAC saved in SP. Either value counts as missing if it is blank after
     * trimming, and null is returned when both are.
     */
    fun getDeviceMacForConversationHistory(): String? {
        val fromManager = resolveCurrentDeviceMac()?.trim()?.takeIf { it.isNotEmpty() }
        if (fromManager != null) return fromManager
        return MySPUtils.getDeviceMac().trim().takeIf { it.isNotEmpty() }
    }


    fun isInitialized(): Boolean {
        // True only when this manager and the SDK both report being initialized.
        return isInitialized && GadgetsBleManager.isInitialized
    }


    /**
     * Recomputes the state from the SDK for the cached MAC; a null MAC sets it to false.
     */
    fun refreshCurrentDeviceConnectionState() {
        updateCurrentConnectionState(currentDeviceMacAddress)
    }


    /**
     * Collectors are cancelled first so they cannot rewrite the state being reset below. Listeners
     * are cleared too, so callers must register again after the next init. connectedDevices and
     * queriedCapabilityMacs are not cleared, and an exception is only logged, which leaves any
     * later steps undone.
     */
    fun cleanup() {
        try {
            AppLog.d(TAG, "开始清理蓝牙管理器资源")

            scope.coroutineContext.cancelChildren()

            appStatusListener?.let { listener ->
                AppStatusListener.getInstance().removeListener(listener)
                appStatusListener = null
            }


            GadgetsBleManager.cleanup()


            statusListeners.clear()


            currentDeviceMacAddress = null
            currentBrMacAddress = null
            connectionStateFlow.value = false


            isInitialized = false

            AppLog.d(TAG, "蓝牙管理器资源清理完成")
        } catch (e: Exception) {
            AppLog.e(TAG, "清理蓝牙管理器资源时发生异常: ${e.message}", e)
        }
    }


    /**
     * After this, getInstance builds a new manager, while any existing references still point to
     * the cleaned-up one.
     */
    fun destroy() {
        cleanup()
        INSTANCE = null
    }
}
