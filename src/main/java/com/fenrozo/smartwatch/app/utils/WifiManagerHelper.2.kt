package com.fenrozo.smartwatch.app.utils

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.wifi.NetworkSegmentUtils

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import unnamed.WifiSpecifierFactory
import unnamed.WifiSpecifierSetup

/**
 * @filename WifiManagerHelper
 * @introduction Wi-Fi连接与监听辅助类
 */
class WifiManagerHelper(private val context: Context) {
    
    /**
     * Log tag shared by every message from this helper.
     */
    private val tag = "WifiManagerHelper"
    private val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val wifiGuideHelper = WifiGuideHelper(context)
    /**
     * Runs the delayed SSID checks launched from network callbacks and broadcasts. cleanup() does
     * not cancel this scope, so a verification already in flight still finishes.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    
    // ==================== 权限管理 ====================
    
    /**
     * 检查位置权限
     * Android 10+ 需要位置权限来连接WiFi
     */
    private fun hasLocationPermission(): Boolean {
        // Below Android 10 this returns true without checking any permission.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            return true // Android 10以下不需要
        }
        
        // Either fine or coarse location is enough for this check to pass.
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
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Holds only the receiver from the latest legacy wait. A second concurrent wait replaces it,
     * and unregisterWifiReceiver() then acts on the newer one only.
     */
    private var stateReceiver: BroadcastReceiver? = null

    /**
     * 连接局域网WiFi并等待确认
     * 专门用于连接局域网WiFi，不进行互联网验证
     */
    suspend fun connectToLanWifiAndWait(ssid: String, password: String, timeoutMs: Long = 45000): Boolean {
        // A CancellationException from the suspended wait is also an Exception, so cancelling the
        // caller makes this return false.
        return try {
            // 检查位置权限
            if (!hasLocationPermission()) {
                AppLog.e(tag, "缺少必要的位置权限，无法连接局域网WiFi")
                return false
            }
            
            AppLog.i(tag, "开始连接局域网WiFi: $ssid")
            
            // 根据Android版本选择连接方式
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // The LAN variant accepts a connection once the SSID matches and the link looks
                // associated. The default wait is 45 s, against 30 s in connectToWifiAndWait.
                connectToLanWifiAndroid10WithCallback(ssid, password, timeoutMs)
            } else {
                connectToLanWifiLegacyWithCallback(ssid, password, timeoutMs)
            }
        } catch (e: Exception) {
            AppLog.e(tag, "局域网WiFi连接异常: ${e.message}")
            false
        }
    }
    
    /**
     * 连接到Wi-Fi
     */
    fun connectToWifi(ssid: String, password: String): Boolean {
        return try {
            // 检查位置权限
            if (!hasLocationPermission()) {
                AppLog.e(tag, "缺少必要的位置权限，无法连接WiFi")
                return false
            }
            
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // Android 10+ 使用 WifiNetworkSpecifier
                connectToWifiAndroid10(ssid, password)
            } else {
                // Android 10 以下使用传统方式
                addAndEnableNetwork(ssid, password)
            }
        } catch (e: Exception) {
            AppLog.e(tag, "WiFi连接异常: ${e.message}")
            false
        }
    }
    
    /**
     * Android 10+ 连接WiFi
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun connectToWifiAndroid10(ssid: String, password: String): Boolean {
        // Returns true as soon as the request is filed, not when the network comes up. The outcome
        // is only logged by the callback below.
        return try {
            WifiSpecifierSetup.prepare()
            
            val specifier = WifiSpecifierFactory.builder()
                .setSsid(ssid)
                .setWpa2Passphrase(password)
                .build()
            
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(specifier)
                .build()
            
            // This callback is local and never stored in the networkCallback field, so cleanup()
            // does not unregister it. The request stays active after this method returns.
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
     * 连接局域网WiFi并等待确认 - 使用回调方式（Android 10+）
     * 专门用于连接局域网WiFi，不进行互联网验证
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private suspend fun connectToLanWifiAndroid10WithCallback(ssid: String, password: String, timeoutMs: Long): Boolean {
        // Every exit below sets hasResumed before resuming. Resuming a CancellableContinuation
        // twice throws, and several threads (network callback, IO coroutine, timeout thread) can
        // each reach a resume.
        return suspendCancellableCoroutine { continuation ->
            val hasResumed = Ref.BooleanRef()
            
            // 创建网络回调
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    if (hasResumed.element) return
                    
                    // Verification sleeps 2 s, so it runs on the IO scope instead of blocking the
                    // ConnectivityManager callback thread.
                    scope.launch {
                        try {
                            // 局域网WiFi连接成功，进行基本验证
                            if (verifyWifiConnectionShort(ssid)) {
                                AppLog.i(tag, "局域网WiFi连接成功: $ssid")
                                hasResumed.element = true
                                connectivityManager.bindProcessToNetwork(network)
                                // The process is bound to the network before the caller resumes,
                                // so traffic the caller sends right away already uses this
                                // network.
                                continuation.resume(true)
                                
                                // 清理回调
                                unregisterNetworkCallback()
                            } else {
                                // The wait stays pending. Only another onAvailable, onUnavailable,
                                // the timeout or cancellation can end it.
                                AppLog.w(tag, "局域网WiFi连接验证失败，等待重试")
                            }
                        } catch (e: Exception) {
                            AppLog.e(tag, "局域网WiFi连接回调异常: ${e.message}")
                            if (!hasResumed.element) {
                                hasResumed.element = true
                                continuation.resume(false)
                            }
                        }
                    }
                }
                
                override fun onLost(network: Network) {
                    // Losing the network does not end the wait. The timeout still decides if no
                    // success follows.
                    AppLog.w(tag, "WiFi连接丢失: $ssid")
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
                // Called before each specifier build in this class.
                WifiSpecifierSetup.prepare()
                
                val specifier = WifiSpecifierFactory.builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password)
                    .build()
                
                val request = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifier)
                    .build()
                
                // The request has no capability beyond the Wi-Fi transport, so a network without
                // internet access can satisfy it.
                connectivityManager.requestNetwork(request, networkCallback!!)
                AppLog.i(tag, "局域网WiFi连接请求已发送，等待用户确认: $ssid")
                
                // 设置取消回调
                continuation.invokeOnCancellation {
                    // Marks the wait finished so the timeout thread and late callbacks skip their
                    // resume.
                    hasResumed.element = true
                    unregisterNetworkCallback()
                }
                
                // 设置超时
                try {
                    // A plain thread sleeps out the full timeoutMs even after success. When it
                    // wakes it only acts if nobody has resumed yet.
                    Thread {
                        Thread.sleep(timeoutMs)
                        if (!hasResumed.element) {
                            AppLog.w(tag, "局域网WiFi连接超时: $ssid")
                            hasResumed.element = true
                            unregisterNetworkCallback()
                            continuation.resume(false)
                        }
                    }.start()
                } catch (e: Exception) {
                    AppLog.e(tag, "局域网WiFi连接异常: ${e.message}")
                    if (!hasResumed.element) {
                        hasResumed.element = true
                        continuation.resume(false)
                    }
                }
                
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
     * Android 9及以下版本连接局域网WiFi并等待确认 - 使用回调方式
     * 专门用于连接局域网WiFi，不进行互联网验证
     */
    private suspend fun connectToLanWifiLegacyWithCallback(ssid: String, password: String, timeoutMs: Long): Boolean {
        // Legacy path: results come from supplicant broadcasts, not NetworkCallback. hasResumed
        // guards the single resume, as in the Android 10 path.
        return suspendCancellableCoroutine { continuation ->
            val connectionResult = Ref.ObjectRef<Boolean?>()
            val hasResumed = Ref.BooleanRef()
            
            // 注册广播接收器监听连接状态
            val intentFilter = IntentFilter().apply {
                // This action is registered, but the receiver below only handles supplicant state
                // changes.
                addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            }
            
            // Stored in the field so unregisterWifiReceiver() can remove it. A concurrent wait
            // overwrites it.
            stateReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    when (intent.action) {
                        WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> {
                            val state = intent.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE)
                            // -1 is the default when the intent carries no error extra, so neither
                            // error branch matches.
                            val error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
                            
                            when {
                                // Checked first, so an intent reporting COMPLETED never reaches
                                // the error branches.
                                state == SupplicantState.COMPLETED -> {
                                    // 局域网WiFi连接成功，立即验证
                                    if (!hasResumed.element) {
                                        // Each COMPLETED broadcast starts its own verification
                                        // while the wait is pending. A failed check resumes
                                        // nothing and waits for a later broadcast or the timeout.
                                        scope.launch {
                                            if (verifyWifiConnectionShort(ssid)) {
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
            
            // The receiver is registered before the network is added, so a COMPLETED broadcast
            // sent during the connect is not missed.
            RegisterReceiverHelper.registerReceiver(context, stateReceiver, intentFilter)
            
            // 添加WiFi网络
            if (!addAndEnableNetwork(ssid, password)) {
                // Failing to add the network ends the wait at once. Cancellation and timeout
                // handlers are not installed on this path.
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
                // The timeout runs on a raw thread, so a thrown exception is caught here and
                // turned into a false result.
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
        return try {
            // 检查位置权限
            if (!hasLocationPermission()) {
                AppLog.e(tag, "缺少必要的位置权限，无法连接WiFi")
                return false
            }
            
            // 根据Android版本选择连接方式
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // Uses verifyWifiConnectionDelayed (3 s) rather than the 2 s LAN check.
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
        // Same structure and single-resume rule as the LAN variant. Only the verifier differs.
        return suspendCancellableCoroutine { continuation ->
            val hasResumed = Ref.BooleanRef()

            // 创建网络回调
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    if (hasResumed.element) return
                    
                    // Verification waits 3 s before checking, so it must not run on the callback
                    // thread.
                    scope.launch {
                        try {
                            // 验证连接是否真的成功
                            if (verifyWifiConnectionDelayed(ssid)) {
                                AppLog.i(tag, "WiFi连接成功: $ssid")
                                hasResumed.element = true
                                connectivityManager.bindProcessToNetwork(network)
                                continuation.resume(true)
                                
                                // 清理回调
                                unregisterNetworkCallback()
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
                WifiSpecifierSetup.prepare()
                
                val specifier = WifiSpecifierFactory.builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password)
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
                    // This thread is not stopped on success. It only resumes if hasResumed is
                    // still false after timeoutMs.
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
            // WifiConfiguration takes a quoted string as a plain-text SSID, e.g. Home becomes
            // "\"Home\"".
            SSID = "\"$ssid\""  // SSID需要加引号
            // A quoted preSharedKey is read as a passphrase, not a hex key.
            preSharedKey = "\"$password\""  // 密码也需要加引号
        }
        
        // 添加网络配置
        val netId = wifiManager.addNetwork(wifiConfig)
        
        // addNetwork returns -1 when the configuration is rejected.
        if (netId != -1) {
            // Disconnect, enable with disableOthers = true, then reconnect, so the device leaves
            // its current network and joins only this one.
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
        // Same single-resume rule as the other waits. targetSsid is the SSID every broadcast check
        // is compared against.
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
                                        scope.launch {
                                            // A failed check leaves the wait pending for another
                                            // COMPLETED broadcast or the timeout.
                                            if (verifyWifiConnectionDelayed(targetSsid)) {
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
            
            // Registered before the network is added, so early supplicant broadcasts are received.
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
                // Sleeps the full timeoutMs regardless of outcome. It only resumes if no other
                // path has.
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
        // Always false. Callers treat Wi-Fi as still off.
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
            // From Android 10 the isWifiEnabled setter has no effect for ordinary apps, so no
            // attempt is made.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // Android 10及以上版本需要手动开启WiFi
                handleManualWifiEnable()
            } else {
                // Android 10以下版本可以直接开启WiFi
                wifiManager.isWifiEnabled = true
                // Returns true without reading back the Wi-Fi state.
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
            when (wifiState) {
                // ENABLING counts as on and DISABLING as off. Any other state, such as unknown,
                // falls back to isWifiEnabled.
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
            // The platform reports SSIDs in quotes, e.g. "\"Home\"" becomes Home.
            // removeSurrounding strips only a matching pair. The comparison is case-sensitive.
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
            // Can return "<unknown ssid>" when not associated or without location permission, so
            // equality checks against a real SSID fail.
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
            // Buckets RSSI into levels 0..4. An exception also yields 0, the same as the weakest
            // level.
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
            // WifiInfo packs the IPv4 address into a signed Int, so high addresses appear
            // negative.
            val ipAddress = wifiInfo.ipAddress
            
            AppLog.d(tag, "当前IP地址: $ipAddress")
            
            // 检查IP地址是否有效（按无符号32位数处理）
            val unsignedIp = ipAddress.toLong() and 0xFFFFFFFFL
            // After masking, the value lies in 0..0xFFFFFFFF, so only an address of 0 fails here.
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
            
            // Entries are compared as raw Int values in WifiInfo's encoding, not as dotted
            // strings.
            if (invalidAddresses.contains(ipAddress)) {
                AppLog.w(tag, "检测到无效IP地址: $ipAddress")
                return false
            }
            
            // 检查IP地址格式是否合理
            val ipString = formatIpAddress(ipAddress)
            // This branch only logs. The result is true whether or not the address falls in these
            // prefixes. "172." matches every 172.x address.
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
        // Looks only at the active default network, so this is false when Wi-Fi is associated but
        // another transport is the default.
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
                // Both branches return true. Any active Wi-Fi transport counts as connected, with
                // or without internet validation.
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
     * 注销WiFi广播接收器
     */
    private fun unregisterWifiReceiver() {
        try {
            stateReceiver?.let {
                // unregisterReceiver throws if the receiver is not registered. The field is
                // cleared afterwards, so repeat calls do nothing.
                context.unregisterReceiver(it)
                stateReceiver = null
            }
        } catch (e: Exception) {
            AppLog.e(tag, "注销WiFi广播接收器失败: ${e.message}")
        }
    }
    
    /**
     * 注销网络回调
     */
    private fun unregisterNetworkCallback() {
        try {
            networkCallback?.let {
                connectivityManager.unregisterNetworkCallback(it)
                // Cleared after unregistering, so a second call, e.g. timeout after success, does
                // nothing.
                networkCallback = null
            }
        } catch (e: Exception) {
            AppLog.e(tag, "注销网络回调失败: ${e.message}")
        }
    }
    
    /**
     * 验证WiFi连接（快速版本）
     */
    private suspend fun verifyWifiConnectionShort(targetSsid: String): Boolean {
        // Passes when the SSID matches and isWifiAvailable() holds. The IP result is only logged.
        return try {
            // 短暂等待，给系统时间更新状态
            delay(2000)
            
            // 1. 验证SSID匹配
            val currentSsid = getCurrentWifiInfo()
            // A null SSID (no connection info) also counts as a mismatch.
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
        // Once the SSID and availability checks pass, this returns true whatever the IP and
        // network checks report. Only an exception or the first two checks give false.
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
        // Removes only the receiver and callback held in the fields. Callbacks from
        // connectToWifi() and the scope's coroutines are not affected.
        unregisterWifiReceiver()
        unregisterNetworkCallback()
    }
}
