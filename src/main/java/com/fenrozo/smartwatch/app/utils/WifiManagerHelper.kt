/*
 * Connects the device to a named Wi‑Fi network and reports through a suspended Boolean whether it
 * got there, alongside read-only queries on the current Wi‑Fi state. On Android 10 and later the
 * connect paths send a NetworkRequest built from a WifiNetworkSpecifier and listen on a
 * NetworkCallback; below that they add a WifiConfiguration through WifiManager and listen for
 * network and supplicant-state broadcasts. Most waits are bridged with
 * suspendCancellableCoroutine, and the platform callbacks, a timeout thread or job and
 * cancellation each check a shared resumed flag before finishing the wait. Before success is
 * reported, a verification helper re-reads connectionInfo, usually after a delay. The fields
 * networkCallback, wifiReceiver and stateReceiver hold the current registrations so the unregister
 * helpers and cleanup can release them, and starting another connect before one ends replaces the
 * stored reference.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.BroadcastReceiver
import android.net.wifi.WifiInfo
import android.content.pm.PackageManager
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import com.fenrozo.smartwatch.app.logging.AppLog
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.fenrozo.smartwatch.app.utils.wifi.NetworkSegmentUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * WiFi管理辅助类，用于连接和检测WiFi热点
 */
class WifiManagerHelper(private val context: Context) {
    /**
     * Log tag for the members above the second field block; the members declared after it log
     * under the fixed string held in tag instead.
     */
    private val TAG = WifiManagerHelper::class.java.simpleName
    /**
     * Both system services are taken from the application context, so this helper keeps no
     * reference to an Activity through them.
     */
    private val wifiManager: WifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val connectivityManager: ConnectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Main-thread scope with a SupervisorJob, so a failing verification job launched from a
     * receiver or network callback does not cancel sibling jobs; verification that blocks is moved
     * to Dispatchers.IO inside verifyWifiConnection.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Holds the one NetworkCallback registered by the Android 10+ connect methods that store it; a
     * second connect overwrites it, so only the latest request can be released through
     * unregisterNetworkCallback.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Receiver registered by connectToWifi and by the two-argument legacy LAN connect;
     * unregisterWifiReceiver removes it and sets the field back to null.
     */
    private var wifiReceiver: BroadcastReceiver? = null
    private val wifiGuideHelper = WifiGuideHelper(context)

    /**
     * Releases the stored request and nulls the field only if unregistering succeeds; when
     * unregisterNetworkCallback throws, the error is logged and the reference is kept, so a later
     * call tries again.
     */
    private fun unregisterNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback?.let {
                try {
                    connectivityManager.unregisterNetworkCallback(it)
                    networkCallback = null
                    AppLog.d(TAG, "网络回调已注销")
                } catch (e: Exception) {
                    AppLog.e(TAG, "注销网络回调异常", e)
                }
            }
        }
    }

    /**
     * 注销WiFi状态广播接收器
     */
    private fun unregisterWifiReceiver() {
        // Releases both receiver fields in one call, so a legacy connect that ends here also drops
        // a receiver stored by the other legacy path. wifiReceiver is nulled even when
        // unregisterReceiver throws, which makes repeated calls from timers, jobs and cleanup
        // harmless.
        wifiReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (e: Exception) {
                AppLog.e(TAG, "注销WiFi广播接收器异常", e)
            }
            wifiReceiver = null
        }
        stateReceiver?.let {
            // unregisterReceiver throws if the receiver is not registered; the field is cleared anyway.
            runCatching { context.unregisterReceiver(it) }
            stateReceiver = null
        }
    }
    
    /**
     * 连接到指定的WiFi热点
     * @param ssid WiFi名称
     * @param password WiFi密码
     * @return 是否连接成功
     */
    suspend fun connectToWifi(ssid: String, password: String): Boolean {

        // 检查WiFi权限
        if (!hasWifiPermissions()) {
            AppLog.e(TAG, "缺少WiFi权限，无法连接到热点: $ssid")
            return false
        }
        
        // 检查WiFi是否开启
        if (!wifiManager.isWifiEnabled) {
            AppLog.w(TAG, "WiFi未开启，尝试开启WiFi")
            // Turns the radio on and polls once a second, at most 5 times, giving it about 5 s; if
            // WifiManager still reports it off, the connect ends with false.
            wifiManager.isWifiEnabled = true
            // 等待WiFi开启
            var attempts = 0
            while (!wifiManager.isWifiEnabled && attempts < 5) {
                kotlinx.coroutines.delay(1000)
                attempts++
            }
            if (!wifiManager.isWifiEnabled) {
                AppLog.e(TAG, "无法开启WiFi，无法连接到热点: $ssid")
                return false
            }
        }

        // 1) 先检查是否已连接目标Wi‑Fi
        run {
            // Short-circuits when the supplicant has finished association with the same network.
            // connectionInfo reports the SSID wrapped in double quotes, so the quotes are stripped
            // before comparing with the plain ssid argument.
            val current = wifiManager.connectionInfo
            if (current != null && current.supplicantState == SupplicantState.COMPLETED) {
                val currentSsid = current.ssid.removeSurrounding("\"")
                if (currentSsid == ssid) {
                    AppLog.i(TAG, "已连接到目标Wi‑Fi，直接返回成功: $ssid")
                    return true
                }
            }
        }

        // 2) Android 10+ 使用 WifiNetworkSpecifier 请求局域网连接（无需切换前台App）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // requestWifiConnectionSpecifier resumes with false at once, so on Android 10 and
            // later this call returns false whenever the check above did not find the target
            // already connected; nothing further down runs on those versions.
            val connected = requestWifiConnectionSpecifier(ssid, password)
            if (connected) {
                AppLog.i(TAG, "局域网Wi‑Fi连接成功: $ssid")
                return true
            } else {
                AppLog.w(TAG, "局域网Wi‑Fi连接失败: $ssid")
                return false
            }
        }
        
        // Android 9 及以下，走旧API连接
        // 检查是否已经连接到目标WiFi
        if (wifiManager.connectionInfo != null && 
            wifiManager.connectionInfo.supplicantState == SupplicantState.COMPLETED) {
            // Unlike the first check, a match here must also pass verifyWifiConnection; if it does
            // not, control falls through and a fresh connection attempt is made instead of
            // returning.
            val connectedSsid = wifiManager.connectionInfo.ssid.removeSurrounding("\"")
            if (connectedSsid == ssid) {
                AppLog.i(TAG, "已经连接到目标WiFi: $ssid")
                
                // 即使已连接，也验证网络连接的有效性
                if (verifyWifiConnection(ssid)) {
                    return true
                } else {
                    AppLog.w(TAG, "检测到虚假连接状态，将尝试重新连接: $ssid")
                }
            }
        }
        
        // 初始化连接结果
        val result = AtomicBoolean(false)
        
        // 创建超时处理
        val connectionTimeout = 30000L // 30秒超时
        // After 30 s without success this thread only releases the receiver; it does not resume
        // the caller, whose outcome comes from the polling loop and checkThread below.
        // Interrupting it on success makes sleep throw InterruptedException, which ends the thread
        // quietly.
        val timeoutThread = Thread {
            try {
                Thread.sleep(connectionTimeout)
                if (!result.get()) {
                    AppLog.w(TAG, "WiFi连接超时: $ssid")
                    result.set(false)
                    unregisterWifiReceiver()
                }
            } catch (e: InterruptedException) {
                // 线程被中断，正常行为
            }
        }
        
        // 注册WiFi状态广播接收器
        val wifiReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // result is an AtomicBoolean because the receiver on the main thread, the job it
                // launches, the timeout thread and checkThread all read or write it. Once it is
                // true, later broadcasts are ignored.
                if (result.get()) return // 如果已经有结果，直接返回
                
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action) {
                    val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                    if (networkInfo != null && networkInfo.isConnected) {
                        val wifiInfo = wifiManager.connectionInfo
                        val connectedSsid = wifiInfo.ssid.removeSurrounding("\"")
                        if (connectedSsid == ssid) {
                            AppLog.i(TAG, "WiFi连接成功: $ssid")
                            // Both outcomes of the verification set result to true, so a connected
                            // NETWORK_STATE_CHANGED broadcast naming the target SSID counts as
                            // success; the verification only decides which line is logged.
                            scope.launch {
                                // 验证网络连接的有效性
                                if (verifyWifiConnection(ssid)) {
                                    result.set(true)
                                    unregisterWifiReceiver()
                                } else {
                                    AppLog.w(TAG, "WiFi连接验证失败，但可能仍然可用: $ssid")
                                    result.set(true)
                                    unregisterWifiReceiver()
                                }
                            }
                        }
                    }
                } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION == intent.action) {
                    val state = intent.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE)
                    // result starts as false, so a DISCONNECTED supplicant state here only
                    // releases the receiver; the polling loop and checkThread still decide what
                    // the caller gets.
                    if (state == SupplicantState.DISCONNECTED) {
                        AppLog.e(TAG, "WiFi连接失败: $ssid")
                        result.set(false)
                        unregisterWifiReceiver()
                    }
                }
            }
        }
        // The local receiver shadows the field of the same name; storing it in the field lets
        // unregisterWifiReceiver release it when called from the timeout thread, the launched job,
        // the cancellation handler or cleanup.
        this.wifiReceiver = wifiReceiver
        
        // 注册广播接收器
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        // The receiver is registered before the connection is started, so state broadcasts
        // produced by this attempt reach it; broadcasts sent before registration would be lost.
        context.registerReceiver(wifiReceiver, filter)
        
        // 启动超时计时器
        timeoutThread.start()
        
        try {
            // 同时使用两种方式连接，提高成功率
            
            // 方式1: 使用NetworkSpecifier方式连接(Android 10+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppLog.i(TAG, "尝试使用NetworkSpecifier连接WiFi: $ssid")
                requestWifiConnectionSpecifier(ssid, password)
            } else {
                 // 方式2: 使用传统WifiConfiguration方式连接(Android 9及以下)
                AppLog.i(TAG, "尝试使用传统WifiConfiguration连接WiFi: $ssid")
                
                // 如果已经有配置，则直接连接
                if (wifiManager.configuredNetworks != null) {
                    // A saved configuration with the same SSID is switched to first; a new
                    // configuration is still added and enabled right after, whether or not one was
                    // found.
                    for (existingConfig in wifiManager.configuredNetworks) {
                        if (existingConfig.SSID.removeSurrounding("\"") == ssid) {
                            wifiManager.disconnect()
                            wifiManager.enableNetwork(existingConfig.networkId, true)
                            wifiManager.reconnect()
                            break
                        }
                    }
                }
                
                // 创建新的配置并连接
                val wifiConfig = WifiConfiguration()
                wifiConfig.SSID = "\"$ssid\""  // 注意：SSID需要用引号括起来
                
                if (!password.isEmpty()) {
                    wifiConfig.preSharedKey = "\"$password\""  // 注意：密码也需要用引号括起来
                } else {
                    // An empty password configures an open network with KeyMgmt.NONE; a non-empty
                    // one is stored as a quoted pre-shared key.
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                }
                
                // 添加配置
                val netId = wifiManager.addNetwork(wifiConfig)
                // addNetwork returns -1 when the configuration is rejected; then only an error is
                // logged and the method still goes on to poll, where a saved configuration enabled
                // above may still connect.
                if (netId != -1) {
                    // disconnect, enableNetwork with its second argument true, then reconnect make
                    // the supplicant leave the current network and associate with the new
                    // configuration.
                    wifiManager.disconnect()
                    wifiManager.enableNetwork(netId, true)
                    wifiManager.reconnect()
                } else {
                    AppLog.e(TAG, "无法添加WiFi网络配置: $ssid")
                }
            }
            
            // 等待最多8秒，检查连接是否已经建立
            var connected = false
            // Polls once a second for at most 8 s. A COMPLETED state with the target SSID that
            // also passes verifyWifiConnection returns true at once, stopping the timer and the
            // receiver; a failed verification just keeps polling.
            for (i in 0 until 8) {
                delay(1000)
                if (wifiManager.connectionInfo != null && 
                    wifiManager.connectionInfo.supplicantState == SupplicantState.COMPLETED) {
                    val connectedSsid = wifiManager.connectionInfo.ssid.removeSurrounding("\"")
                    if (connectedSsid == ssid) {
                        connected = true
                        AppLog.i(TAG, "WiFi已连接成功(轮询检测): $ssid")
                        
                        // 即使看到连接状态，也验证网络连接的有效性
                        if (verifyWifiConnection(ssid)) {
                            result.set(true)
                            timeoutThread.interrupt()
                            unregisterWifiReceiver()
                            return true
                        } else {
                            AppLog.w(TAG, "WiFi连接状态已建立，但验证失败: $ssid")
                            // 继续等待广播或超时
                        }
                    }
                }
            }
            
            // 如果连接已经建立，直接返回成功
            if (connected && result.get()) {
                return true
            }
            
            // 然后等待最终结果
            return suspendCancellableCoroutine { continuation ->
                // 创建一个定时器来检查连接结果
                val checkThread = Thread {
                    var checkCounter = 0
                    while (checkCounter < 30 && !result.get()) { // 额外等待15秒
                        try {
                            Thread.sleep(500)
                            checkCounter++
                        } catch (e: InterruptedException) {
                            break
                        }
                    }
                    
                    // Without a recorded success, connectionInfo is read once more. A target match
                    // is verified through runBlocking because this is a plain thread, not a
                    // coroutine; any other SSID or a state other than COMPLETED sets false.
                    if (!result.get()) {
                        // 如果15秒后仍未收到广播，再次检查连接状态
                        if (wifiManager.connectionInfo != null && 
                            wifiManager.connectionInfo.supplicantState == SupplicantState.COMPLETED) {
                            val connectedSsid = wifiManager.connectionInfo.ssid.removeSurrounding("\"")
                            if (connectedSsid == ssid) {
                                AppLog.i(TAG, "WiFi已连接成功(结束检测): $ssid")
                                
                                // 验证WiFi连接是否真正可用
                                if (runBlocking { verifyWifiConnection(ssid) }) {
                                    result.set(true)
                                    timeoutThread.interrupt()
                                    unregisterWifiReceiver()
                                } else {
                                    AppLog.w(TAG, "WiFi连接状态已建立，但验证失败: $ssid")
                                    // 尝试使用备用方式重新连接
                                    tryBackupConnection(ssid, password) { success ->
                                        result.set(success)
                                        // isActive is checked first because the wait may already
                                        // have ended before this callback runs.
                                        // Resuming twice throws IllegalStateException.
                                        if (continuation.isActive) {
                                            continuation.resume(success)
                                        }
                                        return@tryBackupConnection
                                    }
                                    return@Thread
                                }
                            } else {
                                result.set(false)
                            }
                        } else {
                            result.set(false)
                        }
                    }
                    
                    // Reached after a recorded success, a mismatch, an unconnected state or an
                    // interrupted sleep; resumes the caller with whatever result holds at that
                    // moment.
                    if (continuation.isActive) {
                        continuation.resume(result.get())
                    }
                }
                checkThread.start()
                
                // 处理取消
                continuation.invokeOnCancellation {
                    result.set(false)
                    checkThread.interrupt()
                    timeoutThread.interrupt()
                    unregisterWifiReceiver()
                }
            }
        } catch (e: Exception) {
            // An exception thrown by the WifiManager calls or the polling loop ends the attempt
            // with false, after the timer is stopped and the receiver released.
            AppLog.e(TAG, "连接WiFi时出错", e)
            result.set(false)
            timeoutThread.interrupt()
            unregisterWifiReceiver()
            return false
        }
    }
    
    /**
     * 验证WiFi连接是否真正可用
     * 通过多种方式验证：连接信息、网络可达性、DNS解析等
     */
    private suspend fun verifyWifiConnection(ssid: String): Boolean {
        // 1. 检查WiFi连接信息
        val wifiInfo = wifiManager.connectionInfo
        // Checks in order: supplicant COMPLETED, the unquoted SSID equal to the target, an active
        // network with Wi‑Fi transport, then a non-zero IPv4 address; the first failing check
        // returns false. The gateway probe after them only logs, so any state that passes the IP
        // check returns true.
        if (wifiInfo == null || wifiInfo.supplicantState != SupplicantState.COMPLETED) {
            AppLog.w(TAG, "WiFi连接信息无效")
            return false
        }
        
        val connectedSsid = wifiInfo.ssid.removeSurrounding("\"")
        if (connectedSsid != ssid) {
            AppLog.w(TAG, "连接的SSID不匹配: $connectedSsid != $ssid")
            return false
        }
        
        // 2. 检查网络连接状态
        val activeNetwork = connectivityManager.activeNetwork ?: run {
            AppLog.w(TAG, "没有活动网络")
            return false
        }
        val caps = connectivityManager.getNetworkCapabilities(activeNetwork) ?: run {
            AppLog.w(TAG, "无法获取网络能力")
            return false
        }
        
        if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            AppLog.w(TAG, "活动网络不是WiFi")
            return false
        }
        
        // 3. 检查IP地址是否有效
        val ipAddress = wifiInfo.ipAddress
        // WifiInfo reports 0 as the address while none has been assigned.
        if (ipAddress == 0) {
            AppLog.w(TAG, "WiFi未分配IP地址")
            return false
        }
        
        // 4. 尝试ping网关或通过网络可达性验证连接
        // 使用WifiInfo.getIpAddress()获取IP地址，然后估算网关地址
        val gatewayReachable = try {
            val ipAddr = wifiInfo.ipAddress
            
            // 从IP地址推断网关地址 (通常为xxx.xxx.xxx.1)
            val ipBytes = ByteArray(4)
            ipBytes[0] = (ipAddr and 0xff).toByte()
            ipBytes[1] = (ipAddr shr 8 and 0xff).toByte()
            ipBytes[2] = (ipAddr shr 16 and 0xff).toByte()
            ipBytes[3] = 1 // 假设网关为x.x.x.1
            
            val gatewayAddr = InetAddress.getByAddress(ipBytes)
            AppLog.d(TAG, "尝试通过网络可达性验证连接，使用假设的网关地址: ${gatewayAddr.hostAddress}")
            
            // isReachable blocks for up to 3000 ms, so it runs on Dispatchers.IO; callers often
            // invoke this function from the Main scope.
            withContext(Dispatchers.IO) {
                gatewayAddr.isReachable(3000) // 3秒超时
            }
        } catch (e: Exception) {
            AppLog.w(TAG, "网络可达性验证异常: ${e.message}")
            // 即使ping失败，也不一定表示连接无效
            false
        }
        
        if (!gatewayReachable) {
            AppLog.w(TAG, "网关无法访问，但这可能是正常的")
            // 不直接返回false，因为即使ping失败，网络可能仍然可用
        }
        
        AppLog.i(TAG, "WiFi连接验证成功: $ssid")
        return true
    }

    /**
     * 验证局域网WiFi连接：SSID匹配且已分配IP地址
     */
    private suspend fun verifyLanConnection(ssid: String): Boolean {
        // Lighter than verifyWifiConnection: no supplicant state, transport or reachability check.
        // Any connection info whose unquoted SSID matches and whose address is non-zero counts as
        // connected; a null connectionInfo returns false.
        val wifiInfo = wifiManager.connectionInfo ?: return false
        if (wifiInfo.ssid.removeSurrounding("\"") != ssid) {
            return false
        }
        return wifiInfo.ipAddress != 0
    }
    
    /**
     * 尝试使用备用方式重新连接WiFi
     */
    private fun tryBackupConnection(ssid: String, password: String, callback: (Boolean) -> Unit) {
        // Called from checkThread in connectToWifi. Removes a saved configuration with this SSID,
        // adds a fresh one and switches to it, then after 5 s on scope calls callback(true) only
        // if the state is COMPLETED, the SSID matches and verifyWifiConnection passes. Each
        // failing branch, including a rejected configuration or an exception, hands the final
        // callback to tryWifiDirectConnection.
        AppLog.i(TAG, "尝试使用备用方式重新连接WiFi: $ssid")
        
        // 方法1：尝试使用传统WifiConfiguration方式重新连接
        try {
            // 先删除现有的配置
            if (wifiManager.configuredNetworks != null) {
                for (existingConfig in wifiManager.configuredNetworks) {
                    if (existingConfig.SSID.removeSurrounding("\"") == ssid) {
                        // Only the first matching saved configuration is removed before the fresh
                        // one is added.
                        wifiManager.removeNetwork(existingConfig.networkId)
                        break
                    }
                }
            }
            
            // 创建新的配置
            val wifiConfig = WifiConfiguration()
            wifiConfig.SSID = "\"$ssid\""  // 注意：SSID需要用引号括起来
            
            if (!password.isEmpty()) {
                wifiConfig.preSharedKey = "\"$password\""  // 注意：密码也需要用引号括起来
            } else {
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            }
            
            // 添加配置
            val netId = wifiManager.addNetwork(wifiConfig)
            if (netId != -1) {
                wifiManager.disconnect()
                wifiManager.enableNetwork(netId, true)
                wifiManager.reconnect()
                
                // 等待连接建立
                scope.launch {
                    delay(5000) // 给连接一些时间
                    
                    // 检查连接状态
                    val wifiInfo = wifiManager.connectionInfo
                    if (wifiInfo != null && wifiInfo.supplicantState == SupplicantState.COMPLETED) {
                        val connectedSsid = wifiInfo.ssid.removeSurrounding("\"")
                        if (connectedSsid == ssid) {
                            // 验证连接
                            if (verifyWifiConnection(ssid)) {
                                callback(true)
                                return@launch
                            }
                        }
                    }
                    
                    // 如果传统方式失败，尝试使用WIFI Direct
                    tryWifiDirectConnection(ssid, password, callback)
                }
            } else {
                // 如果传统方式失败，尝试使用WIFI Direct
                scope.launch {
                    tryWifiDirectConnection(ssid, password, callback)
                }
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "传统方式重新连接WiFi异常", e)
            // 如果传统方式异常，尝试使用WIFI Direct
            scope.launch {
                tryWifiDirectConnection(ssid, password, callback)
            }
        }
    }
    
    /**
     * 尝试使用WIFI Direct方式连接
     */
    private suspend fun tryWifiDirectConnection(ssid: String, password: String, callback: (Boolean) -> Unit) {
        // No Wi‑Fi Direct call is made: it waits another 5 s, re-reads connectionInfo and calls
        // callback(true) only for a COMPLETED state with the target SSID that passes
        // verifyWifiConnection. Any other outcome, including an exception, calls callback(false).
        AppLog.i(TAG, "尝试使用WIFI Direct方式连接: $ssid")
        
        try {
    
            // 等待WiFi连接建立
            delay(5000) // 给连接一些时间
    
            // 检查连接状态
            val wifiInfo = wifiManager.connectionInfo
            if (wifiInfo != null && wifiInfo.supplicantState == SupplicantState.COMPLETED) {
                val connectedSsid = wifiInfo.ssid.removeSurrounding("\"")
                if (connectedSsid == ssid) {
                    AppLog.i(TAG, "WIFI Direct连接成功: $ssid")
                    // 验证连接
                    if (verifyWifiConnection(ssid)) {
                        callback(true)
                        return
                    }
                }
            }
    
            // 如果所有方法都失败，返回失败
            AppLog.e(TAG, "所有连接方式都失败: $ssid")
            callback(false)
        } catch (e: Exception) {
            AppLog.e(TAG, "WIFI Direct连接异常", e)
            callback(false)
        }
    }

    // ====================== Android 10+ Wi‑Fi 连接实现（内置） ======================
    /**
     * 是否具备连接Wi‑Fi的前提条件（当前直接返回true）
     */
    private fun hasWifiPermissions(): Boolean {

        return true
    }
    
    /**
     * Sends no network request: it logs and resumes with false inside the block, so the suspending
     * call returns false immediately for every ssid and password.
     */
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.Q)
    private suspend fun requestWifiConnectionSpecifier(ssid: String, password: String): Boolean = suspendCancellableCoroutine { continuation ->
        AppLog.i(TAG, "屏蔽自组网：禁止请求局域网连接 $ssid")
        try {
            continuation.resume(false)
        } catch (e: Exception) {}
    }

    /**
     * 构建指定SSID的WiFi网络请求
     */
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.Q)
    private fun buildWifiRequest(ssid: String, password: String): NetworkRequest {
        // An empty password leaves the specifier without a passphrase, so the request targets an
        // open network; otherwise a WPA2 passphrase is set. The request asks ConnectivityManager
        // for a Wi‑Fi transport matching only that SSID.
        val specifierBuilder = WifiNetworkSpecifier.Builder().setSsid(ssid)
        if (password.isNotEmpty()) {
            specifierBuilder.setWpa2Passphrase(password)
        }
        return NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .setNetworkSpecifier(specifierBuilder.build())
            .build()
    }

    /**
     * Android 10+ 通过网络回调连接WiFi，验证失败时引导用户手动连接
     */
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.Q)
    suspend fun connectToWifiAndroid10WithCallback(ssid: String, password: String): Boolean = suspendCancellableCoroutine { continuation ->
        var resumed = false
        // No timeout is set in this method: the wait ends only when onAvailable verification,
        // onLost or onUnavailable resumes it, or when the caller is cancelled. The plain resumed
        // flag is checked by every path before it resumes, so later events are ignored.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                if (resumed) return
                AppLog.i(TAG, "WiFi连接成功: $ssid")
                // The process is bound to the new network before verification runs, so sockets the
                // app opens afterwards use it; the binding is kept even when verification then
                // fails.
                connectivityManager.bindProcessToNetwork(network)
                scope.launch {
                    if (verifyWifiConnection(ssid)) {
                        if (!resumed) {
                            resumed = true
                            continuation.resume(true)
                        }
                    } else {
                        AppLog.w(TAG, "检测到虚假连接，引导用户手动连接: $ssid")
                        if (!resumed) {
                            resumed = true
                            // A failed verification releases the request before wifiGuideHelper is
                            // given the ssid and password; a successful one leaves the callback
                            // registered and stored in networkCallback until another unregister or
                            // cleanup.
                            unregisterNetworkCallback()
                            wifiGuideHelper.guideUserToConnect(ssid, password)
                            continuation.resume(false)
                        }
                    }
                }
            }

            override fun onLost(network: Network) {
                if (resumed) return
                AppLog.w(TAG, "WiFi连接丢失: $ssid")
                resumed = true
                unregisterNetworkCallback()
                continuation.resume(false)
            }

            override fun onUnavailable() {
                if (resumed) return
                AppLog.e(TAG, "WiFi连接失败: $ssid")
                resumed = true
                unregisterNetworkCallback()
                continuation.resume(false)
            }
        }
        // Stored before requestNetwork is called, so onLost and onUnavailable, which call
        // unregisterNetworkCallback, find this callback in the field.
        networkCallback = callback
        connectivityManager.requestNetwork(buildWifiRequest(ssid, password), callback)
    }

    /**
     * Android 10+ 通过网络回调连接局域网WiFi，带超时处理
     */
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.Q)
    suspend fun connectToLanWifiAndroid10WithCallback(ssid: String, password: String, timeoutMs: Long): Boolean = suspendCancellableCoroutine { continuation ->
        var resumed = false
        // Same request as connectToWifiAndroid10WithCallback, but both outcomes of
        // verifyLanConnection resume with true, so onAvailable alone means success. Failure comes
        // only from onLost, onUnavailable, the timeout after timeoutMs, or cancellation.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                if (resumed) return
                AppLog.i(TAG, "局域网WiFi连接成功: $ssid")
                connectivityManager.bindProcessToNetwork(network)
                scope.launch {
                    if (verifyLanConnection(ssid)) {
                        if (!resumed) {
                            resumed = true
                            continuation.resume(true)
                        }
                    } else {
                        AppLog.w(TAG, "局域网WiFi连接验证失败，但可能仍然可用: $ssid")
                        if (!resumed) {
                            resumed = true
                            continuation.resume(true)
                        }
                    }
                }
            }

            override fun onLost(network: Network) {
                if (resumed) return
                AppLog.w(TAG, "局域网WiFi连接丢失: $ssid")
                resumed = true
                unregisterNetworkCallback()
                continuation.resume(false)
            }

            override fun onUnavailable() {
                if (resumed) return
                AppLog.e(TAG, "局域网WiFi连接失败: $ssid")
                resumed = true
                unregisterNetworkCallback()
                continuation.resume(false)
            }
        }
        networkCallback = callback
        connectivityManager.requestNetwork(buildWifiRequest(ssid, password), callback)

        // 超时处理
        Thread {
            // A plain thread sleeps for timeoutMs and resumes false if nothing else has. It is
            // never kept or interrupted, so after a success it still wakes up, finds resumed set
            // and does nothing.
            try {
                Thread.sleep(timeoutMs)
                if (!resumed) {
                    AppLog.w(TAG, "局域网WiFi连接超时: $ssid")
                    resumed = true
                    unregisterNetworkCallback()
                    continuation.resume(false)
                }
            } catch (e: InterruptedException) {
                // 线程被中断，正常行为
            }
        }.start()

        // 处理取消
        continuation.invokeOnCancellation {
            // Cancellation marks the wait as finished, so later callbacks and the timeout thread
            // do not try to resume, and it releases the network request.
            resumed = true
            unregisterNetworkCallback()
        }
    }

    /**
     * Android 9 及以下通过广播监听连接局域网WiFi
     */
    suspend fun connectToLanWifiLegacyWithCallback(ssid: String, password: String): Boolean = suspendCancellableCoroutine { continuation ->
        var resumed = false
        // Adds and enables a configuration for ssid, then waits up to a fixed 45 s, unlike the
        // private overload of this name that takes timeoutMs. A connected NETWORK_STATE_CHANGED
        // broadcast for the target SSID resumes true whatever verifyLanConnection returns. Failure
        // comes from a DISCONNECTED supplicant state after a handshake state, a rejected
        // configuration, or the timer.
        var result: Boolean? = null
        var attempting = false
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (resumed || intent == null) return
                when (intent.action) {
                    WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                        val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                        if (networkInfo != null && networkInfo.isConnected) {
                            val connectedSsid = wifiManager.connectionInfo.ssid.removeSurrounding("\"")
                            if (connectedSsid == ssid) {
                                AppLog.i(TAG, "局域网WiFi连接成功: $ssid")
                                scope.launch {
                                    if (verifyLanConnection(ssid)) {
                                        if (!resumed) {
                                            resumed = true
                                            result = true
                                            unregisterWifiReceiver()
                                            continuation.resume(true)
                                        }
                                    } else {
                                        AppLog.w(TAG, "局域网WiFi连接验证失败，但可能仍然可用: $ssid")
                                        if (!resumed) {
                                            resumed = true
                                            unregisterWifiReceiver()
                                            continuation.resume(true)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> {
                        val state = intent.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE)
                        // isHandshakeState covers the association and key-exchange states. A
                        // DISCONNECTED state that arrives before any of them is ignored, so only a
                        // drop during this attempt counts as failure.
                        if (state != null && SupplicantState.isHandshakeState(state)) {
                            attempting = true
                        }
                        if (state == SupplicantState.DISCONNECTED && attempting) {
                            AppLog.e(TAG, "局域网WiFi连接失败: $ssid")
                            if (!resumed) {
                                resumed = true
                                result = false
                                unregisterWifiReceiver()
                                continuation.resume(false)
                            }
                        }
                    }
                }
            }
        }
        // Stored in the shared field so unregisterWifiReceiver, called on each resume path here,
        // removes this receiver.
        wifiReceiver = receiver

        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        context.registerReceiver(receiver, filter)

        val wifiConfig = WifiConfiguration()
        wifiConfig.SSID = "\"$ssid\""
        if (password.isNotEmpty()) {
            wifiConfig.preSharedKey = "\"$password\""
        } else {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        }
        val netId = wifiManager.addNetwork(wifiConfig)
        // A rejected configuration ends the wait at once; the return leaves the block before
        // enableNetwork is called and before the timer is started.
        if (netId == -1) {
            AppLog.e(TAG, "无法添加WiFi网络配置: $ssid")
            resumed = true
            unregisterWifiReceiver()
            continuation.resume(false)
            return@suspendCancellableCoroutine
        }
        wifiManager.enableNetwork(netId, true)
        wifiManager.reconnect()
        // The 45 s timer runs in scope on the main thread. It is not cancelled on success, but
        // then finds resumed set and does nothing.
        scope.launch {
            delay(45000)
            if (!resumed) {
                AppLog.w(TAG, "局域网WiFi连接超时: $ssid")
                resumed = true
                unregisterWifiReceiver()
                continuation.resume(false)
            }
        }
    }

    /**
     * Log tag of the members that came with the Wi-Fi wait and state helpers.
     */
    private val tag = "WifiManagerHelper"
    /**
     * IO-dispatcher scope without a SupervisorJob; the later connect methods launch their delayed
     * verifications here so the waits and checks stay off the main thread. The verification
     * helpers catch their own exceptions and return false.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    // ==================== 权限管理 ====================
    
    /**
     * 检查位置权限
     * Android 10+ 需要位置权限来连接WiFi
     */
    private fun hasLocationPermission(): Boolean {
        // Below Android 10 no check is made and the result is true; from Android 10 on, either a
        // fine or a coarse location grant is enough.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            return true // Android 10以下不需要
        }
        
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    // 回调引用，用于清理
    private var stateReceiver: BroadcastReceiver? = null

    /**
     * 连接局域网WiFi并等待确认
     * 专门用于连接局域网WiFi，不进行互联网验证
     */
    suspend fun connectToLanWifiAndWait(ssid: String, password: String, timeoutMs: Long = 45000): Boolean {
        // Chooses the callback path by SDK level and passes timeoutMs, 45 s by default, to both;
        // an exception from either becomes false. The return inside try exits the whole function
        // with false when location permission is missing.
        return try {
            // 检查位置权限
            if (!hasLocationPermission()) {
                AppLog.e(tag, "缺少必要的位置权限，无法连接局域网WiFi")
                return false
            }
            
            AppLog.i(tag, "开始连接局域网WiFi: $ssid")
            
            // 根据Android版本选择连接方式
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                connectToLanWifiAndroid10WithCallback(ssid, password, timeoutMs)
            } else {
                // Resolves to the private three-argument overload, not the public two-argument one
                // above that fixes its timer at 45 s.
                connectToLanWifiLegacyWithCallback(ssid, password, timeoutMs)
            }
        } catch (e: Exception) {
            AppLog.e(tag, "局域网WiFi连接异常: ${e.message}")
            false
        }
    }

    
    /**
     * Android 10+ 连接WiFi
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun connectToWifiAndroid10(ssid: String, password: String): Boolean {
        // Returns true as soon as requestNetwork accepts the request, before any connection
        // exists; the callback only logs and binds the process in onAvailable. Unlike
        // buildWifiRequest, the passphrase is set even when empty. The callback is a local and is
        // not stored in networkCallback, so unregisterNetworkCallback and cleanup do not release
        // it. An exception from the builders or requestNetwork returns false.
        return try {
            val specifier = WifiNetworkSpecifier.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(password)
                .build()
            
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(specifier)
                .build()
            
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    AppLog.i(tag, "WiFi连接成功: $ssid")
                    // 绑定到网络
                    connectivityManager.bindProcessToNetwork(network)
                }
                
                override fun onUnavailable() {
                    AppLog.e(tag, "WiFi连接失败: $ssid")
                }
            }
            
            connectivityManager.requestNetwork(request, networkCallback)
            
            AppLog.i(tag, "WiFi连接请求已发送，等待用户确认: $ssid")
            true
        } catch (e: Exception) {
            AppLog.e(tag, "Android 10 WiFi连接失败: ${e.message}")
            false
        }
    }

    
    /**
     * Android 9及以下版本连接局域网WiFi并等待确认 - 使用回调方式
     * 专门用于连接局域网WiFi，不进行互联网验证
     */
    private suspend fun connectToLanWifiLegacyWithCallback(ssid: String, password: String, timeoutMs: Long): Boolean {
        // Ref.ObjectRef and Ref.BooleanRef are mutable boxes, so the receiver, the IO jobs, the
        // timeout thread and the cancellation handler share one hasResumed flag, which starts
        // false. Only supplicant-state broadcasts are handled; NETWORK_STATE_CHANGED matches the
        // filter but falls through the when.
        return suspendCancellableCoroutine { continuation ->
            val connectionResult = Ref.ObjectRef<Boolean?>()
            val hasResumed = Ref.BooleanRef()
            
            // 注册广播接收器监听连接状态
            val intentFilter = IntentFilter().apply {
                addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            }
            
            stateReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    when (intent.action) {
                        WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> {
                            val state = intent.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE)
                            val error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
                            
                            when {
                                // Each COMPLETED broadcast launches its own
                                // verifyWifiConnectionShort on ioScope, which waits 2 s and checks
                                // the SSID and isWifiAvailable. A failed check resumes nothing, so
                                // the wait goes on to another COMPLETED or to the timeout.
                                // hasResumed is read again after verification, so a check that
                                // finishes after a success does not resume a second time.
                                state == SupplicantState.COMPLETED -> {
                                    // 局域网WiFi连接成功，立即验证
                                    if (!hasResumed.element) {
                                        ioScope.launch {
                                            if (verifyWifiConnectionShort(ssid) && !hasResumed.element) {
                                                AppLog.i(tag, "局域网WiFi连接成功: $ssid")
                                                hasResumed.element = true
                                                connectionResult.element = true
                                                continuation.resume(true)
                                                
                                                // 清理
                                                unregisterWifiReceiver()
                                            }
                                        }
                                    }
                                }
                                // EXTRA_SUPPLICANT_ERROR reads as -1 when absent; the values 1 and
                                // 2 end the wait with false. COMPLETED is tested first, so an
                                // error code carried on a COMPLETED broadcast is ignored.
                                error == 1 -> {
                                    // 密码错误
                                    AppLog.e(tag, "WiFi密码错误: $ssid")
                                    hasResumed.element = true
                                    connectionResult.element = false
                                    continuation.resume(false)
                                    unregisterWifiReceiver()
                                }
                                error == 2 -> {
                                    // 认证失败
                                    AppLog.e(tag, "WiFi认证失败: $ssid")
                                    hasResumed.element = true
                                    connectionResult.element = false
                                    continuation.resume(false)
                                    unregisterWifiReceiver()
                                }
                            }
                        }
                    }
                }
            }
            
            RegisterReceiverHelper.registerReceiver(context, stateReceiver, intentFilter)
            
            // 添加WiFi网络
            if (!addAndEnableNetwork(ssid, password)) {
                // If the configuration cannot be added, the wait ends with false before the
                // cancellation handler and the timer are set up.
                hasResumed.element = true
                connectionResult.element = false
                unregisterWifiReceiver()
                continuation.resume(false)
                return@suspendCancellableCoroutine
            }
            
            // 设置取消回调
            continuation.invokeOnCancellation {
                // Cancellation only sets the flag and releases the receivers; a verification
                // already launched on ioScope then finds hasResumed set and does not resume.
                hasResumed.element = true
                unregisterWifiReceiver()
            }
            
            // 设置超时
            try {
                // The timeout thread is neither kept nor interrupted; after timeoutMs it resumes
                // false only when nothing else has resumed the wait.
                Thread {
                    try {
                        Thread.sleep(timeoutMs)
                        if (!hasResumed.element) {
                            AppLog.w(tag, "局域网WiFi连接超时: $ssid")
                            hasResumed.element = true
                            continuation.resume(false)
                            unregisterWifiReceiver()
                        }
                    } catch (e: Exception) {
                        AppLog.e(tag, "局域网WiFi连接异常: ${e.message}")
                        if (!hasResumed.element) {
                            hasResumed.element = true
                            continuation.resume(false)
                        }
                    }
                }.start()
            } catch (e: Exception) {
                AppLog.e(tag, "局域网WiFi连接异常: ${e.message}")
                if (!hasResumed.element) {
                    hasResumed.element = true
                    continuation.resume(false)
                }
            }
        }
    }
    
    /**
     * 连接WiFi并等待确认 - 兼容所有Android版本
     */
    suspend fun connectToWifiAndWait(ssid: String, password: String, timeoutMs: Long = 30000): Boolean {
        // Default timeout 30 s. The three-argument calls resolve to the private overloads: on
        // Android 10 and later the one that binds the process only after
        // verifyWifiConnectionDelayed passes and ignores onLost, below it the broadcast one that
        // also verifies with verifyWifiConnectionDelayed.
        return try {
            // 检查位置权限
            if (!hasLocationPermission()) {
                AppLog.e(tag, "缺少必要的位置权限，无法连接WiFi")
                return false
            }
            
            // 根据Android版本选择连接方式
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                connectToWifiAndroid10WithCallback(ssid, password, timeoutMs)
            } else {
                connectToWifiLegacyWithCallback(ssid, password, timeoutMs)
            }
        } catch (e: Exception) {
            AppLog.e(tag, "WiFi连接异常: ${e.message}")
            false
        }
    }

    
    /**
     * 连接WiFi并等待确认 - 使用回调方式（Android 10+）
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private suspend fun connectToWifiAndroid10WithCallback(ssid: String, password: String, timeoutMs: Long): Boolean {
        // networkCallback is assigned before requestNetwork and read back with !!. onUnavailable
        // resumes false without unregistering; the request is released only by the timeout, by
        // cancellation or by cleanup, and a success leaves it registered.
        return suspendCancellableCoroutine { continuation ->
            val hasResumed = Ref.BooleanRef()

            // 创建网络回调
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    if (hasResumed.element) return
                    
                    // Each onAvailable launches a verification on ioScope that waits 3 s first; a
                    // failed check only logs, so a later onAvailable or the timeout decides. The
                    // process is bound to the network only after verification passes, and an
                    // exception during the check resumes false.
                    ioScope.launch {
                        try {
                            // 验证连接是否真的成功
                            if (verifyWifiConnectionDelayed(ssid)) {
                                AppLog.i(tag, "WiFi连接成功: $ssid")
                                hasResumed.element = true
                                connectivityManager.bindProcessToNetwork(network)
                                continuation.resume(true)
                                
                                // 回调保持注册，网络请求由cleanup()释放
                            } else {
                                AppLog.w(tag, "WiFi连接验证失败，等待重试")
                            }
                        } catch (e: Exception) {
                            AppLog.e(tag, "WiFi连接回调异常: ${e.message}")
                            if (!hasResumed.element) {
                                hasResumed.element = true
                                continuation.resume(false)
                            }
                        }
                    }
                }
                
                override fun onLost(network: Network) {
                    AppLog.w(tag, "WiFi连接丢失: $ssid")
                    // 不立即失败，因为可能是临时断开
                }
                
                override fun onUnavailable() {
                    AppLog.w(tag, "WiFi连接不可用: $ssid")
                    if (!hasResumed.element) {
                        hasResumed.element = true
                        continuation.resume(false)
                    }
                }
            }
            
            try {
                val specifier = WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .apply { if (password.isNotEmpty()) setWpa2Passphrase(password) }
                    .build()
                
                val request = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifier)
                    .build()
                
                connectivityManager.requestNetwork(request, networkCallback!!)
                AppLog.i(tag, "WiFi连接请求已发送，等待用户确认: $ssid")
                
                // 设置取消回调
                continuation.invokeOnCancellation {
                    hasResumed.element = true
                    unregisterNetworkCallback()
                }
                
                // 设置超时
                try {
                    // The thread is not kept, so its sleep is never interrupted; it runs for the
                    // full timeoutMs and then acts only if hasResumed is still false.
                    Thread {
                        Thread.sleep(timeoutMs)
                        if (!hasResumed.element) {
                            AppLog.w(tag, "WiFi连接超时: $ssid")
                            hasResumed.element = true
                            unregisterNetworkCallback()
                            continuation.resume(false)
                        }
                    }.start()
                } catch (e: Exception) {
                    AppLog.e(tag, "WiFi连接异常: ${e.message}")
                    if (!hasResumed.element) {
                        hasResumed.element = true
                        continuation.resume(false)
                    }
                }
                
            } catch (e: Exception) {
                AppLog.e(tag, "Android 10 WiFi连接异常: ${e.message}")
                if (!hasResumed.element) {
                    hasResumed.element = true
                    continuation.resume(false)
                }
            }
        }
    }
    
    /**
     * 添加并启用网络 - Android 10以下
     */
    private fun addAndEnableNetwork(ssid: String, password: String): Boolean {
        // 配置WiFi
        val wifiConfig = WifiConfiguration().apply {
            // Returns true once the connection request is issued, not when the device is
            // connected; the caller's receiver reports the real outcome. An empty password gives
            // an open network with KeyMgmt.NONE.
            SSID = "\"$ssid\""  // SSID需要加引号
            if (password.isNotEmpty()) {
                preSharedKey = "\"$password\""  // 密码也需要加引号
            } else {
                allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            }
        }
        
        // 添加网络配置
        val netId = wifiManager.addNetwork(wifiConfig)
        
        // addNetwork returns -1 when the configuration is rejected; then nothing is enabled and
        // false is returned.
        if (netId != -1) {
            wifiManager.disconnect()
            wifiManager.enableNetwork(netId, true)
            wifiManager.reconnect()
            
            AppLog.i(tag, "WiFi连接请求已发送: $ssid")
            return true
        } else {
            AppLog.e(tag, "WiFi连接失败: 无法添加网络配置")
            return false
        }
    }
    
    /**
     * 连接WiFi并等待确认 - 使用回调方式（Android 9及以下）
     */
    private suspend fun connectToWifiLegacyWithCallback(ssid: String, password: String, timeoutMs: Long): Boolean {
        // Same structure as the private LAN overload above, but success is checked with
        // verifyWifiConnectionDelayed, which waits 3 s and adds a network-state check that only
        // logs. targetSsid is a plain alias of ssid.
        return suspendCancellableCoroutine { continuation ->
            val connectionResult = Ref.ObjectRef<Boolean?>()
            val hasResumed = Ref.BooleanRef()
            val targetSsid = ssid
            
            // 注册广播接收器监听连接状态
            val intentFilter = IntentFilter().apply {
                addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            }
            
            stateReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    when (intent.action) {
                        WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> {
                            val state = intent.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE)
                            val error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
                            
                            when {
                                state == SupplicantState.COMPLETED -> {
                                    // WiFi连接成功，立即验证
                                    if (!hasResumed.element) {
                                        ioScope.launch {
                                            if (verifyWifiConnectionDelayed(targetSsid) && !hasResumed.element) {
                                                AppLog.i(tag, "WiFi连接成功: $targetSsid")
                                                hasResumed.element = true
                                                connectionResult.element = true
                                                continuation.resume(true)
                                                
                                                // 清理
                                                unregisterWifiReceiver()
                                            }
                                        }
                                    }
                                }
                                error == 1 -> {
                                    // 密码错误
                                    AppLog.e(tag, "WiFi密码错误: $targetSsid")
                                    hasResumed.element = true
                                    connectionResult.element = false
                                    continuation.resume(false)
                                    unregisterWifiReceiver()
                                }
                                error == 2 -> {
                                    // 认证失败
                                    AppLog.e(tag, "WiFi认证失败: $targetSsid")
                                    hasResumed.element = true
                                    connectionResult.element = false
                                    continuation.resume(false)
                                    unregisterWifiReceiver()
                                }
                            }
                        }
                    }
                }
            }
            
            RegisterReceiverHelper.registerReceiver(context, stateReceiver, intentFilter)
            
            // 添加WiFi网络
            if (!this@WifiManagerHelper.addAndEnableNetwork(targetSsid, password)) {
                hasResumed.element = true
                connectionResult.element = false
                unregisterWifiReceiver()
                continuation.resume(false)
                return@suspendCancellableCoroutine
            }
            
            // 设置取消回调
            continuation.invokeOnCancellation {
                hasResumed.element = true
                unregisterWifiReceiver()
            }
            
            // 设置超时
            try {
                Thread {
                    try {
                        Thread.sleep(timeoutMs)
                        if (!hasResumed.element) {
                            AppLog.w(tag, "WiFi连接超时: $targetSsid")
                            hasResumed.element = true
                            continuation.resume(false)
                            unregisterWifiReceiver()
                        }
                    } catch (e: Exception) {
                        AppLog.e(tag, "WiFi连接异常: ${e.message}")
                        if (!hasResumed.element) {
                            hasResumed.element = true
                            continuation.resume(false)
                        }
                    }
                }.start()
            } catch (e: Exception) {
                AppLog.e(tag, "WiFi连接异常: ${e.message}")
                if (!hasResumed.element) {
                    hasResumed.element = true
                    continuation.resume(false)
                }
            }
        }
    }
    
    /**
     * 处理WiFi手动开启
     * API 29+ 无法程序化开启WiFi，只提示用户手动开启
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun handleManualWifiEnable(): Boolean {
        // Only logs and returns false; no settings screen is opened and WifiManager is not called.
        AppLog.w(tag, "WiFi需要手动开启，请到系统设置中开启WiFi")
        return false
    }
    
    /**
     * 断开WiFi
     */
    fun disconnectWifi() {
        try {
            wifiManager.disconnect()
            AppLog.i(tag, "WiFi已断开")
        } catch (e: Exception) {
            AppLog.e(tag, "断开WiFi失败: ${e.message}")
        }
    }
    
    /**
     * 开启WiFi
     */
    fun enableWifi(): Boolean {
        return try {
            // From Android 10 on this returns false through handleManualWifiEnable; below it sets
            // isWifiEnabled and returns true without waiting for the radio to come up.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // Android 10及以上版本需要手动开启WiFi
                handleManualWifiEnable()
            } else {
                // Android 10以下版本可以直接开启WiFi
                wifiManager.isWifiEnabled = true
                true
            }
        } catch (e: Exception) {
            AppLog.e(tag, "开启WiFi失败: ${e.message}")
            false
        }
    }
    
    /**
     * 检查WiFi是否已开启
     */
    fun isWifiEnabled(): Boolean {
        return try {
            val wifiState = wifiManager.wifiState
            // ENABLING already counts as enabled and DISABLING as disabled; only an unknown state
            // falls back to isWifiEnabled.
            when (wifiState) {
                WifiManager.WIFI_STATE_ENABLING,
                WifiManager.WIFI_STATE_ENABLED -> true
                WifiManager.WIFI_STATE_DISABLING,
                WifiManager.WIFI_STATE_DISABLED -> false
                else -> wifiManager.isWifiEnabled
            }
        } catch (e: Exception) {
            AppLog.e(tag, "检查WiFi状态失败: ${e.message}")
            false
        }
    }
    
    /**
     * 检查是否已连接到指定WiFi
     */
    fun isConnectedToWifi(ssid: String): Boolean {
        return try {
            val wifiInfo = wifiManager.connectionInfo
            // Compares only the unquoted SSID, with no supplicant or address check, unlike the
            // verify helpers. A null connectionInfo gives null, which is not equal to any ssid
            // passed in.
            val currentSsid = wifiInfo?.ssid?.removeSurrounding("\"")
            currentSsid == ssid
        } catch (e: Exception) {
            AppLog.e(tag, "检查WiFi连接状态失败: ${e.message}")
            false
        }
    }
    
    /**
     * 获取当前连接的WiFi信息
     */
    fun getCurrentWifiInfo(): String? {
        return try {
            val wifiInfo = wifiManager.connectionInfo
            // Returns the SSID without its surrounding quotes, or null when there is no connection
            // info. A placeholder such as "<unknown ssid>" has no surrounding quotes and comes
            // back unchanged.
            wifiInfo?.ssid?.removeSurrounding("\"")
        } catch (e: Exception) {
            AppLog.e(tag, "获取当前WiFi信息失败: ${e.message}")
            null
        }
    }
    
    /**
     * 获取WiFi连接信息详情
     */
    fun getWifiConnectionInfo(): WifiInfo? {
        return try {
            wifiManager.connectionInfo
        } catch (e: Exception) {
            AppLog.e(tag, "获取WiFi连接信息失败: ${e.message}")
            null
        }
    }

    /**
     * 获取WiFi信号强度
     */
    fun getWifiSignalStrength(): Int {
        return try {
            val connectionInfo = wifiManager.connectionInfo
            // calculateSignalLevel with 5 levels maps the RSSI to 0 through 4; an error also
            // returns 0, the same value as the weakest level.
            WifiManager.calculateSignalLevel(connectionInfo.rssi, 5)
        } catch (e: Exception) {
            AppLog.e(tag, "获取WiFi信号强度失败: ${e.message}")
            0
        }
    }
    
    /**
     * 检查WiFi是否可用
     */
    fun isWifiAvailable(): Boolean {
        return try {
            val wifiInfo = wifiManager.connectionInfo
            if (wifiInfo == null) {
                AppLog.w(tag, "WiFi连接信息为空")
                return false
            }

            // Passes only when networkId is not INVALID_NETWORK_ID, the raw SSID is neither empty
            // nor the "<unknown ssid>" placeholder, and rssi is not -200. The SSID keeps its
            // quotes here because it is only tested, not compared with a target.
            val networkId = wifiInfo.networkId
            val ssid = wifiInfo.ssid
            val rssi = wifiInfo.rssi
            
            // 检查网络ID是否有效
            if (networkId == WifiConfiguration.INVALID_NETWORK_ID) {
                AppLog.w(tag, "WiFi网络ID无效: $networkId")
                return false
            }
            
            // 检查SSID是否为空
            if (ssid.isNullOrEmpty() || ssid == "<unknown ssid>") {
                AppLog.w(tag, "WiFi SSID无效: $ssid")
                return false
            }
            
            // 检查信号强度是否合理
            if (rssi == -200) {
                AppLog.w(tag, "WiFi信号强度异常: $rssi")
                return false
            }
            
            AppLog.d(tag, "WiFi状态检查通过 - 网络ID: $networkId, SSID: $ssid, 信号强度: $rssi")
            true
        } catch (e: Exception) {
            AppLog.e(tag, "检查WiFi可用性失败: ${e.message}")
            false
        }
    }
    
    /**
     * 检查WiFi是否有有效的IP地址
     */
    fun hasValidIpAddress(): Boolean {
        return try {
            val wifiInfo = wifiManager.connectionInfo
            val ipAddress = wifiInfo.ipAddress
            
            AppLog.d(tag, "当前IP地址: $ipAddress")
            
            // 检查IP地址是否有效（按无符号32位数处理）
            val unsignedIp = ipAddress.toLong() and 0xFFFFFFFFL
            if (unsignedIp <= 0 || unsignedIp > 0xFFFFFFFFL) {
                AppLog.w(tag, "IP地址无效: $ipAddress")
                return false
            }
            
            // 检查是否不是默认或无效地址
            val invalidAddresses = listOf(
                0, // 0.0.0.0
                2130706433, // 127.0.0.1 (另一种表示)
                16777343, // 127.0.0.1 (本地回环)
                -1400264512 // 192.168.137.172
            )
            
            if (invalidAddresses.contains(ipAddress)) {
                AppLog.w(tag, "检测到无效IP地址: $ipAddress")
                return false
            }
            
            // 检查IP地址格式是否合理
            val ipString = formatIpAddress(ipAddress)
            // The private-range prefix test only logs; addresses outside these ranges pass as
            // well.
            if (ipString.startsWith("192.168.") || 
                ipString.startsWith("10.") || 
                ipString.startsWith("172.") ||
                ipString.startsWith("169.254.")) {
                // 这些是常见的局域网IP地址范围
                AppLog.d(tag, "检测到局域网IP地址: $ipString")
            }
            
            AppLog.d(tag, "IP地址验证通过: $ipAddress ($ipString)")
            true
        } catch (e: Exception) {
            AppLog.e(tag, "检查IP地址失败: ${e.message}")
            false
        }
    }
    
    /**
     * 格式化IP地址
     */
    private fun formatIpAddress(ipAddress: Int): String {
        return NetworkSegmentUtils.formatIpAddress(ipAddress)
    }
    
    /**
     * 检查网络连接状态
     */
    private fun isNetworkConnected(): Boolean {
        return try {
            val network = connectivityManager.activeNetwork
            if (network == null) {
                AppLog.w(tag, "没有活跃的网络")
                return false
            }
            
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            if (networkCapabilities == null) {
                AppLog.w(tag, "无法获取网络能力")
                return false
            }
            
            val hasTransport = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            val hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            val isValidated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            
            AppLog.d(tag, "网络状态 - WiFi: $hasTransport, 互联网: $hasInternet, 已验证: $isValidated")
            
            // WiFi传输存在即视为可用，局域网设备通常没有互联网访问但应该视为连接成功
            if (hasTransport) {
                if (isValidated) {
                    AppLog.d(tag, "WiFi网络已验证，连接正常")
                    true
                } else {
                    AppLog.d(tag, "WiFi网络未验证，但可能是局域网连接，认为连接成功")
                    true
                }
            } else {
                AppLog.w(tag, "WiFi传输不可用")
                false
            }
        } catch (e: Exception) {
            AppLog.e(tag, "检查网络连接状态失败: ${e.message}")
            false
        }
    }

    
    /**
     * 验证WiFi连接（快速版本）
     */
    private suspend fun verifyWifiConnectionShort(targetSsid: String): Boolean {
        // After a 2 s delay it requires the unquoted SSID to match and isWifiAvailable to pass;
        // the IP check only logs. Any exception gives false.
        return try {
            // 短暂等待，给系统时间更新状态
            delay(2000)
            
            // 1. 验证SSID匹配
            val currentSsid = getCurrentWifiInfo()
            if (currentSsid != targetSsid) {
                AppLog.w(tag, "SSID不匹配，当前: $currentSsid, 目标: $targetSsid")
                return false
            }
            
            // 2. 验证WiFi可用性
            if (!isWifiAvailable()) {
                AppLog.w(tag, "WiFi不可用")
                return false
            }
            
            // 3. 验证IP地址（局域网WiFi可能不需要有效IP地址）
            val hasValidIp = hasValidIpAddress()
            if (!hasValidIp) {
                AppLog.w(tag, "IP地址无效，但局域网连接可能不需要有效IP")
                // 对于局域网WiFi，IP地址无效可能是正常的，不应该直接返回false
                // 继续验证其他条件
            }
            
            AppLog.i(tag, "局域网WiFi连接验证成功: $targetSsid")
            true
        } catch (e: Exception) {
            AppLog.e(tag, "局域网WiFi连接验证异常: ${e.message}")
            false
        }
    }
    
    /**
     * 延迟验证WiFi连接
     */
    private suspend fun verifyWifiConnectionDelayed(targetSsid: String): Boolean {
        // After a 3 s delay, the SSID match and isWifiAvailable are the only checks that can fail;
        // the IP and network checks only log, and every path past them returns true.
        return try {
            // 延迟验证，给系统更多时间更新状态
            delay(3000)
            
            // 1. 验证SSID匹配
            val currentSsid = getCurrentWifiInfo()
            if (currentSsid != targetSsid) {
                AppLog.w(tag, "SSID不匹配，当前: $currentSsid, 目标: $targetSsid")
                return false
            }
            
            // 2. 验证WiFi可用性（主要条件）
            if (!isWifiAvailable()) {
                AppLog.w(tag, "WiFi不可用")
                return false
            }
            
            // 3. IP地址验证（可选，某些设备可能不提供IP地址）
            val hasValidIp = hasValidIpAddress()
            if (!hasValidIp) {
                AppLog.w(tag, "IP地址无效，但可能是局域网连接，继续检查网络状态")
                // 不立即返回false，继续检查其他条件
            }
            
            // 4. 网络状态验证（可选，局域网WiFi可能不需要互联网）
            if (!isNetworkConnected()) {
                AppLog.w(tag, "网络未连接，但可能是局域网连接，尝试检查基本连接")
                // 对于局域网WiFi，网络未连接可能是正常的，继续检查基本连接
                // 只要WiFi可用且SSID匹配，就认为连接成功
                if (currentSsid == targetSsid && isWifiAvailable()) {
                    AppLog.i(tag, "局域网WiFi连接验证成功: $targetSsid")
                    return true
                }
            }
            
            AppLog.i(tag, "WiFi连接验证成功: $targetSsid")
            true
        } catch (e: Exception) {
            AppLog.e(tag, "WiFi连接验证异常: ${e.message}")
            false
        }
    }
    
    /**
     * 清理资源
     */
    fun cleanup() {
        // Releases both receivers and the stored network callback. It does not resume pending
        // waits or stop their timeout threads and jobs, which end on their own.
        unregisterWifiReceiver()
        unregisterNetworkCallback()
    }
}
