/*
 * Connects the device to a Wi-Fi hotspot named by the caller and routes this process's traffic
 * through it. connectAndBindNetwork first releases any earlier binding and checks permissions.
 * Below Android 10 it uses WifiConfiguration calls; from Android 10 it tries a silent reuse of the
 * current Wi-Fi, then a scan followed by a specifier request. It then polls network interfaces for
 * a usable IPv4 address and records the SSID in shared preferences. The fields boundNetwork,
 * networkCallback, receiver and localIp are shared across these calls, and releaseNetworkBinding
 * clears them all, so each connect starts unbound.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.MacAddress
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.DashScopeVisionDescribeClient
import com.fenrozo.smartwatch.app.utils.LocationTools
import com.fenrozo.smartwatch.app.utils.PermissionHelper
import com.fenrozo.smartwatch.app.utils.RegisterReceiverHelper

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 与具体 SSID 无关：用系统入口连接用户指定的热点，并将进程绑定到该物理网络。
 */
class GlassesHotspotConnector(private val context: Context) {

    private val tag = "GlassesHotspotConnector"

    /**
     * Last IPv4 address found by detectLocalIp. It is volatile because IO coroutines and network
     * callbacks write it while localIpAddress may read it from any thread. It is set to null on
     * release and when the bound network is lost.
     */
    @Volatile
    private var localIp: String? = null

    private val wifiManager: WifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private val connectivityManager: ConnectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Stores, under the key connected_ssids, the SSIDs that reached a valid IP at least once.
     * isSsidConnectedBefore reads this set and cacheConnectedSsid extends it.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("glasses_hotspot_cache", Context.MODE_PRIVATE)

    /**
     * Unstructured IO scope used only for timeout timers. Its jobs are not cancelled when a wait
     * ends early, so each timer later calls a finish function, which returns at once because
     * resumed is already set.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Receiver registered by the legacy connect path, kept so that unregisterReceiver and
     * releaseNetworkBinding can remove it.
     */
    private var receiver: BroadcastReceiver? = null
    /**
     * Callback of the request whose network is currently bound. It is set only in onAvailable, so
     * a request that never delivered a network leaves it null.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Network the process is bound to. onLost compares against it to decide whether to drop the
     * binding.
     */
    private var boundNetwork: Network? = null

    val localIpAddress: String? get() = localIp

    /**
     * A missing or empty stored set yields false.
     */
    fun isSsidConnectedBefore(ssid: String): Boolean {
        val cached = prefs.getStringSet("connected_ssids", emptySet()) ?: emptySet()
        return ssid in cached
    }

    /**
     * Android 13 and later defer to PermissionHelper. Android 10 to 12 accept either fine or
     * coarse location. Older releases return true without checking.
     */
    private fun hasRequiredPermissions(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.hasWifiPermissions(context)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * The stored set is copied before adding, because the set returned by getStringSet must not be
     * modified in place. A write happens only when the SSID was new, so a repeat SSID causes no
     * write.
     */
    private fun cacheConnectedSsid(ssid: String) {
        val cached = prefs.getStringSet("connected_ssids", emptySet())?.toMutableSet()
            ?: mutableSetOf()
        if (cached.add(ssid)) {
            prefs.edit().putStringSet("connected_ssids", cached).apply()
            AppLog.i(tag, "已缓存热点成功连接记录: $ssid")
        }
    }

    /**
     * 按 SSID 挑选信号最强的 BSSID（与具体热点名无关，纯系统 API）。
     */
    @SuppressLint("MissingPermission")
    private fun getStrongestBssid(ssid: String): String? {
        // Reads the last scan results without starting a scan. Among entries with exactly this
        // SSID the highest level wins, so an entry at -45 dBm beats one at -70 dBm. The result is
        // null when nothing matches or when reading throws.
        return try {
            wifiManager.scanResults
                ?.filter { it.SSID == ssid }
                ?.maxByOrNull { it.level }
                ?.BSSID
        } catch (e: Exception) {
            AppLog.w(tag, "读取 Wi-Fi 扫描结果失败: ${e.message}")
            null
        }
    }

    /**
     * Returns the strongest BSSID for the SSID. It tries the existing scan results first,
     * otherwise runs one fresh scan, and gives null after timeoutMs.
     */
    @SuppressLint("MissingPermission")
    private suspend fun scanForBssid(ssid: String, timeoutMs: Long): String? = withContext(Dispatchers.IO) {
        getStrongestBssid(ssid)?.let {
            AppLog.i(tag, "从缓存扫描结果命中 BSSID: $it (SSID=$ssid)")
            return@withContext it
        }

        AppLog.d(tag, "缓存未命中，触发主动 Wi-Fi 扫描等待 BSSID...")
        // A fresh scan needs the location or Wi-Fi permissions, so without them the method returns
        // null instead of waiting out the timeout.
        if (!hasRequiredPermissions()) {
            AppLog.e(tag, "Wi-Fi 扫描跳过：缺少 PermissionHelper Wi-Fi/位置权限")
            return@withContext null
        }

        // Three events can end this wait: the scan broadcast, the timeout job and cancellation.
        // Only the first one to call finishScanForBssid unregisters the receiver and resumes.
        suspendCancellableCoroutine<String?> { cont ->
            var resumed = false
            var scanReceiver: BroadcastReceiver? = null

            // 只结束一次：注销扫描广播并返回结果
            fun finishScanForBssid(bssid: String?) {
                // The check and set run under the continuation's lock, so two racing finishers
                // cannot both resume; a second resume would throw.
                synchronized(cont) {
                    if (resumed) return
                    resumed = true
                }
                scanReceiver?.let {
                    try {
                        context.unregisterReceiver(it)
                    } catch (_: Exception) {
                    }
                }
                cont.resume(bssid)
            }

            scanReceiver = object : BroadcastReceiver() {
                override fun onReceive(c: Context?, intent: Intent?) {
                    // EXTRA_RESULTS_UPDATED is false when the scan did not produce fresh results.
                    // In that case the result is null rather than a BSSID from the older list.
                    val success =
                        intent?.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false) ?: false
                    val bssid = if (success) getStrongestBssid(ssid) else null
                    finishScanForBssid(bssid)
                }
            }

            try {
                RegisterReceiverHelper.registerReceiver(
                    context,
                    scanReceiver,
                    IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                )
                // The boolean returned by startScan is not checked. If no broadcast arrives, the
                // wait ends only when the timeout fires.
                wifiManager.startScan()
            } catch (e: Exception) {
                AppLog.w(tag, "触发 Wi-Fi 扫描失败: ${e.message}")
                finishScanForBssid(null)
                return@suspendCancellableCoroutine
            }

            // This timer keeps running after an early result. When it fires, finishScanForBssid
            // returns at once because resumed is already true.
            scope.launch {
                delay(timeoutMs)
                finishScanForBssid(null)
            }

            cont.invokeOnCancellation {
                finishScanForBssid(null)
            }
        }
    }

    /**
     * Exceptions from unregistering are ignored, and the field is cleared either way.
     */
    private fun clearNetworkCallback() {
        networkCallback?.let {
            try {
                connectivityManager.unregisterNetworkCallback(it)
            } catch (_: Exception) {
            }
            networkCallback = null
        }
    }

    /**
     * Removes the legacy receiver if one is stored. Errors are ignored and the field is cleared,
     * so a second call does nothing.
     */
    private fun unregisterReceiver() {
        receiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (_: Exception) {
            }
            receiver = null
        }
    }

    /**
     * Polls detectLocalIp every 250 ms until it finds an address or maxDelayMs elapses; 5000 ms
     * allows about 20 attempts. The first attempt runs at once, so an address already in place
     * returns true without delay.
     */
    private suspend fun waitForValidIp(
        @Suppress("UNUSED_PARAMETER") targetSsid: String,
        maxDelayMs: Long
    ): Boolean = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        AppLog.d(tag, "DHCP 应用层轮询：探测 IP 分配状态...")

        while (System.currentTimeMillis() - startTime < maxDelayMs) {
            try {
                if (detectLocalIp()) {
                    AppLog.i(tag, "DHCP IP 获取成功！当前热点获得有效物理路由 IP：$localIp")
                    return@withContext true
                }
            } catch (_: Exception) {
            }
            delay(250)
        }
        AppLog.w(tag, "在 ${maxDelayMs}ms 内未能成功获取 IP")
        return@withContext false
    }

    private fun detectLocalIp(): Boolean {
        try {
            // Collections.list copies the enumeration once, so both passes walk the same snapshot
            // of interfaces.
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                if (intf.isUp && !intf.isLoopback) {
                    val name = intf.name.lowercase()
                    if (name.startsWith("wlan")) {
                        val addrs = intf.inetAddresses
                        while (addrs.hasMoreElements()) {
                            val addr = addrs.nextElement()
                            if (!addr.isLoopbackAddress && addr is Inet4Address) {
                                val host = addr.hostAddress.orEmpty()
                                // 169.254.x.x is the link-local range, which a device uses when
                                // DHCP has not answered, so such an address does not count as
                                // obtained.
                                if (host.isNotEmpty() && !host.startsWith("169.254.") && host != "0.0.0.0") {
                                    AppLog.d(tag, "优先发现有效 wlan 物理接口: $name, IP: $host")
                                    localIp = host
                                    return true
                                }
                            }
                        }
                    }
                }
            }

            for (intf in interfaces) {
                if (intf.isUp && !intf.isLoopback) {
                    val name = intf.name.lowercase()
                    if (!name.startsWith("wlan") && (name.contains("ap") || name.contains("p2p"))) {
                        val addrs = intf.inetAddresses
                        while (addrs.hasMoreElements()) {
                            val addr = addrs.nextElement()
                            if (!addr.isLoopbackAddress && addr is Inet4Address) {
                                val host = addr.hostAddress.orEmpty()
                                if (host.isNotEmpty() && !host.startsWith("169.254.") && host != "0.0.0.0") {
                                    AppLog.d(tag, "兜底发现有效物理接口: $name, IP: $host")
                                    localIp = host
                                    return true
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.e(tag, "获取物理网络接口 IP 发生异常: ${e.message}")
        }
        return false
    }

    /**
     * The order matters: release the old binding, connect and bind, wait for an IP, and only then
     * cache the SSID. Every failure after the release calls releaseNetworkBinding again, so no
     * half-bound state remains. timeoutMs limits only the connect step; the IP wait has its own
     * 5000 ms limit.
     */
    suspend fun connectAndBindNetwork(ssid: String, password: String, timeoutMs: Long = 20000L): Boolean {
        AppLog.i(tag, "开始连接眼镜热点: SSID=$ssid, 超时=$timeoutMs ms")
        releaseNetworkBinding()

        if (!hasRequiredPermissions()) {
            // If the permission check fails but isZhuoyitongSandbox returns true, the method goes
            // on and lets the Wi-Fi calls themselves succeed or fail.
            if (NetworkSegmentUtils.isZhuoyitongSandbox(context)) {
                AppLog.w(tag, "连接眼镜热点：Wi-Fi 权限检查返回 DENIED，检测到是纯血鸿蒙卓易通沙盒环境，绕过检测（由后续实际 API 决定成败）")
            } else {
                AppLog.e(tag, "连接眼镜热点失败：缺少必要的 Wi-Fi/位置权限")
                return false
            }
        }

        // A disabled location service only produces a warning; the attempt still proceeds.
        if (!LocationTools.isLocationEnabled(context)) {
            AppLog.w(tag, "警告：系统定位服务（GPS）未开启，可能导致无法扫描或连接到眼镜热点")
        }

        val connectSuccess = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            connectHotspotLegacy(ssid, password, timeoutMs)
        } else {
            connectHotspotAndroid10(ssid, password, timeoutMs)
        }

        if (!connectSuccess) {
            AppLog.e(tag, "眼镜热点物理连接或网络绑定失败")
            releaseNetworkBinding()
            return false
        }

        // A link without an address counts as a failure, so the binding is undone.
        val hasValidIp = waitForValidIp(ssid, 5000L)
        if (!hasValidIp) {
            AppLog.e(tag, "眼镜热点连接成功，但未能在规定时间内分配到有效的本地 IP")
            releaseNetworkBinding()
            return false
        }

        // 物理连接和 IP 分配验证成功后，记录该 SSID
        cacheConnectedSsid(ssid)

        AppLog.i(tag, "眼镜热点连接并进程路由绑定完全成功！")
        return true
    }

    /**
     * Registers for network state broadcasts, adds a WPA-PSK configuration and forces a reconnect
     * to it. It resumes true on the first broadcast that reports a connection with a matching
     * SSID. It resumes false on addNetwork failure, an exception or the timeout. Nothing is bound
     * to the process on this path; the later IP wait is the next check.
     */
    @Suppress("DEPRECATION")
    private suspend fun connectHotspotLegacy(ssid: String, password: String, timeoutMs: Long): Boolean =
        suspendCancellableCoroutine { cont ->
            var resumed = false
            val legacyReceiver = object : BroadcastReceiver() {
                override fun onReceive(c: Context?, intent: Intent?) {
                    if (resumed) return
                    val networkInfo = intent?.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                    // connectionInfo reports the SSID wrapped in quotes, so the quotes are removed
                    // before comparing with the plain name.
                    val connectedSsid = wifiManager.connectionInfo?.ssid?.removeSurrounding("\"")
                    if (networkInfo?.isConnected == true && connectedSsid == ssid) {
                        synchronized(cont) {
                            if (resumed) return
                            resumed = true
                        }
                        unregisterReceiver()
                        AppLog.i(tag, "Legacy 物理连接成功: $ssid")
                        cont.resume(true)
                    }
                }
            }
            // Stored in the shared field so that the finish paths and releaseNetworkBinding can
            // unregister it through unregisterReceiver.
            receiver = legacyReceiver

            try {
                RegisterReceiverHelper.registerReceiver(
                    context, legacyReceiver, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                )

                val config = WifiConfiguration().apply {
                    // WifiConfiguration expects a text SSID and passphrase wrapped in double
                    // quotes.
                    this.SSID = "\"$ssid\""
                    this.preSharedKey = "\"$password\""
                }
                val netId = wifiManager.addNetwork(config)
                // addNetwork returns -1 on failure.
                if (netId == -1) {
                    AppLog.e(tag, "无法添加网络配置 (Legacy addNetwork 失败)")
                    resumed = true
                    unregisterReceiver()
                    cont.resume(false)
                    return@suspendCancellableCoroutine
                }

                // enableNetwork with true also disables the other saved networks, and reconnect
                // then makes the device associate with the new configuration.
                wifiManager.disconnect()
                wifiManager.enableNetwork(netId, true)
                wifiManager.reconnect()
                AppLog.d(tag, "已触发 Legacy 物理重连，等待广播接收...")

                scope.launch {
                    delay(timeoutMs)
                    // Claims the result atomically under the lock, so only a timeout that finds
                    // resumed false unregisters and resumes false.
                    val first = synchronized(cont) {
                        val wasResumed = resumed
                        resumed = true
                        !wasResumed
                    }
                    if (first) {
                        unregisterReceiver()
                        cont.resume(false)
                    }
                }

                cont.invokeOnCancellation {
                    resumed = true
                    unregisterReceiver()
                }
            } catch (e: Exception) {
                AppLog.e(tag, "Legacy 物理连接异常: ${e.message}", e)
                if (!resumed) {
                    resumed = true
                    cont.resume(false)
                }
            }
        }

    /**
     * Android 10+ 连接策略：
     *
     * 1. 当前物理 Wi-Fi 已连在目标热点上时，先尝试静默复用连接，不弹窗。
     * 2. 否则扫描 BSSID，注册 suggestion 并用精确 specifier 发起连接请求（可能弹窗）。
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private suspend fun connectHotspotAndroid10(ssid: String, password: String, timeoutMs: Long): Boolean {
        // 静默路径：当前 Wi-Fi 已连在目标热点上，借用现有连接的授权完成绑定，不弹窗
        var currentSsid: String? = wifiManager.connectionInfo?.ssid?.removeSurrounding("\"")
        // connectionInfo can report <unknown ssid>, for instance without location access. In that
        // case the SSID is taken from the WifiInfo of the active network, if that network uses
        // Wi-Fi.
        if (currentSsid == "<unknown ssid>" || currentSsid.isNullOrEmpty()) {
            val activeNet = connectivityManager.activeNetwork
            val caps = connectivityManager.getNetworkCapabilities(activeNet)
            if (caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                val info = caps.transportInfo as? WifiInfo
                currentSsid = info?.ssid?.removeSurrounding("\"")
            }
        }
        // Only an exact match with the current SSID tries the silent path, limited to 2500 ms. If
        // it returns false, control falls through to the scan and request below.
        if (currentSsid == ssid) {
            AppLog.i(tag, "当前物理 Wi-Fi 已连接在目标热点 $ssid 上，尝试静默复用连接，避免弹窗")
            if (connectHotspotAndroid10Silent(ssid, silentTimeoutMs = 2500L)) {
                AppLog.i(tag, "静默复用连接成功，免去系统弹窗")
                return true
            }
            AppLog.w(tag, "静默复用连接未能在规定时间内完成，降级走常规弹窗连接")
            // 继续走常规路径
        }

        AppLog.d(tag, "扫描目标热点 SSID=$ssid 的 BSSID 以构建精确连接请求...")
        // The scan may take up to 8000 ms, and that time comes on top of the connect timeout
        // passed on below.
        val bssid = scanForBssid(ssid, 8000L)
        if (bssid != null) {
            AppLog.i(tag, "扫描到目标热点 BSSID: $bssid，将使用 SSID+BSSID 精确匹配，系统可记忆授权")
        } else {
            AppLog.w(tag, "未能扫描到目标 BSSID，退回仅用 SSID 连接（系统可能每次弹窗）")
        }

        return connectHotspotAndroid10Normal(ssid, password, bssid, timeoutMs)
    }

    /**
     * Adds a suggestion, then requests a network matching the SSID, the passphrase and the BSSID
     * when known. onAvailable binds the process, fills the shared fields and resumes true.
     * onUnavailable, an exception while building or sending the request, or the timeout each
     * unregister the callback and resume false. After a success the callback stays registered
     * until releaseNetworkBinding removes it.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private suspend fun connectHotspotAndroid10Normal(
        ssid: String,
        password: String,
        bssid: String?,
        timeoutMs: Long
    ): Boolean = suspendCancellableCoroutine { cont ->
        var resumed = false
        var timeoutJob: Job? = null
        var callback: ConnectivityManager.NetworkCallback? = null

        // 以失败结束：注销回调、记录错误并返回 false
        fun finishNormalConnect(err: String) {
            synchronized(cont) {
                if (resumed) return
                resumed = true
            }
            timeoutJob?.cancel()
            callback?.let {
                try {
                    connectivityManager.unregisterNetworkCallback(it)
                } catch (_: Exception) {
                }
            }
            AppLog.e(tag, err)
            cont.resume(false)
        }

        callback = object : ConnectivityManager.NetworkCallback() {
            // The result is claimed under the lock before binding, so a racing timeout cannot also
            // resume. A failed bindProcessToNetwork is only logged and still resumes true; the IP
            // wait is the next check.
            override fun onAvailable(network: Network) {
                synchronized(cont) {
                    if (resumed) return
                    resumed = true
                }
                timeoutJob?.cancel()
                boundNetwork = network
                networkCallback = this
                try {
                    connectivityManager.bindProcessToNetwork(network)
                    AppLog.i(tag, "Wi-Fi 网络已可用并软件绑定完成")
                } catch (e: Exception) {
                    AppLog.e(tag, "绑定进程网络失败: ${e.message}", e)
                }
                cont.resume(true)
            }

            override fun onUnavailable() {
                finishNormalConnect("Wi-Fi 网络请求不可用或被拒绝")
            }

            // Only the network this class bound is undone; losing any other network leaves the
            // binding alone. Clearing localIp makes localIpAddress return null after the drop.
            override fun onLost(network: Network) {
                if (network == boundNetwork) {
                    AppLog.w(tag, "当前绑定的 Wi-Fi 网络已断开")
                    connectivityManager.bindProcessToNetwork(null)
                    boundNetwork = null
                    localIp = null
                }
            }
        }

        try {
            try {
                val builder = WifiNetworkSuggestion.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password)
                // The suggestion status is only logged; a non-zero status or an exception does not
                // stop the specifier request.
                val status = wifiManager.addNetworkSuggestions(listOf(builder.build()))
                AppLog.i(tag, "添加 WifiNetworkSuggestion 建议状态(0为成功): $status")
            } catch (e: Exception) {
                AppLog.w(tag, "尝试添加 WifiNetworkSuggestion 异常: ${e.message}")
            }

            // 构建 Specifier（如果没有 BSSID，则按 SSID 构造）
            val specifierBuilder = WifiNetworkSpecifier.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(password)

            if (bssid != null) {
                try {
                    // If MacAddress cannot parse the BSSID it throws here, and the specifier then
                    // matches on the SSID alone.
                    val macAddr = MacAddress.fromString(bssid)
                    specifierBuilder.setBssid(macAddr)
                    AppLog.i(tag, "精确连接模式：已设置 BSSID=$bssid（系统将记忆本次授权）")
                } catch (e: Exception) {
                    AppLog.w(tag, "BSSID 格式解析异常，退回仅 SSID 模式: ${e.message}")
                }
            } else {
                AppLog.w(tag, "无 BSSID：仅 SSID 模式，系统可能不记忆本次授权")
            }

            val specifier = specifierBuilder.build()
            // Removing the INTERNET capability lets a hotspot with no upstream connection still
            // satisfy the request. NOT_RESTRICTED asks for an ordinary, unrestricted network.
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                // 不要求 INTERNET 能力
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build()

            AppLog.d(tag, "向系统发送 requestNetwork 请求，准备唤起用户连接弹窗")
            // callback was assigned above, so the non-null assertion holds.
            connectivityManager.requestNetwork(request, callback!!)
        } catch (e: Exception) {
            AppLog.e(tag, "Android 10+ 物理连接异常: ${e.message}", e)
            finishNormalConnect("Android 10+ 物理连接异常: ${e.message}")
        }

        // The timer is started even after an early success or exception; in that case
        // finishNormalConnect returns at once.
        scope.launch {
            delay(timeoutMs)
            finishNormalConnect("等待热点连接结果超时")
        }

        // Cancellation only unregisters a callback that has not finished yet. It does not resume,
        // because a cancelled continuation needs no result.
        cont.invokeOnCancellation {
            if (!resumed) {
                resumed = true
                timeoutJob?.cancel()
                callback?.let {
                    try {
                        connectivityManager.unregisterNetworkCallback(it)
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    /**
     * 静默复用连接：不构造 NetworkSpecifier，超时或不可用时返回 false，由上层降级。
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private suspend fun connectHotspotAndroid10Silent(
        @Suppress("UNUSED_PARAMETER") ssid: String,
        silentTimeoutMs: Long
    ): Boolean = suspendCancellableCoroutine { cont ->
        var resumed = false
        var callback: ConnectivityManager.NetworkCallback? = null

        // 只结束一次；失败时注销回调
        fun finishSilentConnect(isSuccess: Boolean) {
            synchronized(cont) {
                if (resumed) return
                resumed = true
            }
            // After a success the callback stays registered as networkCallback and is released
            // later through clearNetworkCallback.
            if (!isSuccess) {
                callback?.let {
                    try {
                        connectivityManager.unregisterNetworkCallback(it)
                    } catch (_: Exception) {
                    }
                }
            }
            cont.resume(isSuccess)
        }

        // onAvailable binds whichever Wi-Fi network the system gives to this request. The caller
        // takes this path only when the current Wi-Fi SSID already matched.
        callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                if (resumed) return
                boundNetwork = network
                networkCallback = this
                try {
                    connectivityManager.bindProcessToNetwork(network)
                    AppLog.i(tag, "静默连接复用已有 Wi-Fi 授权，进程软件绑定完成")
                } catch (e: Exception) {
                    AppLog.e(tag, "静默绑定异常: ${e.message}", e)
                }
                finishSilentConnect(true)
            }

            override fun onUnavailable() {
                finishSilentConnect(false)
            }
        }

        try {
            // 不带 NetworkSpecifier，仅请求 Wi-Fi 传输的网络
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.requestNetwork(request, callback!!)
        } catch (e: Exception) {
            AppLog.e(tag, "静默连接发送网络请求异常: ${e.message}")
            finishSilentConnect(false)
            return@suspendCancellableCoroutine
        }

        // The limit is 2500 ms from the caller. If no network has been offered by then, the
        // callback is unregistered and false is returned.
        scope.launch {
            delay(silentTimeoutMs)
            finishSilentConnect(false)
        }

        cont.invokeOnCancellation {
            finishSilentConnect(false)
        }
    }

    /**
     * 解除系统热点物理网络绑定，清空当前进程 IP 缓存，并触发系统 Wi-Fi 重连。
     */
    fun releaseNetworkBinding() {
        // The process is unbound before the callback is unregistered and the suggestions removed.
        // This also runs when nothing is bound: each step tolerates empty fields, and the outer
        // catch logs any exception.
        try {
            if (boundNetwork != null || networkCallback != null) {
                AppLog.i(tag, "正在释放热点网络绑定，还原系统默认网络环境")
            }
            val sdkInt = Build.VERSION.SDK_INT

            // 解除进程路由绑定
            connectivityManager.bindProcessToNetwork(null)
            boundNetwork = null
            localIp = null

            clearNetworkCallback()
            unregisterReceiver()

            if (sdkInt >= Build.VERSION_CODES.Q) {
                try {
                    // An empty list removes every suggestion this app has added.
                    val status = wifiManager.removeNetworkSuggestions(emptyList())
                    AppLog.i(tag, "清理 WifiNetworkSuggestion 状态: $status")
                } catch (e: Exception) {
                    AppLog.w(tag, "清理 WifiNetworkSuggestion 异常: ${e.message}")
                }
            }

            // 断开并重连 Wi-Fi，以还原网络
            try {
                // This runs on every release, including the one at the start of each connect, so
                // the device leaves its current Wi-Fi for a moment each time.
                wifiManager.disconnect()
                val reconnected = wifiManager.reconnect()
                AppLog.i(tag, "触发 Wi-Fi 重连以还原网络: $reconnected")
            } catch (e: Exception) {
                AppLog.w(tag, "触发 Wi-Fi 重连异常: ${e.message}")
            }

            // 清空静态 OkHttp 连接池，避免复用绑定热点时建立的连接
            DashScopeVisionDescribeClient.evictConnectionPool()
            AppLog.i(tag, "热点释放后已清空 DashScope OkHttp 连接池，避免陈旧连接被复用")
        } catch (e: Exception) {
            AppLog.e(tag, "释放热点连接绑定失败: ${e.message}", e)
        }
    }

    companion object
}
