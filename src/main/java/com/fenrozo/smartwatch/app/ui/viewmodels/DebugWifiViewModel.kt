/*
 * Backs a Wi-Fi debug screen that drives two separate targets: the phone's own Wi-Fi through a
 * lazily created WifiManagerHelper, and the glasses' Wi-Fi through commands sent with the
 * inherited writeData and writeDataWithEvent and through aiGlassesService. Every outcome is
 * reported as text on MutableLiveData fields, mostly with postValue, and operationResult is the
 * shared status line that later messages overwrite. initWifiManager must run before the phone-side
 * methods, while each glasses-side method first does a blocking check of the current device MAC.
 * LAN Wi-Fi info from the glasses is rendered into lanWifiInfo in a fixed "SSID: / 密码: " line
 * format that syncLanWifiToEditBox later parses back into the input fields, and onCleared releases
 * the helper.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfoEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.PermissionHelper
import com.fenrozo.smartwatch.app.utils.WifiAutoConnector
import com.fenrozo.smartwatch.app.utils.WifiGuideHelper
import com.fenrozo.smartwatch.app.utils.WifiManagerHelper
import com.fenrozo.smartwatch.app.utils.wifi.NetworkSegmentUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * WiFi调试功能ViewModel
 * 功能概要：负责WiFi调试相关状态管理与业务逻辑（扫描、连接、蓝牙下发与广域网控制）
 */
class DebugWifiViewModel : AiGlassesBaseViewModel() {

    companion object {
        private const val TAG = "DebugWifiViewModel"
    }

    // WiFi 管理器
    private var wifiManagerHelper: WifiManagerHelper? = null

    // WiFi 相关 LiveData
    val wifiStatus = MutableLiveData<String>()
    /**
     * These four start with no value, unlike the fields below, which start as empty strings;
     * operationResult is written by most methods here, so only the most recent message stays
     * visible.
     */
    val scanResult = MutableLiveData<String>()
    /**
     * Written by both updateWifiInfo and getWifiIpAddress, so whichever runs later replaces the
     * other's text.
     */
    val wifiInfo = MutableLiveData<String>()
    val permissionStatus = MutableLiveData<String>()
    val operationResult = MutableLiveData<String>()

    // 网络状态相关
    val lanWifiInfo = MutableLiveData("") // 局域网WiFi信息(SSID/密码)
    /**
     * wanWifiInfo only ever receives the text built by handleWanWifiInfoEvent, while networkStatus
     * is shared by the LAN and WAN status handlers, so each status replaces the other.
     */
    val wanWifiInfo = MutableLiveData("") // 广域网WiFi信息
    val networkStatus = MutableLiveData("") // 网络状态(局域网/广域网)

    // 眼镜WiFi连接相关
    val glassesLanSsid = MutableLiveData("") // 眼镜局域网WiFi SSID
    /**
     * With the SSID field above, this is filled directly by handleLanWifiInfo and again by
     * syncLanWifiToEditBox, which parses lanWifiInfo.
     */
    val glassesLanPassword = MutableLiveData("") // 眼镜局域网WiFi密码
    /**
     * The two WAN input fields are reset to empty strings every time a WAN Wi-Fi info event is
     * handled.
     */
    val glassesWanSsid = MutableLiveData("") // 眼镜自身WiFi SSID
    val glassesWanPassword = MutableLiveData("") // 眼镜自身WiFi密码

    /**
     * 初始化 WiFi 管理器
     */
    fun initWifiManager(context: Context) {
        // Only the first call creates the helper; later calls keep the helper built from the first
        // context. Until it exists, updateWifiInfo, updateWifiStatus, disableWifi, disconnectWifi
        // and enableWifi return without posting anything, while the connect, IP and network-test
        // methods post "WiFi管理器未初始化".
        if (wifiManagerHelper == null) {
            wifiManagerHelper = WifiManagerHelper(context)
        }
    }

    /**
     * 检查WiFi相关权限
     * 需要位置权限才能使用WiFi功能，这是 Android 系统的要求
     */
    fun checkWifiPermissions(context: Context) {
        // Each permission is checked individually only to build the report lines; the overall
        // verdict further down comes from elsewhere.
        val hasFineLocation = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasCoarseLocation = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasWifiState = context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
        val hasChangeWifiState = context.checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
        // NEARBY_WIFI_DEVICES only exists from API 33 (Tiramisu), so on older systems it counts as
        // granted.
        val hasNearbyWifi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.checkSelfPermission(Manifest.permission.NEARBY_WIFI_DEVICES) == PackageManager.PERMISSION_GRANTED
        } else true

        val statusBuilder = StringBuilder()
        statusBuilder.append("WiFi权限状态:\n")
        statusBuilder.append("精确位置权限: ${if (hasFineLocation) "已授予" else "未授予"}\n")
        statusBuilder.append("粗略位置权限: ${if (hasCoarseLocation) "已授予" else "未授予"}\n")
        statusBuilder.append("WiFi状态权限: ${if (hasWifiState) "已授予" else "未授予"}\n")
        statusBuilder.append("WiFi修改权限: ${if (hasChangeWifiState) "已授予" else "未授予"}\n")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            statusBuilder.append("附近WiFi权限: ${if (hasNearbyWifi) "已授予" else "未授予"}\n")
        }

        // The verdict comes from PermissionHelper.hasWifiPermissions, not from the flags above, so
        // a line can read 未授予 while the total reads 权限充足 whenever the helper does not require that
        // permission.
        val isAllPermissionsGranted = PermissionHelper.hasWifiPermissions(context)
        statusBuilder.append("\n总体状态: ${if (isAllPermissionsGranted) "权限充足" else "权限不足"}")

        if (!isAllPermissionsGranted) {
            statusBuilder.append("\n\n建议: 请在设置中授予位置权限以使用WiFi功能")
        }

        // postValue lets this run off the main thread; observers receive the text on the main
        // thread.
        permissionStatus.postValue(statusBuilder.toString())
    }

    /**
     * 更新 WiFi 状态信息
     * 获取当前 WiFi 开关状态、连接状态和信号强度
     */
    fun updateWifiInfo() {
        // Returns silently when the helper has not been created, leaving wifiInfo unchanged.
        val wifiManager = wifiManagerHelper ?: return

        val currentWifi = wifiManager.getCurrentWifiInfo()
        val signalLevel = wifiManager.getWifiSignalStrength()
        val isAvailable = wifiManager.isWifiAvailable()
        val isEnabled = wifiManager.isWifiEnabled()

        StringBuilder().apply {
            append("WiFi状态信息:\n")
            append("WiFi开关: ${if (isEnabled) "开启" else "关闭"}\n")
            append("WiFi可用: ${if (isAvailable) "是" else "否"}\n")
            // Signal strength is only printed when there is a current connection; otherwise a
            // single "未连接" line replaces both lines.
            if (currentWifi != null) {
                append("当前连接: $currentWifi\n")
                append("信号强度: $signalLevel/5\n")
            } else {
                append("当前连接: 未连接\n")
            }
        }.also { wifiInfo.postValue(it.toString()) }
    }

    private fun isDeviceConnected(): Boolean {
        return try {
            // runBlocking blocks the calling thread until getCurrentDeviceMac returns, and every
            // glasses-side method calls this first. A null MAC or any exception counts as not
            // connected, so the command is refused instead of sent.
            val currentMac = runBlocking { getCurrentDeviceMac() }
            currentMac?.let { isDeviceConnected(it) } ?: false
        } catch (e: Exception) {
            AppLog.e(TAG, "检查设备连接状态异常", e)
            false
        }
    }

    /**
     * 更新 WiFi 状态
     * 刷新 WiFi 状态信息并更新当前连接状态
     */
    fun updateWifiStatus() {
        // The cases are checked in order, so a disabled radio wins over any connection info; for
        // example, enabled with currentWifi null gives "WiFi已开启，未连接".
        wifiManagerHelper?.let { wifiManager ->
            // 更新 WiFi 状态信息
            val isEnabled = wifiManager.isWifiEnabled()
            val currentWifi = wifiManager.getCurrentWifiInfo()
            val statusText = when {
                !isEnabled -> "WiFi已关闭"
                currentWifi == null -> "WiFi已开启，未连接"
                else -> "已连接到: ${currentWifi}"
            }
            wifiStatus.postValue(statusText)
        }
    }

    /**
     * 扫描 WiFi 网络
     * 扫描并显示可用的 WiFi 网络列表
     */
    @SuppressLint("MissingPermission")
    fun scanWifiNetworks() {
        // viewModelScope cancels this coroutine when the view model is cleared; it runs on the
        // main dispatcher, so the scan call executes there.
        viewModelScope.launch {
            try {
                scanResult.postValue("正在扫描WiFi网络...")
                
                val scanResults = NetworkUtils.getWifiScanResult()
                // allResults is used unfiltered, so blank or repeated SSIDs are listed and counted
                // as they come.
                val validResults = scanResults.allResults
                
                if (validResults.isNotEmpty()) {
                    val resultText = validResults.map { result ->
                        val signalLevel = WifiManager.calculateSignalLevel(result.level, 5)
                        // Order matters: "[WPA2-PSK-CCMP][ESS]" contains "WPA" and shows as
                        // WPA/WPA2, while a string with neither WPA nor WEP, such as "[ESS]",
                        // shows as 开放.
                        val security = when {
                            result.capabilities.contains("WPA") -> "WPA/WPA2"
                            result.capabilities.contains("WEP") -> "WEP"
                            else -> "开放"
                        }
                        "${result.SSID} (信号强度: $signalLevel/5, 安全: $security)"
                    }.joinToString("\n")
                    scanResult.postValue("扫描完成，发现 ${validResults.size} 个网络:\n$resultText")
                } else {
                    scanResult.postValue("未发现WiFi网络，请检查WiFi是否开启")
                }
            } catch (e: Exception) {
                // Any exception from the scan call ends up as text in scanResult and the log
                // instead of propagating.
                AppLog.e(TAG, "WiFi扫描异常: ${e.message}")
                scanResult.postValue("WiFi扫描异常: ${e.message}")
            }
        }
    }

    /**
     * 连接到指定 WiFi
     * 尝试连接到指定的 WiFi 网络
     */
    fun connectToWifi(ssid: String, password: String) {
        // A blank SSID is rejected before the coroutine starts; the password is not checked, so an
        // empty one is passed on.
        if (ssid.isBlank()) {
            operationResult.postValue("请输入WiFi名称")
            return
        }
        viewModelScope.launch {
            try {
                val wifiManager = wifiManagerHelper
                if (wifiManager == null) {
                    operationResult.postValue("WiFi管理器未初始化")
                    return@launch
                }
                
                operationResult.postValue("正在连接WiFi: $ssid...")
                
                // 检查WiFi是否开启，如果没开启则尝试开启
                if (!wifiManager.isWifiEnabled()) {
                    // When the helper reports it could not enable Wi-Fi, the connection is never
                    // attempted.
                    operationResult.postValue("WiFi未开启，正在尝试开启...")
                    val enabled = wifiManager.enableWifi()
                    if (!enabled) {
                        operationResult.postValue("无法开启WiFi，请手动开启后重试")
                        return@launch
                    }
                }
                
                // 尝试连接WiFi并等待结果
                val success = wifiManager.connectToWifiAndWait(ssid, password, 30000L)
                
                // success is the result of connectToWifiAndWait, which is given a 30 000 ms limit;
                // on success wifiStatus is refreshed to show the new network.
                if (success) {
                    operationResult.postValue("WiFi连接成功: $ssid")
                    updateWifiStatus()
                } else {
                    operationResult.postValue("WiFi连接失败: $ssid，请检查密码是否正确")
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "WiFi连接异常: ${e.message}")
                operationResult.postValue("WiFi连接异常: ${e.message}")
            }
        }
    }

    /**
     * 连接WiFi（备选方案2）
     * 使用WifiAutoConnector类连接WiFi
     */
    fun connectToWifiWithAutoConnector(ssid: String, password: String) {
        // A new connector is built on every call with the application context from Utils.getApp(),
        // not the context given to initWifiManager, and nothing is posted to operationResult, so
        // this path reports no outcome here.
        val connector = WifiAutoConnector(Utils.getApp())
        connector.connect(ssid, password)
    }

    /**
     * 连接WiFi（备选方案3）
     * 使用WifiGuideHelper引导用户手动连接
     */
    fun guideUserToConnectWifi(ssid: String, password: String) {
        // Like the auto-connector path, this neither checks the helper nor posts a result; any
        // guidance is left to WifiGuideHelper.
        val guide = WifiGuideHelper(Utils.getApp())
        guide.guideUserToConnect(ssid, password)
    }

    /**
     * 蓝牙下发：控制眼镜侧WiFi开关
     */
    fun controlGlassesWifi(enable: Boolean) {
        if (!isDeviceConnected()) {
            operationResult.postValue("设备未连接，无法控制WiFi")
            return
        }

        try {
            // The switch state is sent as a single byte: 1 to turn the glasses' Wi-Fi on, 0 to
            // turn it off.
            val data = SendData.getAiGlassesWifiSwitchControl((if (enable) 1 else 0).toByte())
            // The callback arrives with a 10 000 ms timeout. On success wifiStatus is set to the
            // glasses' switch state, but updateWifiStatus writes the phone's state into the same
            // LiveData, so the last writer wins.
            writeData(data, 10000L) { success, errorMsg ->
                if (success) {
                    val result = if (enable) "WiFi已开启" else "WiFi已关闭"
                    operationResult.postValue(result)
                    wifiStatus.postValue(if (enable) "已开启" else "已关闭")
                } else {
                    operationResult.postValue("WiFi控制失败: $errorMsg")
                }
            }
        } catch (e: Exception) {
            // Only exceptions thrown while building or submitting the command land here; later
            // failures come through the callback with success false.
            val errorMsg = "WiFi控制异常: ${e.message}"
            operationResult.postValue(errorMsg)
            AppLog.e(TAG, "WiFi控制异常", e)
        }
    }

    /**
     * 关闭 WiFi
     * Android 10+ 系统不允许应用直接关闭WiFi，需要手动操作
     */
    fun disableWifi() {
        // Never turns Wi-Fi off; it only posts advice and refreshes wifiStatus, and does nothing
        // at all while the helper is missing.
        if (wifiManagerHelper != null) {
            operationResult.postValue("Android 10+ 无法直接关闭WiFi，请手动关闭")
            updateWifiStatus()
        }
    }

    /**
     * 断开 WiFi 连接
     * 断开当前连接的 WiFi 网络
     */
    fun disconnectWifi() {
        val wifiManager = wifiManagerHelper ?: return

        wifiManager.disconnectWifi()
        // The message is posted without checking any result from disconnectWifi; the status
        // refresh that follows shows the actual state.
        operationResult.postValue("WiFi已断开")
        updateWifiStatus()
    }

    /**
     * 开启 WiFi
     * 尝试开启设备的 WiFi 功能
     */
    fun enableWifi() {
        val wifiManager = wifiManagerHelper ?: return

        // On failure wifiStatus is not refreshed, only the manual-enable hint is posted.
        val success = wifiManager.enableWifi()
        if (success) {
            operationResult.postValue("WiFi开启成功")
            updateWifiStatus()
        } else {
            operationResult.postValue("WiFi开启失败，请手动开启")
        }
    }

    /**
     * 获取 WiFi IP 地址信息
     * 获取设备的 WiFi IP 地址并显示
     */
    fun getWifiIpAddress() {
        val wifiManager = wifiManagerHelper
        if (wifiManager == null) {
            wifiInfo.postValue("WiFi管理器未初始化")
            return
        }

        try {
            val ipAddress = wifiManager.getWifiConnectionInfo()?.ipAddress
            // Null connection info and an address of 0 both take the else branch; 0 prints "原始值:
            // 0" and null prints "原始值: null".
            val ipString = if (ipAddress != null && ipAddress != 0) {
                val formattedIp = formatIpAddress(ipAddress)
                // Validity comes from the helper separately, so an address can be formatted and
                // still be marked 否.
                val isValid = wifiManager.hasValidIpAddress()
                
                "WiFi IP地址信息:\n" +
                "IP地址: $formattedIp\n" +
                "原始值: $ipAddress\n" +
                "IP地址有效: ${if (isValid) "是" else "否"}\n"
            } else {
                "WiFi IP地址信息:\n" +
                "IP地址: 未获取到有效IP地址\n" +
                "原始值: $ipAddress\n"
            }
            
            wifiInfo.postValue(ipString)
        } catch (e: Exception) {
            AppLog.e(TAG, "获取WiFi IP地址失败: ${e.message}")
            wifiInfo.postValue("获取WiFi IP地址失败: ${e.message}")
        }
    }

    /**
     * 格式化 IP 地址
     * 将整数格式的 IP 地址转换为可读的字符串格式
     */
    private fun formatIpAddress(ipAddress: Int): String {
        // Converts the packed integer address to dotted text through NetworkSegmentUtils, which
        // decides the byte order.
        return NetworkSegmentUtils.formatIpAddress(ipAddress)
    }

    /**
     * 获取眼镜局域网网络状态
     * 通过协议 21(主) 26(子) 6(param) 获取局域网网络状态
     */
    fun getGlassesLanStatus() {
        if (!isDeviceConnected()) {
            operationResult.postValue("设备未连接，无法获取局域网状态")
            return
        }

        try {
            // The three glasses status/info queries build the same 21/26 command and differ only
            // in the parameter byte and the event class they wait for; 6 pairs with
            // AIGlassesLanStatusEvent.
            val data = SendData.getProtocol(21.toByte(), 26.toByte(), byteArrayOf(6))
            // writeDataWithEvent sends the command and waits up to 10 000 ms for an event of the
            // given class, using the retry count and delay passed here; the outcome arrives
            // through one of the three callbacks.
            writeDataWithEvent(
                data = data,
                eventClass = AIGlassesLanStatusEvent::class.java,
                eventTimeoutMs = 10000L,
                maxRetries = 3,
                retryDelayMs = 1000L,
                onSuccess = { event ->
                    handleLanStatusEvent(event)
                },
                onTimeout = {
                    operationResult.postValue("获取局域网状态超时")
                },
                onFailed = { status ->
                    operationResult.postValue("获取局域网状态失败: $status")
                }
            )
        } catch (e: Exception) {
            // Only synchronous exceptions from building or submitting land here; timeouts and
            // failures arrive through the callbacks.
            operationResult.postValue("获取局域网状态异常: ${e.message}")
            AppLog.e(TAG, "获取局域网状态异常", e)
        }
    }

    /**
     * 获取眼镜局域网 WiFi 信息（SSID/密码）
     * 获取到的WiFi信息会自动同步到连接框
     */
    fun getGlassesLanWifiInfo() {
        if (!isDeviceConnected()) {
            operationResult.postValue("设备未连接，无法获取WiFi信息")
            return
        }

        try {
            // LAN Wi-Fi info goes through the service query rather than a raw command. A null pair
            // means timeout or no data, and null fields become empty strings, so (null, "pw") is
            // handled as ("", "pw").
            aiGlassesService.queryLanWifiInfo { wifiInfo ->
                if (wifiInfo != null) {
                    handleLanWifiInfo(Pair(wifiInfo.first.orEmpty(), wifiInfo.second.orEmpty()))
                } else {
                    operationResult.postValue("获取局域网WiFi信息失败: 超时或无数据")
                }
            }
        } catch (e: Exception) {
            operationResult.postValue("获取局域网WiFi信息异常: ${e.message}")
            AppLog.e(TAG, "获取局域网WiFi信息异常", e)
        }
    }

    /**
     * 获取眼镜广域网网络状态
     * 通过协议 21(主) 26(子) 5(param) 获取广域网网络状态
     */
    fun getGlassesWanStatus() {
        if (!isDeviceConnected()) {
            operationResult.postValue("设备未连接，无法获取广域网状态")
            return
        }

        try {
            // Parameter byte 5 pairs with AIGlassesWanStatusEvent.
            val data = SendData.getProtocol(21.toByte(), 26.toByte(), byteArrayOf(5))
            writeDataWithEvent(
                data = data,
                eventClass = AIGlassesWanStatusEvent::class.java,
                eventTimeoutMs = 10000L,
                maxRetries = 3,
                retryDelayMs = 1000L,
                onSuccess = { event ->
                    handleWanStatusEvent(event)
                },
                onTimeout = {
                    operationResult.postValue("获取广域网状态超时")
                },
                onFailed = { status ->
                    operationResult.postValue("获取广域网状态失败: $status")
                }
            )
        } catch (e: Exception) {
            operationResult.postValue("获取广域网状态异常: ${e.message}")
            AppLog.e(TAG, "获取广域网状态异常", e)
        }
    }

    /**
     * 获取眼镜广域网 WiFi 信息
     * 通过协议 21(主) 26(子) 19(param) 获取广域网 WiFi 信息
     */
    fun getGlassesWanWifiInfo() {
        if (!isDeviceConnected()) {
            operationResult.postValue("设备未连接，无法获取广域网WiFi信息")
            return
        }

        try {
            // Parameter byte 19 pairs with AIGlassesWanWifiInfoEvent; a successful answer also
            // clears the WAN SSID and password input fields.
            val data = SendData.getProtocol(21.toByte(), 26.toByte(), byteArrayOf(19))
            writeDataWithEvent(
                data = data,
                eventClass = AIGlassesWanWifiInfoEvent::class.java,
                eventTimeoutMs = 10000L,
                maxRetries = 3,
                retryDelayMs = 1000L,
                onSuccess = { event ->
                    handleWanWifiInfoEvent(event)
                },
                onTimeout = {
                    operationResult.postValue("获取广域网WiFi信息超时")
                },
                onFailed = { status ->
                    operationResult.postValue("获取广域网WiFi信息失败: $status")
                }
            )
        } catch (e: Exception) {
            operationResult.postValue("获取广域网WiFi信息异常: ${e.message}")
            AppLog.e(TAG, "获取广域网WiFi信息异常", e)
        }
    }

    /**
     * 蓝牙下发：设置眼镜侧广域网 WiFi
     */
    fun setGlassesWanWifi(ssid: String, password: String) {
        if (!isDeviceConnected()) {
            operationResult.postValue("设备未连接，无法设置WiFi")
            return
        }
        try {
            // Uses a 15 000 ms timeout. On success a WAN info query follows, which rechecks the
            // connection and, when answered, empties the WAN input fields that held these values.
            val data = SendData.getAiGlassesWanSetting(ssid, password)
            writeData(data, 15000L) { success: Boolean, errorMsg: String? ->
                if (success) {
                    operationResult.postValue("WiFi设置成功")
                    // 设置成功后拉取最新信息
                    getGlassesWanWifiInfo()
                } else {
                    operationResult.postValue("WiFi设置失败: $errorMsg")
                }
            }
        } catch (e: Exception) {
            operationResult.postValue("WiFi设置异常: ${e.message}")
            AppLog.e(TAG, "WiFi设置异常", e)
        }
    }

    /**
     * 刷新所有网络状态信息
     * 获取局域网和广域网的状态及WiFi信息
     */
    fun refreshAllNetworkInfo() {
        if (!isDeviceConnected()) {
            operationResult.postValue("设备未连接，无法获取网络信息")
            return
        }

        // Posted before the four requests; each request repeats the connection check and
        // overwrites this message with its own result as it arrives.
        operationResult.postValue("正在获取网络信息...")
        
        // 获取局域网和广域网状态
        getGlassesLanStatus()
        // The requests go out back to back without waiting for each other. Both status answers
        // write networkStatus, so whichever arrives last is shown.
        getGlassesWanStatus()
        // 获取局域网和广域网的WiFi信息
        getGlassesLanWifiInfo()
        getGlassesWanWifiInfo()
    }

    /**
     * 开始监听网络状态变化
     * 目前仅记录日志
     */
    fun startNetworkStateMonitoring() {
        AppLog.i(TAG, "开始监听网络状态变化")
    }

    /**
     * 停止监听网络状态变化
     * 目前仅记录日志
     */
    fun stopNetworkStateMonitoring() {
        AppLog.i(TAG, "停止监听网络状态变化")
    }

    /**
     * 处理局域网网络状态事件
     */
    private fun handleLanStatusEvent(event: AIGlassesLanStatusEvent) {
        try {
            val statusInfo = StringBuilder()
            statusInfo.append("局域网状态:\n")
            // The event is not parsed; the text is its class name plus its toString output, so
            // what appears depends entirely on the event class.
            statusInfo.append("事件类型: ${event.javaClass.simpleName}\n")
            statusInfo.append("原始数据: $event")
            networkStatus.postValue(statusInfo.toString())
            operationResult.postValue("获取局域网状态成功")
            AppLog.d(TAG, "局域网状态: $statusInfo")
        } catch (e: Exception) {
            operationResult.postValue("解析局域网状态失败: ${e.message}")
            AppLog.e(TAG, "解析局域网状态失败", e)
        }
    }

    /**
     * 处理广域网网络状态事件
     */
    private fun handleWanStatusEvent(event: AIGlassesWanStatusEvent) {
        try {
            val statusInfo = StringBuilder()
            statusInfo.append("广域网状态:\n")
            statusInfo.append("事件类型: ${event.javaClass.simpleName}\n")
            // Same rendering as the LAN handler; it writes the same networkStatus field, replacing
            // any LAN status shown there.
            statusInfo.append("原始数据: $event")
            networkStatus.postValue(statusInfo.toString())
            operationResult.postValue("获取广域网状态成功")
            AppLog.d(TAG, "广域网状态: $statusInfo")
        } catch (e: Exception) {
            operationResult.postValue("解析局域网状态失败: ${e.message}")
            AppLog.e(TAG, "解析局域网状态失败", e)
        }
    }

    /**
     * 处理广域网 WiFi 信息事件
     */
    private fun handleWanWifiInfoEvent(event: AIGlassesWanWifiInfoEvent) {
        try {
            val wifiInfoText = StringBuilder()
            wifiInfoText.append("广域网WiFi信息:\n")
            wifiInfoText.append("事件类型: ${event.javaClass.simpleName}\n")
            // As with the status events, only the class name and toString output are shown.
            wifiInfoText.append("原始数据: $event")
            wanWifiInfo.postValue(wifiInfoText.toString())
            // 置空眼镜广域网 WiFi 设置输入框
            glassesWanSsid.postValue("")
            // Runs after every successful WAN info answer, including the one that follows
            // setGlassesWanWifi, so the inputs are empty once a setting has been confirmed.
            glassesWanPassword.postValue("")
            operationResult.postValue("获取广域网WiFi信息成功")
            AppLog.d(TAG, "广域网WiFi信息: $wifiInfoText")
        } catch (e: Exception) {
            operationResult.postValue("解析广域网WiFi信息失败: ${e.message}")
            AppLog.e(TAG, "解析广域网WiFi信息失败", e)
        }
    }

    /**
     * 处理局域网 WiFi 信息
     * 获取到的WiFi信息会自动同步到连接框
     */
    private fun handleLanWifiInfo(wifiInfo: Pair<String, String>) {
        try {
            val wifiInfoText = StringBuilder()
            wifiInfoText.append("局域网WiFi信息:\n")
            // The "SSID: " and "密码: " labels, each on its own line, are the format
            // syncLanWifiToEditBox parses back, so changing them breaks that sync; ("Home",
            // "abc123") gives "局域网WiFi信息:\nSSID: Home\n密码: abc123\n".
            wifiInfoText.append("SSID: ${wifiInfo.first}\n")
            wifiInfoText.append("密码: ${wifiInfo.second}\n")
            
            // 保存局域网WiFi信息到对应的LiveData
            lanWifiInfo.postValue(wifiInfoText.toString())
            
            // 同步到连接框
            glassesLanSsid.postValue(wifiInfo.first)
            // Empty values are posted as they are, unlike in syncLanWifiToEditBox, which refuses
            // blank values.
            glassesLanPassword.postValue(wifiInfo.second)
            operationResult.postValue("获取局域网WiFi信息成功，已自动同步到连接框，可直接测试连接")
            // 日志中不输出密码
            AppLog.d(TAG, "局域网WiFi信息: SSID: ${wifiInfo.first}")
        } catch (e: Exception) {
            operationResult.postValue("解析局域网WiFi信息失败: ${e.message}")
            AppLog.e(TAG, "解析局域网WiFi信息失败", e)
        }
    }

    /**
     * 手动同步局域网WiFi信息到连接框
     * 将已获取的局域网WiFi信息手动同步到连接框
     */
    fun syncLanWifiToEditBox() {
        // .value only reflects a postValue once the main thread has processed it, so right after
        // handleLanWifiInfo posts, this can still read the earlier text.
        val currentWifiInfo = lanWifiInfo.value
        if (currentWifiInfo.isNullOrBlank() || !currentWifiInfo.contains("SSID:") || !currentWifiInfo.contains("密码:")) {
            operationResult.postValue("请先获取局域网WiFi信息")
            return
        }
        
        // 解析WiFi信息并同步到连接框
        try {
            val lines = currentWifiInfo.split("\n")
            var ssid = ""
            var password = ""
            
            for (line in lines) {
                when {
                    // substring(6) drops "SSID: "; substring(3) drops 密, 码 and the colon, leaving
                    // a space that trim removes. With the example above this yields "Home" and
                    // "abc123"; trim also strips spaces at the ends of the values themselves.
                    line.startsWith("SSID: ") -> ssid = line.substring(6).trim()
                    line.startsWith("密码: ") -> password = line.substring(3).trim()
                }
            }
            
            // Both values must be non-blank, so info with an empty password cannot be synced here
            // even though handleLanWifiInfo fills the fields directly.
            if (ssid.isNotBlank() && password.isNotBlank()) {
                glassesLanSsid.postValue(ssid)
                glassesLanPassword.postValue(password)
                operationResult.postValue("已同步局域网WiFi信息到连接框")
            } else {
                operationResult.postValue("局域网WiFi信息不完整，无法同步")
            }
        } catch (e: Exception) {
            operationResult.postValue("同步局域网WiFi信息失败: ${e.message}")
            AppLog.e(TAG, "同步局域网WiFi信息失败", e)
        }
    }

    /**
     * 连接局域网 WiFi（本地控制手机 Wi-Fi）
     * 通过手机本机 Wi-Fi 连接到眼镜局域网 WiFi
     */
    fun connectToLanWifi(ssid: String, password: String) {
        // The guards and Wi-Fi enabling follow connectToWifi; only the helper call and its time
        // limit differ.
        if (ssid.isBlank()) {
            operationResult.postValue("请输入WiFi名称")
            return
        }
        
        viewModelScope.launch {
            try {
                val wifiManager = wifiManagerHelper
                if (wifiManager == null) {
                    operationResult.postValue("WiFi管理器未初始化")
                    return@launch
                }
                
                operationResult.postValue("正在连接局域网WiFi: $ssid...")
                
                // 检查WiFi是否开启，如果没开启则尝试开启
                if (!wifiManager.isWifiEnabled()) {
                    operationResult.postValue("WiFi未开启，正在尝试开启...")
                    val enabled = wifiManager.enableWifi()
                    if (!enabled) {
                        operationResult.postValue("无法开启WiFi，请手动开启后重试")
                        return@launch
                    }
                }
                
                // 尝试连接局域网WiFi并等待结果
                val success = wifiManager.connectToLanWifiAndWait(ssid, password, 45000L)
                
                // success comes from connectToLanWifiAndWait with a 45 000 ms limit, longer than
                // the 30 000 ms used by connectToWifi.
                if (success) {
                    operationResult.postValue("局域网WiFi连接成功: $ssid")
                    updateWifiStatus()
                } else {
                    operationResult.postValue("局域网WiFi连接失败: $ssid，请检查密码是否正确")
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "局域网WiFi连接异常: ${e.message}")
                operationResult.postValue("局域网WiFi连接异常: ${e.message}")
            }
        }
    }

    /**
     * 测试网络连接状态
     * 检查当前网络连接是否正常
     */
    fun testNetworkConnection() {
        // No traffic is sent; the result rests only on the helper's availability flag and whether
        // a current Wi-Fi is known.
        viewModelScope.launch {
            try {
                operationResult.postValue("正在测试网络连接...")
                
                val wifiManager = wifiManagerHelper
                if (wifiManager != null) {
                    val isAvailable = wifiManager.isWifiAvailable()
                    val currentWifi = wifiManager.getCurrentWifiInfo()
                    
                    // Both conditions are required: available but with no current Wi-Fi still
                    // reports 网络连接异常.
                    if (isAvailable && currentWifi != null) {
                        operationResult.postValue("网络连接正常，当前连接: $currentWifi")
                    } else {
                        operationResult.postValue("网络连接异常，未连接到WiFi")
                    }
                } else {
                    operationResult.postValue("WiFi管理器未初始化")
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "网络连接测试异常: ${e.message}")
                operationResult.postValue("网络连接测试异常: ${e.message}")
            }
        }
    }

    override fun onCleared() {
        // After the base cleanup, the helper is told to release its resources; the reference
        // itself is left in place.
        super.onCleared()
        // 清理 WiFi 资源
        wifiManagerHelper?.cleanup()
    }
}
