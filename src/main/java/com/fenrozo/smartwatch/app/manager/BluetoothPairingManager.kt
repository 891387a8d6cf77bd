/*
 * Runs the classic Bluetooth (BR) side of a watch connection: it works out the watch's BR address,
 * bonds or reconnects it, and reports each step to registered PairingStateListener objects. The BR
 * address is looked up on an IO coroutine from the Room device table, then from BluetoothManager's
 * cache, then from the classic bind table. The result is kept in currentBrAddress, which the
 * broadcast handlers match against. startPairing and beginAwaitBrConnection each choose one of
 * three paths: report an existing profile connection, ask a bonded device to reconnect its
 * profile, or start a bond through ClassicBluetoothBondListener; timeouts posted on the
 * main-looper Handler guard each path. The receiver that initialize registers turns ACL, bond and
 * adapter broadcasts into listener callbacks. It holds ACL drops for 900 ms before reporting them,
 * and starts BRConnectionStateManager monitoring 500 ms after each BR connect.
 */
package com.fenrozo.smartwatch.app.manager

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.BluetoothLibDatabase
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.DeviceInfo
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.DeviceInfoRepository
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.StringUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.bluetooth.ClassicBluetoothBondListener
import com.fenrozo.smartwatch.app.bluetooth.SPPScanner
import com.fenrozo.smartwatch.app.bluetooth.jieli.BluetoothJieLiTools
import com.fenrozo.smartwatch.app.db.repository.ClassicBluetoothBindInfoRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.BleUtils
import com.fenrozo.smartwatch.app.utils.ClassicBlutoothNameUtils
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.RegisterReceiverHelper
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 蓝牙配对管理器
 * 管理手表设备的经典蓝牙配对操作（配对/取消配对/重连等）和配对状态监听。
 *
 * BR 连接状态监控委托给 [BRConnectionStateManager]，
 * 本类专注于配对流程管理。
 */
class BluetoothPairingManager private constructor() {

    /**
     * Holds the lazily created singleton and the log tag shared by all methods.
     */
    companion object {
        private const val TAG = "BluetoothPairingManager"

        @Volatile
        private var instance: BluetoothPairingManager? = null

        /**
         * 获取单例实例
         *
         * @return BluetoothPairingManager实例
         */
        fun getInstance(): BluetoothPairingManager {
            // The fast path returns an existing instance without locking. Inside the lock the
            // field is read again, because another thread may have created the instance between
            // the first read and taking the lock.
            return instance ?: synchronized(this) {
                instance ?: BluetoothPairingManager().also { instance = it }
            }
        }
    }

    /**
     * 配对状态数据类
     */
    internal data class PairingState(
        val macAddress: String,
        var isInProgress: Boolean,
        val startTime: Long
    )

    /**
     * 配对状态监听器接口
     */
    interface PairingStateListener {
        /**
         * Fired only by startPairing, once per bond attempt, after the pairing state and the 30 s
         * timeout are set and before the bond task is started.
         */
        fun onPairingStarted()
        /**
         * Fired when the bond completes, or directly by startPairing when the BR device is already
         * bonded and profile-connected.
         */
        fun onPairingSuccess(macAddress: String)
        /**
         * macAddress is an empty string when no BR address could be resolved at all; reason is a
         * display text.
         */
        fun onPairingFailed(macAddress: String, reason: String)
        /**
         * Fired by the 30 s pairing timeout that only startPairing arms; this is a different event
         * from onBRConnectionTimeout.
         */
        fun onPairingTimeout(macAddress: String)
        /**
         * Fired after startPairing hands the bond to ClassicBluetoothBondListener, and again for
         * each BOND_BONDING broadcast for the device being paired.
         */
        fun onPairingInProgress()
        /**
         * Can fire more than once for the same address, for example when the delayed ACL check
         * finds the profile still connected after a drop.
         */
        fun onBRConnected(macAddress: String)
        /**
         * Fired after a 900 ms ACL disconnect check confirms the drop, or once per known address
         * when the adapter turns off.
         */
        fun onBRDisconnected(macAddress: String)
        /** BR 正在连接（等待 Profile 连接中） */
        fun onBRConnecting(macAddress: String)
        /** BR 连接超时 */
        fun onBRConnectionTimeout(macAddress: String)
    }

    // 当前配对状态
    internal var currentPairingState: PairingState? = null

    // 配对监听器集合
    private val pairingStateListeners = mutableSetOf<PairingStateListener>()

    // 数据库仓库
    internal var deviceInfoRepository: DeviceInfoRepository? = null

    // 配对超时处理
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds at most one pending pairing timeout, because startPairingTimeout cancels the old task
     * before it posts a new one.
     */
    private var pairingTimeoutTask: Runnable? = null
    /**
     * 30000 ms is 30 s; only pairing started from startPairing is bounded by this value.
     */
    private val PAIRING_TIMEOUT_MS = 30000L // 配对超时时间：30秒
    /**
     * Default for startConnectTimeout; startPairing uses it, while beginAwaitBrConnection passes
     * its own value (12000 or 6000 ms by default).
     */
    private val CONNECT_TIMEOUT_MS = 15000L // BR连接超时：15秒
    /**
     * The same Runnable object can re-post itself every 3 s, so removing this one reference in
     * cancelConnectTimeout stops both the first run and any repeat.
     */
    private var connectTimeoutTask: Runnable? = null

    // 页面级配对标记（由 startPairing 发起）
    private var pairingInProgress: Boolean = false

    // 是否正在等待 BR Profile 连接
    internal var awaitingBrConnection: Boolean = false

    // ACL_DISCONNECTED 延迟校验任务：延迟后再次检查 Profile 状态，若仍连接则忽略此次断开。
    private var aclDisconnectTask: Runnable? = null

    // 配对状态广播接收器
    private var bondStateReceiver: BroadcastReceiver? = null
    /**
     * Keeps registerBondStateReceiver from registering twice; it becomes true only when
     * registration did not throw, so a failed attempt can be retried by a later initialize.
     */
    private var bondReceiverRegistered: Boolean = false

    // 应用 Context（延迟初始化）
    private var appContext: Context? = null

    /**
     * Set only inside the delayed start block and cleared by stopBRConnectionMonitoring, so it is
     * null whenever monitoring is not running.
     */
    private var brConnectionStateManager: BRConnectionStateManager? = null
    /**
     * Becomes true only after the delayed start block has finished without throwing;
     * stopBRConnectionMonitoring does nothing while it is false.
     */
    private var brMonitoring: Boolean = false
    /**
     * Pending 500 ms start of monitoring; replaced on each new BR connect and removed by
     * stopBRConnectionMonitoring.
     */
    private var brMonitoringStartTask: Runnable? = null
    /**
     * Updated to the wall-clock time of every notifyBRConnected call.
     */
    internal var lastBrConnectedTime: Long = 0L
    /**
     * BR addresses believed connected. Entries are added on ACL_CONNECTED for the current BR and
     * when the delayed ACL check finds the profile still up. They are removed on failure, timeout
     * or disconnect, and the set is cleared on adapter off or unbind. isBRConnectedForDevice reads
     * it.
     */
    internal val connectedBrAddresses = mutableSetOf<String>()

    /**
     * The single BR address that ACL broadcasts and the delayed ACL check compare against. It is
     * null until a load or beginAwaitBrConnection fills it, and null again after
     * resetForDeviceUnbind.
     */
    internal var currentBrAddress: String? = null
    /**
     * System name looked up for currentBrAddress; resolveBluetoothName uses it first when the
     * manual-connection dialog needs a device name.
     */
    internal var currentBrDeviceName: String? = null

    /**
     * 注册配对状态监听器
     *
     * @param listener 配对状态监听器
     */
    fun addPairingStateListener(listener: PairingStateListener) {
        // The set keeps one entry per listener even if it is added twice; mutableSetOf keeps
        // insertion order, so listeners are called in the order they were added.
        pairingStateListeners.add(listener)
    }

    /**
     * 移除配对状态监听器
     *
     * @param listener 配对状态监听器
     */
    fun removePairingStateListener(listener: PairingStateListener) {
        // Do not call this from inside a listener callback while a notify loop is running, because
        // the loops iterate the set directly and its iterator is fail-fast.
        pairingStateListeners.remove(listener)
    }

    /**
     * 通知配对开始
     */
    private fun notifyPairingStarted() {
        // Callbacks run on the caller's thread, with no exception guard, unlike notifyBRConnected.
        for (listener in pairingStateListeners) {
            listener.onPairingStarted()
        }
    }

    /**
     * 通知配对成功
     *
     * @param macAddress 设备MAC地址
     */
    private fun notifyPairingSuccess(macAddress: String) {
        // Also used when startPairing finds the device already bonded and profile-connected, so
        // success does not always follow a bond.
        for (listener in pairingStateListeners) {
            listener.onPairingSuccess(macAddress)
        }
    }

    /**
     * 通知配对失败
     *
     * @param macAddress 设备MAC地址
     * @param reason 失败原因
     */
    private fun notifyPairingFailed(macAddress: String, reason: String) {
        // An empty address marks the "no BR address" case, so there is no cache entry to remove.
        if (macAddress.isNotEmpty()) {
            connectedBrAddresses.remove(macAddress)
        }
        for (listener in pairingStateListeners) {
            listener.onPairingFailed(macAddress, reason)
        }
    }

    /**
     * 通知配对超时
     */
    private fun notifyPairingTimeout(macAddress: String) {
        // Same cache rule as notifyPairingFailed: the timed-out address is no longer counted as
        // connected.
        if (macAddress.isNotEmpty()) {
            connectedBrAddresses.remove(macAddress)
        }
        for (listener in pairingStateListeners) {
            listener.onPairingTimeout(macAddress)
        }
    }

    /**
     * 通知配对中状态
     */
    private fun notifyPairingInProgress() {
        // Fired both by startPairing and by each BOND_BONDING broadcast, so listeners can see it
        // several times for one pairing.
        for (listener in pairingStateListeners) {
            listener.onPairingInProgress()
        }
    }

    /**
     * The order matters. The timestamp is set and monitoring is scheduled first, then every
     * listener is called, each inside its own try so one throwing listener does not stop the rest.
     * Last, the BLE side is checked for a reconnect.
     */
    internal fun notifyBRConnected(macAddress: String) {
        AppLog.d(TAG, "通知BR已连接: $macAddress, 监听器数量=${pairingStateListeners.size}")
        lastBrConnectedTime = System.currentTimeMillis()
        // Called on every BR connect notification, including repeats, so any running monitor is
        // restarted 500 ms later.
        startBRConnectionMonitoring(macAddress)
        var index = 0
        for (listener in pairingStateListeners) {
            AppLog.d(TAG, "通知监听器[$index] BR已连接: $macAddress")
            // A listener exception is logged and the loop moves on to the next listener.
            try {
                listener.onBRConnected(macAddress)
            } catch (e: Exception) {
                AppLog.e(TAG, "通知监听器[$index] BR连接失败: ${e.message}", e)
            }
            index++
        }
        AppLog.d(TAG, "BR连接通知完成: $macAddress")

        // BR 连接成功后，如果 BLE 当前处于未连接状态，立即触发 BLE 快速回连
        linkBleReconnect(macAddress)
    }

    /**
     * BR 连接成功后，如果 BLE 处于未连接状态，立即触发 BLE 快速回连。
     *
     * deviceAddress 是 BR 地址，需通过 DB 反查确认当前 BLE 地址，找不到时才退回使用 BR 地址。
     */
    private fun linkBleReconnect(deviceAddress: String) {
        // Runs on an IO coroutine because it reads the database; the coroutine is not tied to any
        // lifecycle, so it runs to the end even after an unbind.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 获取当前连接的 BLE 设备或 SP 里保存的 BLE MAC
                val currentDevice = com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager.getCurrentDevice()
                // Prefers the BLE device that is connected now, then the stored BLE MAC; empty
                // strings count as missing.
                val bleMac = currentDevice?.macAddress?.takeIf { it.isNotEmpty() }
                    ?: MySPUtils.getDeviceMac()?.takeIf { it.isNotEmpty() }

                // 通过 DB 反查：若当前 BLE MAC 对应的 BR 地址等于 deviceAddress（或二者相同），则使用 bleMac
                val realBleMac: String? = if (bleMac != null) {
                    // The device table is keyed by BLE MAC; when the repository was never
                    // initialised this yields null.
                    val dbInfo = deviceInfoRepository?.getDeviceInfoByMac(bleMac)
                    // For example, if bleMac is X and its row stores brMacAddress equal to
                    // deviceAddress (case ignored), X is used. X is also used when it equals the
                    // BR address itself. Otherwise null is chosen, and a null brMacAddress never
                    // matches a non-null deviceAddress.
                    if (dbInfo?.brMacAddress.equals(deviceAddress, ignoreCase = true)
                        || bleMac.equals(deviceAddress, ignoreCase = true)
                    ) bleMac else null
                } else {
                    null
                }

                // When no BLE MAC is linked to this BR address, the BR address itself is used as
                // the BLE connect target.
                val bleTarget = realBleMac ?: deviceAddress

                // Nothing happens when the target is empty or the BLE link is already up.
                if (bleTarget.isNotEmpty() && !com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager.isDeviceConnected(bleTarget)) {
                    // An OTA session or disabled reconnection stops the BLE reconnect, even though
                    // BR is connected.
                    if (OtaUpgradeSessionManager.isUpgrading() || !BleDeviceManager.isReconnectionEnabled) {
                        AppLog.i(
                            TAG,
                            "BR已连接，但当前处于OTA升级中或业务重连已暂停，跳过BLE联动回连: BLE=$bleTarget"
                        )
                        return@launch
                    }
                    AppLog.i(TAG, "BR已连接且BLE处于未连接状态，立即联动触发BLE快速回连: BLE=$bleTarget, BR=$deviceAddress")
                    // The connect request is issued on the main thread.
                    withContext(Dispatchers.Main) {
                        BluetoothManager.getInstance().connectToDevice(bleTarget)
                    }
                } else {
                    AppLog.d(TAG, "BR已连接，BLE已处于连接状态或MAC为空，无需重连: BLE=$bleTarget")
                }
            } catch (e: Exception) {
                // Any failure here is only logged; listeners have already been told that BR
                // connected.
                AppLog.e(TAG, "BR连接联动触发BLE回连失败: ${e.message}", e)
            }
        }
    }

    /**
     * Removes the single pending 900 ms ACL check, so that at most one such check is ever queued.
     */
    private fun cancelDelayedAclCheck() {
        val task = aclDisconnectTask
        if (task != null) {
            mainHandler.removeCallbacks(task)
            aclDisconnectTask = null
        }
    }

    /**
     * ACL_DISCONNECTED 后延迟检查：
     * - 若设备仍已配对且 Profile 已连接，视为瞬时抖动，重新通知已连接
     * - 否则确认断开并通知监听器
     */
    @SuppressLint("MissingPermission")
    private fun checkDelayedAclDisconnect(deviceAddress: String) {
        // 仅处理当前BR设备
        if (deviceAddress != currentBrAddress) {
            // currentBrAddress can change during the 900 ms wait (an unbind sets it to null), in
            // which case the check ends without notifying anyone.
            AppLog.d(TAG, "延迟ACL断开校验跳过: $deviceAddress 非当前BR($currentBrAddress)")
            return
        }
        // A disconnect is confirmed unless the device object exists, is still bonded and still
        // reports a profile connection.
        val device = BleUtils.getBluetoothDeviceByMac(deviceAddress)
        if (device != null && BleUtils.isOnbond(deviceAddress)) {
            // 再次确认 Profile 是否已断开
            val stillConnected = try {
                // If the profile query throws, the device is treated as disconnected.
                BluetoothJieLiTools.getInstance().isConnectedByProfile(device)
            } catch (e: Exception) {
                AppLog.w(TAG, "延迟ACL断开校验 isConnectedByProfile 异常: ${e.message}")
                false
            }
            if (stillConnected) {
                AppLog.d(TAG, "延迟ACL断开校验: Profile仍连接，视为瞬时抖动")
                // The drop is treated as a short glitch: the address is re-added and connection is
                // reported again, which also restarts monitoring and rechecks BLE.
                connectedBrAddresses.add(deviceAddress)
                notifyBRConnected(deviceAddress)
            } else {
                AppLog.d(TAG, "延迟ACL断开校验: Profile未连接，确认断开")
                connectedBrAddresses.remove(deviceAddress)
                // Confirmed: the cache entry is removed and notifyBRDisconnected also stops
                // monitoring.
                notifyBRDisconnected(deviceAddress)
            }
        } else {
            AppLog.d(TAG, "延迟ACL断开校验: 设备无效或未配对，确认断开")
            connectedBrAddresses.remove(deviceAddress)
            // An unknown device, or one that is no longer bonded, is reported as disconnected
            // right away.
            notifyBRDisconnected(deviceAddress)
        }
    }

    /**
     * 初始化蓝牙配对管理器
     * 注册广播接收器和初始化数据库。
     *
     * @param context Context
     */
    fun initialize(context: Context) {
        // Meant to run before the other entry points: it sets the context and repository, starts
        // the BR address load and registers the broadcast receiver. Calling it again re-registers
        // nothing, because of bondReceiverRegistered.
        AppLog.d(TAG, "初始化蓝牙配对管理器")
        // Drops an ACL check left over from an earlier session before the state is rebuilt.
        cancelDelayedAclCheck()

        // 设置ApplicationContext
        setCurrentContext(context)

        // 初始化数据库访问组件
        try {
            // If this fails, deviceInfoRepository stays null; lookups then yield null and the BR
            // address comes from the fallback sources.
            val db = BluetoothLibDatabase.getInstance(context)
            deviceInfoRepository = DeviceInfoRepository.getInstance(db.deviceInfoDao())
            AppLog.d(TAG, context.getString(R.string.bluetooth_pairing_manager_database_init_success))
        } catch (e: Exception) {
            AppLog.e(TAG, context.getString(R.string.bluetooth_pairing_manager_database_init_failed, e.message))
        }

        // 从数据库加载保存的BR设备
        loadCurrentDeviceBrAddress()

        // 注册配对状态广播接收器
        registerBondStateReceiver(getAppContext() ?: context)
    }

    /**
     * 初始化上下文
     *
     * @param context Context
     */
    fun setCurrentContext(context: Context?) {
        // Only the application context is stored, so this singleton does not keep an Activity
        // alive. Passing null clears it, and getAppContext then falls back to Utils.getApp().
        appContext = context?.applicationContext
    }

    /**
     * 从数据库加载当前设备的BR地址
     *
     * 使用GadgetsBleManager获取当前连接的BLE设备地址，
     * 然后从数据库中查找对应的BR地址
     */
    fun loadCurrentDeviceBrAddress() =
        CoroutineScope(Dispatchers.IO).launch {
            // Returns the launched Job so that beginAwaitBrConnection can join it. The BR address
            // comes from the first non-empty source among the device row, BluetoothManager's cache
            // and the classic bind table, all keyed by the BLE MAC.
            try {
                // 获取当前连接的BLE设备地址
                // 使用GadgetsBleManager获取当前设备，如果没有则尝试从SharedPreferences获取
                val currentDevice = com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager.getCurrentDevice()
                // The BLE MAC is the key for every lookup below; the connected device is preferred
                // over the stored MAC.
                val bleMacAddress = currentDevice?.macAddress
                    ?.takeIf { it.isNotEmpty() }
                    ?: com.fenrozo.smartwatch.app.utils.MySPUtils.getDeviceMac()?.takeIf { it.isNotEmpty() }

                // With no BLE MAC the load stops, and currentBrAddress keeps whatever value it
                // had.
                if (bleMacAddress == null || bleMacAddress.isEmpty()) {
                    AppLog.w(
                        TAG,
                        getAppContext()?.getString(R.string.bluetooth_pairing_manager_no_ble_device_connected) ?: "当前没有连接的BLE设备"
                    )
                    return@launch
                }

                // 从数据库查询对应的BR地址
                var deviceInfo: DeviceInfo? = deviceInfoRepository?.getDeviceInfoByMac(bleMacAddress)

                // 优先使用数据库里的BR地址，若缺失则依次尝试其他来源兜底
                var brMacAddress: String? = deviceInfo?.brMacAddress?.takeIf { it.isNotEmpty() }
                // Second source: used only when the device row has no BR address.
                if (brMacAddress.isNullOrEmpty()) {
                    // 1) BluetoothManager 缓存的BR地址
                    val cachedBr = BluetoothManager.getInstance()
                        .getCurrentDeviceBrMacAddress()
                        ?.takeIf { it.isNotEmpty() }
                    if (!cachedBr.isNullOrEmpty()) {
                        brMacAddress = cachedBr
                    }
                }
                // Third source: the classic bind row found by BLE MAC, whose own macAddress is
                // taken as the BR address.
                if (brMacAddress.isNullOrEmpty()) {
                    // 2) Room 中的 Classic 绑定信息
                    val classicInfo = ClassicBluetoothBindInfoRepository.getInstance()
                        .getByMacAddress(bleMacAddress)
                    brMacAddress = classicInfo?.macAddress?.takeIf { it.isNotEmpty() }
                }

                // Fields are written on the main thread, where the Handler tasks that read them
                // also run.
                if (brMacAddress != null && !brMacAddress.isEmpty()) {
                    withContext(Dispatchers.Main) {
                    currentBrAddress = brMacAddress
                    currentBrDeviceName = BleUtils.getBluetoothName(currentBrAddress!!)
                    val context = getAppContext()
                    AppLog.d(
                        TAG,
                        context?.getString(
                            R.string.bluetooth_pairing_manager_loading_br_address,
                            currentBrAddress,
                            currentBrDeviceName
                        )
                            ?: "从数据库加载当前设备BR地址: $currentBrAddress, 设备名称: $currentBrDeviceName"
                    )

                    // 更新配对状态
                    val isInProgress =
                        currentPairingState?.macAddress == currentBrAddress && currentPairingState?.isInProgress == true
                    // The pairing state is replaced with a fresh start time. If the old state was
                    // for the same BR address and in progress, it stays in progress; otherwise it
                    // is not in progress. After a load, getCurrentPairingDevice therefore returns
                    // the BR address even when no pairing is running.
                    currentPairingState =
                        PairingState(currentBrAddress!!, isInProgress, System.currentTimeMillis())
                    AppLog.d(TAG, "初始化配对状态: $currentPairingState")
                    }
                } else {
                    // No source had an address, so currentBrAddress is left unchanged and only a
                    // warning is logged.
                    val context = getAppContext()
                    val msg = context?.getString(R.string.bluetooth_pairing_manager_no_br_address_found, bleMacAddress)
                        ?: "数据库中未找到当前设备($bleMacAddress)的BR地址"
                    AppLog.w(TAG, msg)
                }
            } catch (e: Exception) {
                // Exceptions from any lookup end the load with an error log; no listener is
                // notified.
                val context = getAppContext()
                val msg = context?.getString(R.string.bluetooth_pairing_manager_loading_br_address_failed, e.message)
                    ?: "从数据库加载BR地址失败: ${e.message}"
                AppLog.e(TAG, msg)
            }
        }

    /**
     * 刷新当前设备的BR地址
     */
    fun refreshCurrentDeviceBrAddress() {
        // The refresh runs asynchronously, so currentBrAddress may still hold the old value when
        // this returns.
        val context = getAppContext()
        val msg = context?.getString(R.string.bluetooth_pairing_manager_refresh_br_address) ?: "刷新当前设备的BR地址"
        AppLog.d(TAG, msg)
        loadCurrentDeviceBrAddress()
    }

    /**
     * 获取当前配对的设备MAC地址
     *
     * @return 设备MAC地址，如果没有配对设备则返回null
     */
    fun getCurrentPairingDevice(): String? {
        // Reflects the pairing state, which loadCurrentDeviceBrAddress also fills when no pairing
        // is running.
        return currentPairingState?.macAddress
    }

    fun getCurrentBrDeviceName(): String? = currentBrDeviceName

    /**
     * True only for a non-null, non-empty address.
     */
    fun hasBrAddress(): Boolean {
        return !(currentBrAddress == null || currentBrAddress!!.isEmpty())
    }

    private fun getCurrentBrAddress(): String? {
        return currentBrAddress
    }

    /**
     * 检查指定BR设备是否已连接
     *
     * @param macAddress 设备MAC地址
     */
    fun isBRConnectedForDevice(macAddress: String): Boolean {
        // Exact string match, so an address given in a different letter case is reported as not
        // connected.
        return connectedBrAddresses.contains(macAddress)
    }

    /**
     * 检查是否正在配对中
     *
     * @return true如果正在配对中，false否则
     */
    fun isPairingInProgress(): Boolean {
        // Checks only the bond flag in the pairing state; a wait for a BR connection is not
        // counted here (see isConnecting).
        return currentPairingState?.isInProgress == true
    }

    /**
     * 检查指定设备是否正在配对
     *
     * @param macAddress 设备MAC地址
     * @return true如果正在配对中，false否则
     */
    fun isCurrentPairingDevice(macAddress: String): Boolean {
        // Matches the pairing state's address whether or not a bond is actually in progress.
        return currentPairingState?.macAddress == macAddress
    }

    /**
     * 开始配对
     *
     * 检查当前设备是否已配对，如果未配对则发起配对，
     * 如果已配对但未连接则尝试连接。
     * 使用 ClassicBluetoothBondListener 进行经典蓝牙配对。
     *
     * @return true如果成功开始配对，false否则
     */
    fun startPairing(): Boolean {
        // Returns true when work started or the device is already connected. A bonded device is
        // either reported as connected or asked to reconnect its profile; an unbonded one gets a
        // 30 s bonded pairing flow.
        val brAddress = getCurrentBrAddress()
        AppLog.d(TAG, "开始蓝牙配对，设备地址: $brAddress")

        // Failure is reported with an empty address, because there is no BR address to name.
        if (brAddress == null || brAddress.isEmpty()) {
            val context = getAppContext()
            val msg = context?.getString(R.string.bluetooth_pairing_manager_cannot_get_br_address) ?: "无法获取当前设备的BR地址"
            AppLog.e(TAG, msg)
            notifyPairingFailed("", msg)
            return false
        }

        // 检查设备是否已配对
        if (BleUtils.isOnbond(brAddress)) {
            // This bonded branch neither creates a pairing state nor arms the 30 s pairing
            // timeout.
            AppLog.d(TAG, "设备已配对，检查连接状态: $brAddress")

            // 设备已配对，检查是否已连接
            val device = BleUtils.getBluetoothDeviceByMac(brAddress)
            if (device != null) {
                // Already connected: success is reported at once, and the wait flag and timeouts
                // are left alone.
                if (BluetoothJieLiTools.getInstance().isConnectedByProfile(device)) {
                    val context = getAppContext()
                    val msg = context?.getString(R.string.bluetooth_pairing_manager_device_already_connected) ?: "设备已连接"
                    AppLog.d(TAG, msg)
                    notifyPairingSuccess(brAddress)
                    return true
                } else {
                    AppLog.d(TAG, "设备已配对但未连接，尝试连接: $brAddress")
                    // 尝试连接
                    try {
                        // Asks the JieLi helper to bring the profile up. The result arrives as an
                        // ACL_CONNECTED broadcast, and the default 15 s connect timeout covers the
                        // case where nothing comes.
                        BluetoothJieLiTools.getInstance().syncEdrConnectionStatus(device)
                        val context = getAppContext()
                        val msg =
                            context?.getString(R.string.bluetooth_pairing_manager_attempting_connection) ?: "正在尝试连接..."
                        AppLog.d(TAG, msg)
                        // Must be set before the timeout is posted, because the timeout task
                        // returns early while this flag is false.
                        awaitingBrConnection = true
                        startConnectTimeout(brAddress)
                        notifyBRConnecting(brAddress)
                        return true
                    } catch (e: Exception) {
                        val context = getAppContext()
                        val errorMsg =
                            context?.getString(R.string.bluetooth_pairing_manager_connection_failed) ?: "连接失败"
                        AppLog.e(TAG, "$errorMsg: ${e.message}")
                        // A throw from the reconnect request is reported as a pairing failure, not
                        // a connection timeout.
                        notifyPairingFailed(brAddress, "$errorMsg: ${e.message}")
                        return false
                    }
                }
            } else {
                val context = getAppContext()
                val msg = context?.getString(R.string.bluetooth_pairing_manager_cannot_get_device) ?: "无法获取设备信息"
                AppLog.e(TAG, msg)
                // Bonded but without a device object: reported as a failure.
                notifyPairingFailed(brAddress, msg)
                return false
            }
        }

        // 设备未配对，开始配对
        if (currentPairingState?.isInProgress == true) {
            // Only one bond at a time: a repeated call shows a toast and returns false without
            // calling any listener.
            val context = getAppContext()
            val msg =
                context?.getString(R.string.bluetooth_pairing_manager_pairing_in_progress) ?: "配对正在进行中，请稍候..."
            AppLog.w(TAG, msg)
            ToastUtils.showShort(msg)
            return false
        }

        // 检查蓝牙权限
        if (!hasBluetoothPermissions()) {
            // Missing permissions are reported through listeners before any pairing state is
            // touched.
            val context = getAppContext()
            val msg =
                context?.getString(R.string.bluetooth_pairing_manager_missing_bluetooth_permissions) ?: "缺少蓝牙权限"
            AppLog.e(TAG, msg)
            notifyPairingFailed(brAddress, msg)
            return false
        }

        // Any exception from here on is routed to handlePairingFailure, which also cancels the
        // pairing timeout started below.
        try {
            // 启动页面级配对标识
            pairingInProgress = true
            // 更新配对状态
            if (currentPairingState != null) {
                // copy keeps the existing state's macAddress. Bond broadcasts are matched against
                // that address, not against brAddress.
                currentPairingState =
                    currentPairingState!!.copy(isInProgress = true, startTime = System.currentTimeMillis())
                AppLog.d(TAG, "更新配对状态为进行中: $currentPairingState")
            } else {
                // With no prior state, the new one is keyed by the current BR address.
                currentPairingState = PairingState(brAddress, true, System.currentTimeMillis())
            }

            // 启动配对超时机制
            startPairingTimeout(brAddress)

            // 通知配对开始
            notifyPairingStarted()

            // 获取BLE设备地址
            val bleMacAddress = MySPUtils.getDeviceMac()

            // 启动ClassicBluetoothBondListener来监听配对状态
            ClassicBluetoothBondListener.getInstance().startListening()

            // 启动配对任务
            val bondListener = ClassicBluetoothBondListener.getInstance()
            // The bond is keyed by the BR address plus the stored BLE MAC. Both this callback and
            // the BOND_STATE_CHANGED broadcast path can reach handlePairingSuccess or
            // handlePairingFailure.
            bondListener.startBonding(brAddress, bleMacAddress, object : ClassicBluetoothBondListener.BondStateListener {
                override fun onBondProgress(macAddress: String, progress: String) {
                    // Progress is only logged; listeners are not told.
                    AppLog.d(TAG, "配对进度: $progress")
                }

                // Success clears the pairing timeout and the page flag before listeners are
                // notified.
                override fun onBondSuccess(macAddress: String) {
                    AppLog.d(TAG, "ClassicBluetoothBondListener报告配对成功: $macAddress")
                    handlePairingSuccess(macAddress)
                }

                // Goes through handlePairingFailure, which shows the manual-connection dialog
                // because pairingInProgress is still true here.
                override fun onBondFailed(macAddress: String, reason: String) {
                    AppLog.e(TAG, "ClassicBluetoothBondListener报告配对失败: $macAddress, 原因: $reason")
                    handlePairingFailure(macAddress, reason)
                }

                // Retries are only logged; the 30 s pairing timeout keeps running across them.
                override fun onBondRetry(macAddress: String, retryCount: Int) {
                    AppLog.d(TAG, "ClassicBluetoothBondListener正在重试配对: $macAddress, 次数: $retryCount")
                }
            })

            // 通知配对进行中
            notifyPairingInProgress()
            // Returns true once the bond task has been handed off; the result arrives later
            // through callbacks or broadcasts.
            return true
        } catch (e: Exception) {
            val context = getAppContext()
            val msg = context?.getString(R.string.bluetooth_pairing_manager_pairing_failed)
            AppLog.e(TAG, "$msg: ${e.message}")
            // A throw during setup is treated as a pairing failure, so the timeout is cancelled
            // and the dialog is shown.
            handlePairingFailure(brAddress, "$msg: ${e.message}")
            return false
        }
    }

    /**
     * 停止当前配对
     */
    fun stopPairing() {
        // Clears only the pairing timeout and the state. pairingInProgress, the connect timeout
        // and the ClassicBluetoothBondListener task are left as they are; releaseForPage and
        // resetForDeviceUnbind clear more.
        AppLog.d(TAG, "停止当前配对")
        cancelPairingTimeout()
        // With no pairing state, every bond-state broadcast is ignored until a load or a new
        // pairing sets one.
        currentPairingState = null
    }

    /**
     * 开始配对超时机制
     */
    private fun startPairingTimeout(macAddress: String) {
        // Cancelling first keeps a single 30 s timeout per pairing attempt.
        cancelPairingTimeout()

        // The task keeps the address it was started for, even if currentBrAddress changes later.
        pairingTimeoutTask = Runnable {
            AppLog.w(TAG, "蓝牙配对超时，设备地址: $macAddress")
            handlePairingTimeout(macAddress)
        }

        // Posted to the main looper, so the timeout handler runs on the main thread.
        mainHandler.postDelayed(pairingTimeoutTask!!, PAIRING_TIMEOUT_MS)
        AppLog.d(TAG, "已启动配对超时机制，超时时间: ${PAIRING_TIMEOUT_MS}ms")
    }

    /**
     * 取消配对超时机制
     */
    private fun cancelPairingTimeout() {
        // Does nothing when no timeout is pending.
        pairingTimeoutTask?.let {
            mainHandler.removeCallbacks(it)
            pairingTimeoutTask = null
            AppLog.d(TAG, "已清理配对超时机制")
        }
    }

    /**
     * 取消连接超时机制
     */
    internal fun cancelConnectTimeout() {
        // Does nothing when no timeout is pending; this also stops a timeout that is re-posting
        // itself, because it reuses the same Runnable.
        connectTimeoutTask?.let {
            mainHandler.removeCallbacks(it)
            connectTimeoutTask = null
            AppLog.d(TAG, "已清理连接超时机制")
        }
    }

    /**
     * 判断是否正在等待/进行蓝牙连接（BR尚未连接成功）
     */
    fun isConnecting(): Boolean {
        // True while a BR connection is awaited, or while the pairing state marks a bond in
        // progress.
        return awaitingBrConnection || (currentPairingState?.isInProgress == true)
    }

    /**
     * 重置与设备解绑相关的资源，供重新配对前调用
     */
    fun resetForDeviceUnbind() {
        // Clears everything tied to the current watch, including the pending ACL check, both
        // timeouts, the flags and the cached addresses. It also resets the bond listener, the SPP
        // scanner and the pairing debounce, so that a new watch starts from an empty state.
        cancelDelayedAclCheck()
        cancelPairingTimeout()
        awaitingBrConnection = false
        cancelConnectTimeout()
        currentPairingState = null
        pairingInProgress = false
        // Until a new address is loaded, ACL broadcasts no longer match any device, so no BR
        // events are reported.
        currentBrAddress = null
        currentBrDeviceName = null
        // Cleared without calling notifyBRDisconnected, so listeners get no disconnect callbacks
        // from an unbind.
        connectedBrAddresses.clear()
        // Also cancels a monitoring start that is still within its 500 ms delay.
        stopBRConnectionMonitoring()
        ClassicBluetoothBondListener.getInstance().clearAllTasks()
        SPPScanner.getScanner().resetScanner()
        BleUtils.resetPairDebounce()
        val context = getAppContext()
        val message = context?.getString(R.string.bluetooth_pairing_manager_cleanup_completed) ?: "BluetoothPairingManager 资源已清理"
        AppLog.d(TAG, message)
    }

    /**
     * 页面级释放资源，防止跨页面状态污染
     *
     * @param listener 需要移除的监听器（可选）
     */
    fun releaseForPage(listener: PairingStateListener? = null) {
        // 取消等待连接/超时任务
        cancelAwaitBrConnection()
        // Clears only page-scoped state: the wait, both timeouts, the pairing state and the page
        // flag. currentBrAddress, the connected cache, monitoring and the receiver all survive the
        // page change.
        cancelPairingTimeout()

        // 清理配对状态
        currentPairingState = null
        // Without this flag, a later failure or timeout does not show the manual-connection
        // dialog.
        pairingInProgress = false

        // 移除监听器
        if (listener != null) {
            // The listener is removed only when one is passed; the default null keeps all
            // listeners.
            removePairingStateListener(listener)
        }
        AppLog.d(TAG, "页面级资源已释放，剩余监听器数量=${pairingStateListeners.size}")
    }

    /**
     * 标记 BR 已断开
     */
    fun markBRDisconnected(macAddress: String) {
        // Updates only the cache. Unlike notifyBRDisconnected, it neither notifies listeners nor
        // stops monitoring.
        if (macAddress.isNotEmpty()) {
            connectedBrAddresses.remove(macAddress)
        }
    }

    /**
     * 注册配对状态广播接收器
     * 监听 BOND_STATE_CHANGED、ACL_CONNECTED、ACL_DISCONNECTED 和蓝牙 Adapter 状态广播，
     * 用于检测配对状态变化和 BR 连接结果。
     *
     * @param context Context
     */
    @SuppressLint("MissingPermission")
    private fun registerBondStateReceiver(context: Context) {
        // Registration happens at most once until unregisterBondStateReceiver succeeds.
        if (bondReceiverRegistered) {
            return
        }
        // One receiver handles four actions; each branch matches devices against a different
        // address field.
        bondStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                // A null intent or action is ignored.
                val action = intent?.action ?: return

                when (action) {
                    // Any incoming ACL connection cancels a pending disconnect check, whichever
                    // device it is for.
                    BluetoothDevice.ACTION_ACL_CONNECTED -> {
                        // ACL 已建立，取消任何延迟 ACL 断开检查任务
                        cancelDelayedAclCheck()
                        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        // A broadcast without a device is ignored.
                        if (device != null) {
                            val address = device.address
                            AppLog.d(TAG, "收到BR连接广播: 设备=$address")

                            // 如果当前BR设备地址为null，先尝试从数据库加载
                            if (currentBrAddress == null) {
                                // The load runs asynchronously, so the comparison just below still
                                // sees the old null value on this broadcast.
                                AppLog.d(TAG, "当前BR设备地址为null，尝试从数据库加载")
                                loadCurrentDeviceBrAddress()
                            }

                            // Exact string match against the cached BR address.
                            if (address == currentBrAddress) {
                                AppLog.d(TAG, "BR设备已连接: $address")
                                connectedBrAddresses.add(address)
                                // Clearing this flag before cancelling makes a timeout that is
                                // already running return early as well.
                                awaitingBrConnection = false

                                // BR连接成功，清理连接超时任务
                                cancelConnectTimeout()

                                // 通知监听器BR已连接
                                notifyBRConnected(address)
                            } else {
                                // Defaults to LE when reading the type throws SecurityException,
                                // which happens when the connect permission is missing.
                                var type = BluetoothDevice.DEVICE_TYPE_LE
                                try {
                                    type = device.type
                                } catch (ignored: SecurityException) {

                                }
                                // 非当前BR设备：若为经典/双模设备且与随后加载的BR地址一致，按BR已连接处理
                                CoroutineScope(Dispatchers.IO).launch(block = CheckBrAddressLambda(this@BluetoothPairingManager, address, type))
                            }
                        }
                    }

                    BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        // A disconnect without a device is ignored.
                        if (device == null) return

                        val address = device.address
                        AppLog.d(TAG, "收到BR断开广播: 设备=$address")

                        // Only the current BR device is debounced; drops from other devices are
                        // just logged.
                        if (address == currentBrAddress) {
                            // 延迟再确认 Profile 状态后再更新UI
                            AppLog.d(TAG, "BR ACL断开，900ms 后校验 Profile 再更新UI: $address")
                            // A newer drop replaces the older pending check, so only the latest
                            // one runs.
                            cancelDelayedAclCheck()
                            // The wait and the connect timeout end at once, not after 900 ms, so a
                            // drop during connecting does not also trigger the timeout dialog.
                            awaitingBrConnection = false
                            cancelConnectTimeout()
                            // The task clears its own field before running, so a later
                            // cancelDelayedAclCheck does not try to remove a task that has already
                            // run.
                            aclDisconnectTask = Runnable {
                                aclDisconnectTask = null
                                checkDelayedAclDisconnect(address)
                            }
                            // Waits 900 ms before deciding whether the drop was real.
                            mainHandler.postDelayed(aclDisconnectTask!!, 900)
                        } else {
                            // Broadcasts for other devices change no state.
                            AppLog.d(TAG, "忽略其他设备断开广播: $address (当前BR设备: $currentBrAddress)")
                        }
                    }

                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        // A missing extra reads as BOND_NONE, which handleBondStateChange ignores
                        // unless the previous state was BOND_BONDING.
                        val bondState = intent.getIntExtra(
                            BluetoothDevice.EXTRA_BOND_STATE,
                            BluetoothDevice.BOND_NONE
                        )
                        // The previous state tells a failed bond (BONDING to NONE) apart from a
                        // bond being removed.
                        val previousBondState = intent.getIntExtra(
                            BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                            BluetoothDevice.BOND_NONE
                        )

                        if (device != null) {
                            val address = device.address
                            AppLog.d(
                                TAG,
                                "收到蓝牙配对状态广播: 设备=$address, 状态=$previousBondState -> $bondState"
                            )

                            // 只处理当前配对的BR设备状态变化
                            val pairingAddress = currentPairingState?.macAddress

                            // Filters on the pairing state's address, not on currentBrAddress;
                            // with no pairing state, every bond broadcast is dropped.
                            if (pairingAddress == null || address != pairingAddress) {
                                AppLog.d(
                                    TAG,
                                    "忽略其他设备状态广播: $address (当前配对BR设备: $pairingAddress)"
                                )
                                return
                            }

                            AppLog.d(TAG, "处理当前配对BR设备状态变化: $address")
                            // Passes both the new and the previous state, so the handler can tell
                            // a failed bond apart from a removed one.
                            handleBondStateChange(address, bondState, previousBondState)
                        }
                    }

                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        // 蓝牙Adapter状态变化，关闭时清空缓存的失效BR连接记录
                        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                        when (state) {
                            BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF -> {
                                AppLog.i(TAG, "收到蓝牙Adapter状态变化: state=$state，失效BR连接缓存")
                                // Both TURNING_OFF and OFF reach the handler, so it can run twice
                                // during one shutdown; the second run finds an empty cache.
                                handleAdapterStateOff()
                            }

                            // Turning Bluetooth on only logs; nothing is reconnected.
                            BluetoothAdapter.STATE_ON -> {
                                // 蓝牙开启时不自动重连BR
                                AppLog.i(TAG, "收到蓝牙Adapter状态变化: STATE_ON（不自动重连BR）")
                            }
                        }
                    }
                }
            }
        }

        // These four actions match the four branches above.
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)

        try {
            // A failure is only logged and the flag stays false, so a later initialize retries the
            // registration.
            RegisterReceiverHelper.registerReceiver(context, bondStateReceiver, filter)
            bondReceiverRegistered = true
            AppLog.d(TAG, "蓝牙配对状态和连接状态广播接收器注册成功")
        } catch (e: Exception) {
            AppLog.e(TAG, "注册蓝牙配对状态和连接状态广播接收器失败: ${e.message}")
        }
    }

    /**
     * 注销配对状态广播接收器
     *
     * @param context Context
     */
    fun unregisterBondStateReceiver(context: Context) {
        // Pass the application context or the same context used for registration; otherwise
        // unregisterReceiver throws, the exception is logged, and the flag stays true.
        if (bondReceiverRegistered) {
            val receiver = bondStateReceiver
            if (receiver != null) {
                try {
                    // The flag and the field are cleared only after a successful unregister.
                    context.unregisterReceiver(receiver)
                    bondReceiverRegistered = false
                    bondStateReceiver = null
                    AppLog.d(TAG, "蓝牙配对状态广播接收器注销成功")
                } catch (e: Exception) {
                    AppLog.e(TAG, "注销蓝牙配对状态广播接收器失败: ${e.message}")
                }
            }
        }
    }

    /**
     * 处理配对状态变化
     * 只响应当前配对设备的状态变化
     */
    private fun handleBondStateChange(macAddress: String, bondState: Int, previousBondState: Int) {
        // 只处理当前配对设备的状态变化
        if (macAddress != currentPairingState?.macAddress) {
            // Same address filter as the receiver, so a call for any other address does nothing.
            AppLog.w(TAG, "忽略非当前配对BR设备的状态变化: $macAddress")
            return
        }

        // Other bond states are ignored.
        when (bondState) {
            // BONDED reports success even when the bond was not started from startPairing, as long
            // as the address matches the pairing state.
            BluetoothDevice.BOND_BONDED -> {
                AppLog.d(TAG, "当前BR设备配对成功: $macAddress")
                handlePairingSuccess(macAddress)
            }

            // Example: BONDING to NONE is a failed bond and is reported; BONDED to NONE (a bond
            // being removed) is ignored by the check below.
            BluetoothDevice.BOND_NONE -> {
                // 仅在配对中途回落到 BOND_NONE 时才视为失败
                if (previousBondState != BluetoothDevice.BOND_BONDING) {
                    AppLog.d(
                        TAG,
                        "当前BR设备回到 BOND_NONE (previous=$previousBondState)，非配对中途失败，忽略报错: $macAddress"
                    )
                    return
                }
                // 非页面发起的配对且 ClassicBluetoothBondListener 仍在后台重试时，暂不报错
                if (!pairingInProgress && ClassicBluetoothBondListener.getInstance().isBonding(macAddress)) {
                    AppLog.d(
                        TAG,
                        "当前BR设备首轮配对回落 BOND_NONE，ClassicBluetoothBondListener 正在后台重试中，暂不报错: $macAddress"
                    )
                    return
                }
                AppLog.d(TAG, "当前BR设备未配对或配对失败: $macAddress")
                // The reason shown is the generic pairing-failed text, not a system code.
                handlePairingFailure(
                    macAddress,
                    StringUtils.getString(R.string.bluetooth_pairing_manager_pairing_failed)
                )
            }

            // Each BONDING broadcast fires onPairingInProgress again.
            BluetoothDevice.BOND_BONDING -> {
                AppLog.d(TAG, "当前BR设备配对中: $macAddress")
                notifyPairingInProgress()
            }
        }
    }

    /**
     * 处理配对成功
     */
    private fun handlePairingSuccess(macAddress: String) {
        // The pairing timeout is cancelled first, so success cannot be followed by a timeout.
        AppLog.i(TAG, "蓝牙配对成功: $macAddress")

        // 取消配对超时
        cancelPairingTimeout()

        // 更新配对状态
        if (currentPairingState != null) {
            // The existing PairingState object is changed in place. The state stays non-null, so
            // getCurrentPairingDevice still returns the address.
            currentPairingState!!.isInProgress = false
        }
        // Cleared after success, so a later failure for the same device shows no dialog.
        pairingInProgress = false

        // 通知配对成功
        notifyPairingSuccess(macAddress)

        // 注意：此处不触发BR连接超时机制，BR连接等待由 beginAwaitBrConnection() 单独触发
    }

    /**
     * 处理配对失败
     */
    private fun handlePairingFailure(macAddress: String, reason: String) {
        // The order matters: the timeout is cancelled, the flags are reset, the optional dialog is
        // shown, and listeners are notified last.
        AppLog.e(TAG, "蓝牙配对失败: $macAddress, 原因: $reason")

        // 取消配对超时
        cancelPairingTimeout()

        // 更新配对状态
        if (currentPairingState != null) {
            currentPairingState!!.isInProgress = false
        }
        // The flag is read before being reset, so the dialog appears at most once per pairing the
        // page started; a second failure call finds it false.
        val wasInProgress = pairingInProgress
        pairingInProgress = false

        // 如果是当前页面发起的配对流程，弹窗提示用户手动连接
        if (wasInProgress) {
            // Only a pairing started from startPairing shows the dialog; bonds started by
            // beginAwaitBrConnection do not.
            showManualConnectionDialog(macAddress, reason)
        }

        // 通知配对失败
        notifyPairingFailed(macAddress, reason)
    }

    /**
     * 处理配对超时
     */
    private fun handlePairingTimeout(macAddress: String) {
        // Runs from the posted 30 s task on the main thread; the same dialog rule as for failures
        // applies.
        val context = getAppContext()
        val timeoutMsg = context?.getString(R.string.bluetooth_pairing_manager_pairing_timeout) ?: "配对超时"
        AppLog.w(TAG, "$timeoutMsg: $macAddress")

        // 更新配对状态
        if (currentPairingState != null) {
            currentPairingState!!.isInProgress = false
        }
        // Read-then-reset, as in handlePairingFailure, so a failure after a timeout does not show
        // a second dialog.
        val wasInProgress = pairingInProgress
        pairingInProgress = false

        // 如果是当前页面发起的配对流程，弹窗提示用户手动连接
        if (wasInProgress) {
            showManualConnectionDialog(macAddress, timeoutMsg)
        }

        // 通知配对超时
        notifyPairingTimeout(macAddress)
    }

    /**
     * 检查是否有必要的蓝牙权限
     */
    private fun hasBluetoothPermissions(): Boolean {
        // Checks only on Android 12 (API 31) and above; below that the method returns true without
        // checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && !PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_CONNECT)
        ) {
            AppLog.w(TAG, "缺少BLUETOOTH_CONNECT权限")
            return false
        }
        // Both runtime permissions are required; the first one missing ends the check with false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && !PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_SCAN)
        ) {
            AppLog.w(TAG, "缺少BLUETOOTH_SCAN权限")
            return false
        }
        return true
    }

    /**
     * 解绑完成后确认系统配对记录已经清除，仍显示已配对时继续轮询确认。
     */
    fun confirmSystemBondCleared(macAddress: String) {
        // A blank address is ignored.
        if (macAddress.isBlank()) return
        // Posted so that the bond check, the receiver registration and a possible dialog all start
        // from the main thread.
        mainHandler.post {
            val device = BleUtils.getBluetoothDeviceByMac(macAddress)
            // Still bonded starts attempt 1 of the polling below; already cleared only logs.
            if (device != null && BleUtils.isOnbond(device)) {
                // 仍显示为已配对，启动一次短轮询继续确认
                awaitBondNone(device, 1)
            } else {
                AppLog.d(TAG, "解绑后系统配对已清除: $macAddress")
            }
        }
    }

    /**
     * 解绑指令下发后，轮询系统配对状态直到 removeBond 完成或需要提示用户手动取消。
     */
    private fun awaitBondNone(device: BluetoothDevice, attempt: Int) {
        // Each attempt waits up to 2 s, ending early when a BOND_NONE broadcast arrives for this
        // device; the AtomicBoolean makes the check run only once per attempt.
        val macAddress = device.address
        // Falls back to Utils.getApp() when no context has been stored.
        val app = getAppContext() ?: Utils.getApp()
        val resolved = AtomicBoolean(false)

        val resultDelayMs = 2000L

        // lateinit because the timeout Runnable and the receiver refer to each other.
        lateinit var receiver: BroadcastReceiver
        // The manager is passed explicitly because the helper calls back into this instance for
        // unregistering and retrying.
        val timeoutRunnable = Runnable { runBondNoneCheck(resolved, this, app, receiver, device, macAddress, attempt) }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // 仅在本设备回到 BOND_NONE 时提前校验
                val changed = intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                val bondState = intent?.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                // Ignores broadcasts for other devices, other states, and any that arrive after
                // the attempt is resolved.
                if (resolved.get() || changed?.address != macAddress || bondState != BluetoothDevice.BOND_NONE) return
                // The pending 2 s run is removed and the check runs at once on this broadcast.
                mainHandler.removeCallbacks(timeoutRunnable)
                timeoutRunnable.run()
            }
        }

        // A short-lived receiver is registered for each attempt and unregistered by
        // runBondNoneCheck.
        RegisterReceiverHelper.registerReceiver(
            app, receiver,
            IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        )
        // If no broadcast arrives, the check runs after 2 s.
        mainHandler.postDelayed(timeoutRunnable, resultDelayMs)
    }

    /**
     * Resolves one polling attempt. It unregisters that attempt's receiver, then either confirms
     * the bond is gone, removes the bond once more, or finally asks the user to remove it by hand.
     */
    private fun runBondNoneCheck(
        resolved: AtomicBoolean,
        manager: BluetoothPairingManager,
        app: Context,
        bondReceiver: BroadcastReceiver,
        device: BluetoothDevice,
        macAddress: String,
        attempt: Int
    ) {
        // Whichever of the broadcast and the 2 s timeout comes first wins; the other returns here.
        if (!resolved.compareAndSet(false, true)) return
        // Unregistering happens before the retry, so receivers from different attempts never
        // overlap.
        manager.unregisterReceiver(app, bondReceiver)
        // This re-reads the system bond state, so a broadcast-triggered check still confirms the
        // bond is gone.
        if (!BleUtils.isOnbond(device)) {
            AppLog.d(TAG, "解绑后系统配对已清除: $macAddress")
            return
        }
        // Example: confirmSystemBondCleared starts attempt 1. Still bonded after about 2 s, the
        // bond is removed again and attempt 2 starts. Still bonded after another 2 s, the dialog
        // is shown. That is at most one extra removeBond, about 4 s in total.
        if (attempt < 2) {
            AppLog.w(TAG, "解绑后配对记录仍在，再 removeBond 一次: $macAddress")
            BleUtils.unpairDevice(device)
            manager.awaitBondNone(device, attempt + 1)
            return
        }
        AppLog.w(TAG, "解绑后配对记录仍未清除: $macAddress")
        // Reached only after attempt 2 still finds a bond.
        manager.showBondStillPresentDialog(macAddress)
    }

    /**
     * 安全注销广播接收器
     */
    internal fun unregisterReceiver(context: Context, receiver: BroadcastReceiver?) {
        // Errors from unregistering, such as a receiver that is already unregistered, are only
        // logged.
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            AppLog.w(TAG, "注销解绑配对广播失败: ${e.message}")
        }
    }

    /**
     * Shown only when a live foreground Activity exists; the button handling lives in
     * BondStillPresentDialogListener.
     */
    private fun showBondStillPresentDialog(macAddress: String) {
        try {
            val activity = getTopActivity()
            if (activity == null) {
                AppLog.e(TAG, "无法获取前台 Activity，无法提示忽略设备: $macAddress")
                return
            }
            DialogHelper.showConfirmCancelDialog(
                activity,
                activity.getString(R.string.bluetooth_pairing_manager_bond_still_present_title),
                activity.getString(R.string.bluetooth_pairing_manager_bond_still_present_message),
                activity.getString(R.string.bluetooth_pairing_manager_open_bluetooth_settings),
                activity.getString(R.string.bluetooth_pairing_manager_cancel),
                BondStillPresentDialogListener(activity, macAddress)
            )
        } catch (e: Exception) {
            AppLog.e(TAG, "显示忽略设备提示失败: ${e.message}")
        }
    }

    /**
     * 在前台页面弹出确认框，提示用户手动去系统设置连接蓝牙
     *
     * @param macAddress 设备MAC地址
     * @param reason 配对失败原因（用于日志）
     */
    private fun showManualConnectionDialog(macAddress: String, reason: String) {
        // Any error while building or showing the dialog is logged and otherwise ignored.
        try {
            // 获取当前前台Activity
            val activity = getTopActivity()
            if (activity == null) {
                AppLog.e(TAG, "无法获取前台 Activity，无法显示对话框")
                return
            }

            // The name is resolved before the dialog is built, because the message text includes
            // it.
            val deviceName = resolveBluetoothName(activity, macAddress)

            DialogHelper.showConfirmCancelDialog(
                activity,
                activity.getString(R.string.bluetooth_pairing_manager_title),
                activity.getString(R.string.bluetooth_pairing_manager_message, deviceName),
                activity.getString(R.string.bluetooth_pairing_manager_open_bluetooth_settings),
                activity.getString(R.string.bluetooth_pairing_manager_cancel),
                ManualConnectionDialogListener(activity)
            )
            // reason appears only in this log line, not in the dialog.
            val logMessage = activity.getString(R.string.bluetooth_pairing_manager_show_manual_connection_dialog, macAddress, deviceName, reason)
            AppLog.d(TAG, logMessage)
        } catch (e: Exception) {
            val context = getAppContext()
            val errorMsg = context?.getString(R.string.bluetooth_pairing_manager_show_manual_connection_dialog_failed, e.message)
                ?: "显示手动连接对话框失败: ${e.message}"
            AppLog.e(TAG, errorMsg)
        }
    }

    /**
     * Tries the cached BR name, then the name from ClassicBlutoothNameUtils, then the system name
     * for macAddress, and finally a fixed fallback string; blank names count as missing.
     */
    private fun resolveBluetoothName(context: Context, macAddress: String): String {
        var deviceName = currentBrDeviceName?.takeIf { it.isNotBlank() }
        if (deviceName.isNullOrEmpty()) {
            deviceName = ClassicBlutoothNameUtils.getBlutoothNameByCode()?.takeIf { it.isNotBlank() }
        }
        if (deviceName.isNullOrEmpty() && macAddress.isNotBlank()) {
            // An exception from the system name lookup is logged, and the fallback text is used.
            var bondError: Exception? = null
            var bondName: String? = null
            try {
                bondName = BleUtils.getBluetoothName(macAddress).takeIf { !it.isNullOrBlank() }
            } catch (e: Exception) {
                bondError = e
            }
            if (bondError == null) {
                if (!bondName.isNullOrEmpty()) {
                    val logMessage = context.getString(R.string.bluetooth_pairing_manager_get_bluetooth_name_success, bondName)
                    AppLog.d(TAG, logMessage)
                }
                deviceName = bondName
            }else {
                val errorMsg = context.getString(R.string.bluetooth_pairing_manager_get_bluetooth_name_failed, bondError?.message)
                AppLog.w(TAG, errorMsg)
            }
        }
        // The fallback string resource is used when all three sources gave nothing.
        return deviceName ?: context.getString(R.string.bluetooth_pairing_manager_audio_bt_name_fallback)
    }

    /**
     * 获取当前前台Activity
     */
    private fun getTopActivity(): Activity? {
        // Any exception from the lookup counts as "no Activity". A finishing or destroyed Activity
        // is also rejected, because a dialog cannot be shown on it.
        val topActivity = runCatching { ActivityUtils.getTopActivity() }.getOrNull()
        // 检查Activity是否有效
        if (topActivity != null && !topActivity.isFinishing && !topActivity.isDestroyed) {
            return topActivity
        }
        return null
    }

    /**
     * 返回可用的ApplicationContext
     */
    private fun getAppContext(): Context? {
        // The first successful fallback is cached in appContext, so later calls skip
        // Utils.getApp().
        var ctx = appContext
        if (ctx == null) {
            ctx = runCatching { Utils.getApp()?.applicationContext }.getOrNull()
            if (ctx != null) {
                appContext = ctx
            }
        }
        return ctx
    }

    /**
     * 开始等待 BR Profile 连接，同时启动连接超时机制。
     * 设备未配对时由手机侧主动发起 BR 配对。
     *
     * @param brMacAddress 设备BR地址
     * @param timeoutMs 超时时间（毫秒），默认12秒
     * @return true 成功启动等待（BR 地址尚未缓存时为开始加载，加载不到地址时经 onPairingFailed 上报），false 启动失败
     */
    fun beginAwaitBrConnection(brMacAddress: String? = null, timeoutMs: Long = 12000L): Boolean {
        // 1. 记录 BR 地址（优先使用传入的，否则从数据库加载）
        if (!brMacAddress.isNullOrEmpty()) {
            // An explicit address replaces the current BR address and name before the checks
            // below.
            currentBrAddress = brMacAddress
            currentBrDeviceName = BleUtils.getBluetoothName(brMacAddress)
        } else if (!hasBrAddress()) {
            // BR 地址尚未缓存：加载是异步的，加载完成后再开始等待
            val load = loadCurrentDeviceBrAddress()
            // Waits on the main thread for the IO load, then calls this method again with the
            // loaded address, so the second call takes the first branch; if nothing loads,
            // listeners get onPairingFailed with an empty address.
            CoroutineScope(Dispatchers.Main).launch {
                load.join()
                if (hasBrAddress()) {
                    beginAwaitBrConnection(currentBrAddress, timeoutMs)
                } else {
                    notifyPairingFailed("", getAppContext()?.getString(R.string.bluetooth_pairing_manager_cannot_get_br_address) ?: "无法获取当前设备的BR地址")
                }
            }
            // Returns true right away; the real outcome reaches listeners after the load.
            return true
        } else {
            // 确保 BR 地址已加载
            refreshCurrentDeviceBrAddress()
        }

        // With a cached address, the refresh above is asynchronous, so this still reads the cached
        // value.
        val brAddress = getCurrentBrAddress()
        // Reached only when an empty address was cached earlier.
        if (brAddress.isNullOrEmpty()) {
            val context = getAppContext()
            val errorMsg = context?.getString(R.string.bluetooth_pairing_manager_cannot_get_br_address) ?: "无法获取当前设备的BR地址"
            AppLog.e(TAG, errorMsg)
            notifyPairingFailed("", errorMsg)
            return false
        }

        // 2. 检查配对/连接状态，决定走哪条路
        if (BleUtils.isOnbond(brAddress)) {
            // Already profile-connected: connection is reported at once and no timeout is started.
            val device = BleUtils.getBluetoothDeviceByMac(brAddress)
            // Any other wait or connect timeout that may be running is cleared before success is
            // reported.
            if (device != null && BluetoothJieLiTools.getInstance().isConnectedByProfile(device)) {
                // BR 已处于连接状态，直接通知成功
                AppLog.d(TAG, "beginAwaitBrConnection: 已连接 $brAddress")
                awaitingBrConnection = false
                cancelConnectTimeout()
                notifyBRConnected(brAddress)
                return true
            }

            // 已配对但未连接：手机侧主动触发 Profile 重连，同时保留超时兜底
            if (device != null) {
                AppLog.i(TAG, "beginAwaitBrConnection: 设备已配对但未连接Profile，手机侧主动触发Profile重连: $brAddress")
                try {
                    // A throw here is only logged; the wait and timeout below still run, so the
                    // outcome comes from ACL_CONNECTED or the timeout.
                    BluetoothJieLiTools.getInstance().syncEdrConnectionStatus(device)
                } catch (e: Exception) {
                    AppLog.w(TAG, "beginAwaitBrConnection: 主动触发Profile重连异常: ${e.message}")
                }
            }
        } else {
            // 设备未配对：手机侧主动发起 BR 配对
            // 传入的 BLE MAC 优先取当前设备的 BLE 地址，其次取 SP 中保存的地址
            val extractedBleMac = (
                BluetoothManager.getInstance().getCurrentDeviceMacAddress()?.takeIf { it.isNotEmpty() }
                    ?: MySPUtils.getDeviceMac()?.takeIf { it.isNotEmpty() }
                ) ?: brAddress  // 兜底：BLE MAC 未知时使用 brAddress
            // A new pairing state lets bond broadcasts for this address through. pairingInProgress
            // is not set, so failures show no dialog from handlePairingFailure, and BOND_NONE
            // during background retries is not reported.
            currentPairingState = PairingState(brAddress, true, System.currentTimeMillis())
            AppLog.i(TAG, "beginAwaitBrConnection: 设备未配对，手机侧主动发起 BR 配对: BR=$brAddress, BLE=$extractedBleMac")
            // The bond listener is started before the bond task is handed to it.
            ClassicBluetoothBondListener.getInstance().startListening()
            // The BLE MAC passed here falls back to the BR address when no BLE address is known.
            ClassicBluetoothBondListener.getInstance().startBonding(brAddress, extractedBleMac, object : ClassicBluetoothBondListener.BondStateListener {
                // Success goes through handlePairingSuccess; the BR connection itself is still
                // awaited until ACL_CONNECTED or the timeout.
                override fun onBondSuccess(macAddress: String) {
                    AppLog.d(TAG, "beginAwaitBrConnection: ClassicBluetoothBondListener报告配对成功: $macAddress")
                    handlePairingSuccess(macAddress)
                }

                override fun onBondFailed(macAddress: String, reason: String) {
                    AppLog.e(TAG, "beginAwaitBrConnection: ClassicBluetoothBondListener报告配对失败: $macAddress, 原因: $reason")
                    // A bond failure ends the wait only while a wait is active and the device is
                    // still unbonded. It is then reported as a connection timeout (with dialog),
                    // not as onPairingFailed.
                    if (awaitingBrConnection && !BleUtils.isOnbond(macAddress)) {
                        onConnectTimeout(macAddress)
                    }
                }

                // Retries are only logged; the timeout below keeps running, and it can extend
                // itself while a bond is in progress.
                override fun onBondRetry(macAddress: String, retryCount: Int) {
                    AppLog.d(TAG, "beginAwaitBrConnection: ClassicBluetoothBondListener正在重试配对: $macAddress, 次数: $retryCount")
                }
            })
        }

        // 3. 设置等待标志并启动超时机制
        // 未配对且使用默认超时时，超时缩短为 6 秒
        val effectiveTimeout = if (!BleUtils.isOnbond(brAddress) && timeoutMs == 12000L) {
            // Example: unbonded with the default 12000 gives 6000; unbonded with 20000 keeps
            // 20000; bonded with 12000 keeps 12000. The bond state is read after the bond was
            // started.
            6000L
        } else {
            timeoutMs
        }
        AppLog.d(TAG, "beginAwaitBrConnection: 等待设备发起 BR 连接 ${brAddress}, timeout=${effectiveTimeout}ms, isOnbond=${BleUtils.isOnbond(brAddress)}")
        // Set before the timeout is posted, because the timeout task exits while this flag is
        // false.
        awaitingBrConnection = true
        startConnectTimeout(brAddress, effectiveTimeout)

        // 通知监听器：开始连接
        notifyBRConnecting(brAddress)
        // True means the wait has started, not that BR is connected.
        return true
    }

    /**
     * 取消等待 BR 连接
     */
    fun cancelAwaitBrConnection(): Boolean {
        // Returns false when there is neither a wait flag nor a pending timeout.
        if (!awaitingBrConnection && connectTimeoutTask == null) {
            return false
        }
        AppLog.d(TAG, "cancelAwaitBrConnection")
        awaitingBrConnection = false
        cancelConnectTimeout()
        return true
    }

    /**
     * 启动BR连接超时机制
     *
     * @param macAddress 设备BR地址
     * @param timeoutMs 超时时间（毫秒），默认15秒
     */
    private fun startConnectTimeout(macAddress: String, timeoutMs: Long = CONNECT_TIMEOUT_MS) {
        // Cancelling first leaves a single connect-timeout task.
        cancelConnectTimeout()
        // Taken when the timeout is scheduled, so the 45 s cap includes the first delay.
        val pairStartMs = System.currentTimeMillis()
        // 自动配对仍在进行时最多等待 45 秒，超出后强制报超时
        val maxPairingWaitMs = 45_000L

        // An object expression is used so that run() can re-post itself as this.
        connectTimeoutTask = object : Runnable {
            override fun run() {
                // A wait that already ended (connected, cancelled, ACL dropped) makes the task
                // exit without a timeout.
                if (!awaitingBrConnection) return

                // 检查自动配对是否还在后台进行中
                val device = BleUtils.getBluetoothDeviceByMac(macAddress)
                val bondDone = BleUtils.isOnbond(macAddress)
                // Counts as still bonding only when the device is unbonded and either the bond
                // listener or the system reports bonding.
                val isPairingInBackground = !bondDone && (
                    ClassicBluetoothBondListener.getInstance().isBonding(macAddress)
                    || (device != null && device.bondState == BluetoothDevice.BOND_BONDING)
                )
                val elapsed = System.currentTimeMillis() - pairStartMs

                // Example: with a 6000 ms timeout and a bond still running, checks happen at about
                // 6, 9, 12 s and so on, until the bond stops or about 45 s pass; then a timeout is
                // reported.
                if (isPairingInBackground && elapsed < maxPairingWaitMs) {
                    // 配对还在进行中，继续等待，每3秒再检查一次
                    AppLog.i(TAG, "BR连接等待已达 ${elapsed}ms，但自动配对仍在后台进行中，顺延等待: $macAddress")
                    // The same Runnable is re-posted, so cancelConnectTimeout still removes it.
                    mainHandler.postDelayed(this, 3_000L)
                    return
                }

                AppLog.w(TAG, "BR连接超时，设备地址: $macAddress")
                // Reached either when no bond is running or after the 45 s cap.
                onConnectTimeout(macAddress)
            }
        }
        mainHandler.postDelayed(connectTimeoutTask!!, timeoutMs)
        AppLog.d(TAG, "已启动连接超时机制，超时时间: ${timeoutMs}ms")
    }

    /**
     * BR 连接超时处理
     * 通知监听器连接超时，前台弹窗提示用户手动操作
     */
    private fun onConnectTimeout(macAddress: String) {
        val context = getAppContext()
        val timeoutMsg = context?.getString(R.string.bluetooth_pairing_manager_connection_timeout) ?: "连接超时"
        AppLog.w(TAG, "$timeoutMsg: $macAddress")
        // The wait is cleared before the dialog, so later callbacks see it as ended.
        awaitingBrConnection = false
        cancelConnectTimeout()
        // Unlike pairing failures, this dialog appears no matter who started the wait.
        showManualConnectionDialog(macAddress, timeoutMsg)
        // Also removes the address from the connected cache.
        notifyBRConnectionTimeout(macAddress)
    }

    /**
     * 通知 BR 正在连接
     */
    private fun notifyBRConnecting(macAddress: String) {
        // Callbacks run in insertion order on the caller's thread.
        for (listener in pairingStateListeners) {
            listener.onBRConnecting(macAddress)
        }
    }

    /**
     * 通知BR连接超时
     */
    private fun notifyBRConnectionTimeout(macAddress: String) {
        // An empty address means there is no cache entry to drop.
        if (macAddress.isNotEmpty()) {
            connectedBrAddresses.remove(macAddress)
        }
        for (listener in pairingStateListeners) {
            listener.onBRConnectionTimeout(macAddress)
        }
    }

    /**
     * 通知BR已断开：移除已连接缓存、停止BR连接状态监控并通知监听器
     */
    internal fun notifyBRDisconnected(macAddress: String) {
        // Unlike markBRDisconnected, this also stops monitoring and notifies listeners.
        connectedBrAddresses.remove(macAddress)

        // Also cancels a monitoring start still within its 500 ms delay.
        stopBRConnectionMonitoring()

        for (listener in pairingStateListeners) {
            listener.onBRDisconnected(macAddress)
        }
    }

    /**
     * 蓝牙Adapter关闭时调用
     * 清空缓存的失效BR连接记录，防止蓝牙开启时误判已连接状态
     * 同时停止BR连接状态监控，释放资源
     */
    private fun handleAdapterStateOff() {
        // 取消所有延迟检查任务
        cancelDelayedAclCheck()
        // Any pending wait and its timeout end without a timeout callback.
        awaitingBrConnection = false
        cancelConnectTimeout()

        // 通知所有已连接的BR断开（清空 connectedBrAddresses）
        val addresses = mutableSetOf<String>()
        // A snapshot is taken first, because the cache is cleared before the notifications go out.
        for (addr in connectedBrAddresses) {
            addresses.add(addr)
        }
        // 也把当前地址加入通知
        if (!currentBrAddress.isNullOrEmpty()) {
            // The current BR address is included even when it was not cached as connected, so
            // listeners always hear about the adapter going down.
            addresses.add(currentBrAddress!!)
        }
        connectedBrAddresses.clear()

        AppLog.i(TAG, "蓝牙Adapter关闭，失效BR已连接缓存并通知断开: addresses=$addresses, currentBr=$currentBrAddress")
        for (address in addresses) {
            // Each call stops monitoring; after the first, brMonitoring is false, so later calls
            // return early.
            notifyBRDisconnected(address)
        }
        // With nothing to notify, monitoring is still stopped, and a pending start is cancelled.
        if (addresses.isEmpty()) {
            stopBRConnectionMonitoring()
        }
    }

    /**
     * 启动BR连接状态监控
     * BR连接成功后调用，启动 BRConnectionStateManager 进行状态监控。
     *
     * @param macAddress BR设备地址
     */
    private fun startBRConnectionMonitoring(macAddress: String) {
        // Without a context, monitoring is skipped and only an error is logged.
        val context = getAppContext()
        if (context == null) {
            AppLog.e(TAG, "无法启动BR连接状态监控：Context为空")
            return
        }

        // brMonitoring turns true only when the delayed block runs 500 ms later. A second call
        // inside that window replaces the pending start.
        if (brMonitoring) {
            AppLog.d(TAG, "BR连接状态监控已启动，先停止旧的监控")
            // Stops the monitor that is running so the new start below replaces it.
            stopBRConnectionMonitoring()
        }

        // 延迟0.5秒启动
        brMonitoringStartTask?.let { mainHandler.removeCallbacks(it) }
        // The block clears its own field first, so a later stop does not try to cancel a start
        // that already ran.
        brMonitoringStartTask = Runnable {
            brMonitoringStartTask = null
            try {
                AppLog.d(TAG, "启动BR连接状态监控: $macAddress")
                // The same BRConnectionStateManager instance is reused; it is initialised for this
                // address, and two listeners are added on each start.
                brConnectionStateManager = BRConnectionStateManager.getInstance()
                brConnectionStateManager?.initialize(context, macAddress)
                // ProfileConnectionListener receives this manager so it can call back into it.
                brConnectionStateManager?.addListener(ProfileConnectionListener(this))
                // Reacts only to a disconnect of the current BR address, and then tries to
                // reconnect BLE.
                brConnectionStateManager?.addListener { addr, connected, _ ->
                    if (addr == currentBrAddress && !connected) CoroutineScope(Dispatchers.IO).launch {
                        // BR状态监控确认断开 → 触发BLE重连
                        AppLog.w(TAG, "BR状态监控确认断开: $addr，触发BLE重连")
                        // Reads the current BLE device on IO, then switches to the main thread to
                        // connect.
                        val deviceManager = BluetoothManager.getInstance()
                        val currentDevice = deviceManager.getCurrentDevice()
                        if (currentDevice != null && !currentDevice.macAddress.isNullOrEmpty()) {
                            mainHandler.post {
                                AppLog.i(TAG, "BR断开，开始BLE快速重连：${currentDevice.macAddress}")
                                // The OTA and reconnect switches are checked again at connect
                                // time, after the thread switch.
                                if (!OtaUpgradeSessionManager.isUpgrading() &&
                                    BleDeviceManager.isReconnectionEnabled
                                ) {
                                    deviceManager.connectToDevice(currentDevice.macAddress)
                                }
                            }
                        }
                    }
                }
                // Set only after every step succeeded; if any step throws, brMonitoring stays
                // false and stop does nothing.
                brMonitoring = true
                AppLog.d(TAG, "BR连接状态监控启动成功")
            } catch (e: Exception) {
                AppLog.e(TAG, "启动BR连接状态监控失败: ${e.message}", e)
            }
        }
        // Waits 500 ms after the BR connect before monitoring starts.
        mainHandler.postDelayed(brMonitoringStartTask!!, 500)
    }

    /**
     * 停止BR连接状态监控
     */
    private fun stopBRConnectionMonitoring() {
        // A pending delayed start is cancelled first. Otherwise a no-op until the delayed start has
        // set brMonitoring. It also returns early without any Context.
        brMonitoringStartTask?.let { mainHandler.removeCallbacks(it) }
        brMonitoringStartTask = null
        // Nothing else to stop if the delayed start never ran or failed.
        if (!brMonitoring) return

        // Without a context the monitor cannot be cleaned up, so brMonitoring stays true.
        val context = getAppContext()
        if (context == null) {
            AppLog.e(TAG, "无法停止BR连接状态监控：Context为空")
            return
        }

        try {
            AppLog.d(TAG, "停止BR连接状态监控")
            // cleanup gets the context it needs; the reference is dropped so a later start fetches
            // the singleton again.
            brConnectionStateManager?.cleanup(context)
            brConnectionStateManager = null
            // Reset only after cleanup succeeded; if cleanup throws, the flag stays true and the
            // next stop tries again.
            brMonitoring = false
            AppLog.d(TAG, "BR连接状态监控已停止")
        } catch (e: Exception) {
            AppLog.e(TAG, "停止BR连接状态监控失败: ${e.message}", e)
        }
    }
}
