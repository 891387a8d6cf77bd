/*
 * Tracks whether one classic Bluetooth device, chosen by address, is connected over the A2DP and
 * HEADSET profiles, and reports each change to registered listeners on the main thread. initialize
 * stores the target address, requests both profile proxies and registers a broadcast receiver. The
 * proxy callbacks run an active query, while the receiver handles profile, adapter and ACL
 * broadcasts. Both paths update two cached booleans and send changes through notifyStateChanged,
 * which drops an identical repeat within one second. cleanup closes the proxies, unregisters the
 * receiver, clears listeners and resets the target, and initialize calls it itself when the target
 * address changes.
 */
package com.fenrozo.smartwatch.app.manager

import android.annotation.SuppressLint
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.blankj.utilcode.util.PermissionUtils
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.RegisterReceiverHelper

/**
 * BR（传统蓝牙）连接状态管理器。
 *
 * 目的：
 * - 同时监听 A2DP（音乐音频）与 HEADSET（通话/语音）连接状态变化；
 * - 防抖后统一在主线程分发给监听器。
 */
class BRConnectionStateManager private constructor() {
    
    /**
     * Set by initialize and nulled by cleanup; both getProfileProxy and closeProfileProxy go
     * through it, so with no adapter neither proxy is ever requested.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Filled asynchronously by the ServiceListener callback, not by getProfileProxy's return, so
     * it is null until the service connects and again after it disconnects or after cleanup.
     */
    private var a2dpProxy: BluetoothA2dp? = null
    private var headsetProxy: BluetoothHeadset? = null

    /**
     * Compared with BluetoothDevice.address by exact string equality, so the caller must pass the
     * same text form the platform reports; any other spelling of the same address matches nothing.
     */
    private var targetNormalizedAddress: String? = null

    /**
     * Cached state shared by the broadcast handler and the active query; a listener is notified
     * only when one of them flips this value.
     */
    private var a2dpConnected: Boolean = false
    private var headsetConnected: Boolean = false

    private var lastNotifyTimeMs: Long = 0L
    private var lastNotifyKey: String? = null
    
    // BR连接状态变化监听器
    fun interface BRConnectionStateListener {
        /**
         * profileType is "A2DP", "HEADSET" or "ACL"; calls arrive on the main thread and
         * macAddress is never null here.
         */
        fun onBRConnectionStateChanged(macAddress: String, isConnected: Boolean, profileType: String)
    }
    
    /**
     * addListener skips a listener already present by equals, so two separate lambda instances
     * with the same body are both kept.
     */
    private val listeners = mutableListOf<BRConnectionStateListener>()
    /**
     * Every listener callback is posted through this handler, so listeners run on the main thread
     * whatever thread produced the state change.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var connectionStateReceiver: BroadcastReceiver? = null
    /**
     * Guards against registering the receiver twice; cleanup resets it in a finally block even
     * when unregistering throws.
     */
    private var isReceiverRegistered = false
    
    // 单例实例
    companion object {
        @Volatile
        private var INSTANCE: BRConnectionStateManager? = null
        
        fun getInstance(): BRConnectionStateManager {
            // Double-checked locking: the @Volatile read skips the lock once the instance exists,
            // and the second check inside the lock stops two threads from each creating one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BRConnectionStateManager().also { INSTANCE = it }
            }
        }
    }

    /**
     * 初始化：注册广播 + 获取 Profile 代理。
     */
    @SuppressLint("MissingPermission")
    fun initialize(context: Context, macAddress: String) {
        // The application context is used for the receiver and proxies, so they are not tied to
        // the caller's Activity lifetime.
        val appCtx = context.applicationContext
        // On API 31 and above a missing BLUETOOTH_CONNECT grant returns here before any state
        // changes, leaving an earlier target, proxies and receiver in place.
        if (!hasBluetoothConnectPermission()) {
            AppLog.e("BRConnectionStateManager", "缺少蓝牙权限，无法初始化BR连接状态管理器")
            return
        }

        // 同一设备重复初始化：只刷新Profile状态，并立即检查一次
        if (targetNormalizedAddress == macAddress) {
            AppLog.d("BRConnectionStateManager", "已对当前设备初始化，仅刷新Profile状态: $macAddress")
            checkAllProfileStates()
            return
        }

        // 目标设备变化：先清理再初始化
        targetNormalizedAddress?.let {
            AppLog.d("BRConnectionStateManager", "设备变更，先清理再初始化: $it -> $macAddress")
            cleanup(appCtx)
        }

        // The target is stored before the adapter lookup, so it stays set even when the adapter
        // turns out to be null.
        targetNormalizedAddress = macAddress

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            AppLog.e("BRConnectionStateManager", "无法获取蓝牙适配器")
            return
        }

        AppLog.d("BRConnectionStateManager", "初始化BR连接状态管理器: $macAddress")

        // 注册BluetoothA2dp和BluetoothHeadset服务监听器（用于主动查询状态）
        registerProfileListeners(appCtx)
        
        // 动态注册广播接收器（用于接收状态变化）
        registerStateReceiver(appCtx)
    }
    
    /**
     * 注册Profile服务监听器
     */
    @SuppressLint("MissingPermission")
    private fun registerProfileListeners(context: Context) {
        try {
            // 获取BluetoothA2dp代理
            bluetoothAdapter?.getProfileProxy(context, object : BluetoothProfile.ServiceListener {
                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    if (profile == BluetoothProfile.A2DP) {
                        // The profile id is checked first, so the cast matches the profile this
                        // listener requested.
                        a2dpProxy = proxy as BluetoothA2dp
                        AppLog.d("BRConnectionStateManager", "A2DP Profile已连接")
                        // 检查连接状态
                        checkA2dpState()
                    }
                }
                
                override fun onServiceDisconnected(profile: Int) {
                    if (profile == BluetoothProfile.A2DP) {
                        AppLog.d("BRConnectionStateManager", "A2DP Profile已断开")
                        // The proxy and the cached flag are cleared, and a false notification is sent.
                        a2dpProxy = null
                        a2dpConnected = false
                        // 通知断开（通过listener，使用目标设备地址）
                        notifyStateChanged(targetNormalizedAddress, false, "A2DP")
                    }
                }
            }, BluetoothProfile.A2DP)
            
            // 获取BluetoothHeadset代理
            bluetoothAdapter?.getProfileProxy(context, object : BluetoothProfile.ServiceListener {
                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    if (profile == BluetoothProfile.HEADSET) {
                        headsetProxy = proxy as BluetoothHeadset
                        AppLog.d("BRConnectionStateManager", "HEADSET Profile已连接")
                        // 检查连接状态
                        checkHeadsetState()
                    }
                }
                
                override fun onServiceDisconnected(profile: Int) {
                    if (profile == BluetoothProfile.HEADSET) {
                        AppLog.d("BRConnectionStateManager", "HEADSET Profile已断开")
                        // The proxy and the cached flag are cleared, and a false notification is sent.
                        headsetProxy = null
                        headsetConnected = false
                        // 通知断开（通过listener，使用目标设备地址）
                        notifyStateChanged(targetNormalizedAddress, false, "HEADSET")
                    }
                }
            }, BluetoothProfile.HEADSET)
            
            AppLog.d("BRConnectionStateManager", "Profile监听器注册成功")
        } catch (e: Exception) {
            AppLog.e("BRConnectionStateManager", "注册Profile监听器失败: ${e.message}", e)
        }
    }
    
    /**
     * 注册状态变化广播接收器
     */
    private fun registerStateReceiver(context: Context) {
        if (isReceiverRegistered) {
            AppLog.w("BRConnectionStateManager", "广播接收器已注册")
            return
        }
        
        connectionStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Any action without a branch below, including others in the filter, is received
                // and ignored.
                when (intent?.action) {
                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                        handleA2dpStateChanged(intent)
                    }
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                        handleHeadsetStateChanged(intent)
                    }
                    BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED -> {
                        handleAdapterStateChanged(intent)
                    }
                    BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                        handleAclDisconnected(intent)
                    }
                }
            }
        }
        
        try {
            // 注册增强的广播接收器
            val filter = IntentFilter().apply {
                addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
            }
            
            RegisterReceiverHelper.registerReceiver(
                context,
                connectionStateReceiver!!,
                filter
            )

            // Only set once the registration call returns without an exception, so a failed
            // registration leaves the flag false.
            isReceiverRegistered = true
            AppLog.d("BRConnectionStateManager", "增强广播接收器注册成功")
        } catch (e: Exception) {
            AppLog.e("BRConnectionStateManager", "注册增强广播接收器失败: ${e.message}", e)
        }
    }

    // 收到 A2DP 连接状态广播：忽略非目标设备，并将结果通知给上层。
    private fun handleA2dpStateChanged(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        // A missing extra reads as disconnected, and every state other than CONNECTED counts as
        // not connected; for example, CONNECTING after DISCONNECTED leaves the flag false and
        // sends nothing.
        val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)

        // Broadcasts for every other device, and every broadcast once cleanup has cleared the
        // target, stop here.
        if (device == null || device.address != targetNormalizedAddress) {
            return
        }

        val isConnected = state == BluetoothProfile.STATE_CONNECTED
        AppLog.d("BRConnectionStateManager", "A2DP广播: ${device.address}, 状态=${stateToString(state)}")

        // Listeners are notified only when the cached flag actually flips, so repeated broadcasts
        // of the same state are ignored.
        if (a2dpConnected != isConnected) {
            a2dpConnected = isConnected
            notifyStateChanged(device.address, isConnected, "A2DP")
        }
    }

    // 收到 HEADSET 连接状态广播：忽略非目标设备，并将结果通知给上层。
    private fun handleHeadsetStateChanged(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)

        if (device == null || device.address != targetNormalizedAddress) {
            return
        }

        val isConnected = state == BluetoothProfile.STATE_CONNECTED
        AppLog.d("BRConnectionStateManager", "HEADSET广播: ${device.address}, 状态=${stateToString(state)}")

        // Same flip-only rule as A2DP, using the headset flag.
        if (headsetConnected != isConnected) {
            headsetConnected = isConnected
            notifyStateChanged(device.address, isConnected, "HEADSET")
        }
    }

    // Adapter 级别广播：仅记录日志。
    private fun handleAdapterStateChanged(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        val state = intent.getIntExtra(
            BluetoothProfile.EXTRA_STATE,
            BluetoothProfile.STATE_DISCONNECTED
        )
        
        // Logging only: this broadcast never changes a cached flag or notifies listeners.
        if (device != null && device.address == targetNormalizedAddress) {
            AppLog.d("BRConnectionStateManager", "Adapter广播: ${device.address}, 状态=${stateToString(state)}")
        }
    }

    // ACL 断开广播：作为补充的断开信号。
    private fun handleAclDisconnected(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

        // An ACL drop notifies with profile "ACL" but leaves both cached flags unchanged, so
        // isAnyProfileConnected can stay true until a profile broadcast or query reports the
        // disconnect.
        if (device != null && device.address == targetNormalizedAddress) {
            AppLog.d("BRConnectionStateManager", "ACL断开: ${device.address}")
            // The "ACL" profile name gives this call its own debounce key, so it is not merged
            // with an A2DP or HEADSET false sent just before.
            notifyStateChanged(device.address, false, "ACL")
        }
    }
    
    /**
     * 检查A2DP连接状态
     */
    @SuppressLint("MissingPermission")
    private fun checkA2dpState() {
        // The bare return exits the whole function, so nothing happens while the proxy is still
        // null or the target has been cleared.
        a2dpProxy?.let { proxy ->
            val targetAddr = targetNormalizedAddress ?: return
            
            try {
                val connectedDevices = proxy.connectedDevices
                // Connected means the target appears in the proxy's connected-device list; any
                // failure of the query, such as a missing permission, is caught below and leaves
                // the flag unchanged.
                val isConnected = connectedDevices.any { it.address == targetAddr }
                
                AppLog.d("BRConnectionStateManager", "检查A2DP状态: $targetAddr = $isConnected")
                
                // 更新状态并通知listener（复用防抖逻辑）
                if (a2dpConnected != isConnected) {
                    a2dpConnected = isConnected
                    notifyStateChanged(targetAddr, isConnected, "A2DP")
                }
            } catch (e: Exception) {
                AppLog.e("BRConnectionStateManager", "检查A2DP状态失败: ${e.message}", e)
            }
        }
    }
    
    /**
     * 检查HEADSET连接状态
     */
    @SuppressLint("MissingPermission")
    private fun checkHeadsetState() {
        headsetProxy?.let { proxy ->
            val targetAddr = targetNormalizedAddress ?: return

            try {
                val connectedDevices = proxy.connectedDevices
                val isConnected = connectedDevices.any { it.address == targetAddr }

                AppLog.d("BRConnectionStateManager", "检查HEADSET状态: $targetAddr = $isConnected")

                // 更新状态并通知listener（复用防抖逻辑）
                if (headsetConnected != isConnected) {
                    headsetConnected = isConnected
                    notifyStateChanged(targetAddr, isConnected, "HEADSET")
                }
            } catch (e: Exception) {
                AppLog.e("BRConnectionStateManager", "检查HEADSET状态失败: ${e.message}", e)
            }
        }
    }

    /**
     * 分发状态变更（防抖后在主线程回调监听器）。
     */
    private fun notifyStateChanged(macAddress: String?, isConnected: Boolean, profileState: String) {
        // Null arrives when a proxy disconnects after cleanup has cleared the target; nothing is
        // sent then.
        if (macAddress == null) return

        // Example: with the last delivery at 10_000 ms, an identical call at 10_400 is dropped and
        // one at 11_000 is delivered, because 1000 is not < 1000. Only delivered calls move the
        // window forward.
        val now = System.currentTimeMillis()
        // Only a repeat of the same address, profile and state within 1000 ms is dropped; any
        // different change is always delivered.
        val key = "$macAddress|$profileState|$isConnected"
        if (key == lastNotifyKey && now - lastNotifyTimeMs < 1_000L) {
            AppLog.d("BRConnectionStateManager", "防抖：忽略重复通知")
            return
        }
        lastNotifyTimeMs = now
        lastNotifyKey = key

        val stateStr = if (isConnected) "已连接" else "已断开"
        AppLog.d("BRConnectionStateManager", "通知状态变化: $macAddress, $profileState=$stateStr")

        // 主线程回调
        mainHandler.post {
            // The copy is taken when the posted block runs, not at post time, so a listener added
            // in between still receives the event, and listeners may add or remove others during
            // dispatch.
            listeners.toList().forEach { listener ->
                try {
                    // Each listener is wrapped on its own, so one throwing listener does not stop
                    // the rest from being called.
                    listener.onBRConnectionStateChanged(macAddress, isConnected, profileState)
                } catch (e: Exception) {
                    AppLog.e("BRConnectionStateManager", "通知监听器失败: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Maps profile state ints to log labels; any value outside the four known states is shown with
     * its number.
     */
    private fun stateToString(state: Int): String {
        return when (state) {
            BluetoothProfile.STATE_CONNECTED -> "已连接"
            BluetoothProfile.STATE_CONNECTING -> "连接中"
            BluetoothProfile.STATE_DISCONNECTING -> "断开中"
            BluetoothProfile.STATE_DISCONNECTED -> "已断开"
            else -> "未知($state)"
        }
    }
    
    /**
     * 添加监听器
     */
    fun addListener(listener: BRConnectionStateListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            AppLog.d("BRConnectionStateManager", "添加监听器，当前监听器数量: ${listeners.size}")
        }
    }
    
    /**
     * 移除监听器
     */
    fun removeListener(listener: BRConnectionStateListener) {
        // Removing a listener that is not present leaves the list unchanged.
        listeners.remove(listener)
        AppLog.d("BRConnectionStateManager", "移除监听器，当前监听器数量: ${listeners.size}")
    }
    
    /**
     * 主动检查所有Profile状态
     */
    fun checkAllProfileStates() {
        AppLog.d("BRConnectionStateManager", "主动检查所有Profile状态")
        checkA2dpState()
        checkHeadsetState()
    }
    
    /**
     * 获取当前A2DP连接状态
     */
    fun isA2dpConnected(): Boolean = a2dpConnected

    /**
     * True while at least one of the two profiles reports the target as connected.
     */
    fun isAnyProfileConnected(): Boolean = a2dpConnected || headsetConnected

    /**
     * 仅当 A2DP+HEADSET 同时连接时返回 true。
     */
    fun isCallAndMediaAudioBothConnected(): Boolean = a2dpConnected && headsetConnected
    
    /**
     * 清理资源（包括移除所有监听器）
     */
    @SuppressLint("MissingPermission")
    fun cleanup(context: Context) {
        val appCtx = context.applicationContext
        AppLog.d("BRConnectionStateManager", "清理BR连接状态管理器")
        
        // 关闭Profile代理
        a2dpProxy?.let { bluetoothAdapter?.closeProfileProxy(BluetoothProfile.A2DP, it) }
        // Both proxies are closed through the adapter before the references are nulled below; once
        // the adapter is nulled, the proxies could no longer be closed.
        headsetProxy?.let { bluetoothAdapter?.closeProfileProxy(BluetoothProfile.HEADSET, it) }
        
        // 注销广播接收器
        if (isReceiverRegistered && connectionStateReceiver != null) {
            try {
                // Unregisters from the application context, the same one initialize registered
                // with; an IllegalArgumentException for a receiver that is not registered is
                // logged as a warning instead of being raised.
                appCtx.unregisterReceiver(connectionStateReceiver)
                AppLog.d("BRConnectionStateManager", "广播接收器已注销")
            } catch (e: IllegalArgumentException) {
                AppLog.w("BRConnectionStateManager", "广播接收器未注册或已注销: ${e.message}")
            } catch (e: Exception) {
                AppLog.e("BRConnectionStateManager", "注销广播接收器失败: ${e.message}", e)
            } finally {
                isReceiverRegistered = false
                connectionStateReceiver = null
            }
        }
        
        // 清理资源
        listeners.clear()
        a2dpProxy = null
        headsetProxy = null
        bluetoothAdapter = null
        
        // With the target cleared, every broadcast handler returns at its address check and both
        // state checks return at once, so nothing is delivered until initialize runs again.
        targetNormalizedAddress = null
        a2dpConnected = false
        headsetConnected = false
    }

    private fun hasBluetoothConnectPermission(): Boolean {
        // Below API 31 no runtime check is made here and the method always returns true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!PermissionUtils.isGranted("android.permission.BLUETOOTH_CONNECT")) {
                AppLog.w("BRConnectionStateManager", "缺少BLUETOOTH_CONNECT权限")
                return false
            }
            true
        } else {
            true
        }
    }
}
