/*
 * Manages the glasses' Wi-Fi settings screen state: a LiveData list of networks, scan and update
 * flags, and commands relayed to aiGlassesService. The network list is seeded from hotspots cached
 * in GlobalStateManager when the object is built. Later it is merged with hotspot scan events that
 * arrive through onMessageEvent, not from the scanWifiNetworks call itself. Connect, add, delete
 * and query commands send their results back through SDK callbacks, which are turned into toasts
 * and caller callbacks. Stored per-MAC Wi-Fi records are read from repositories on Dispatchers.IO,
 * and UI callbacks are switched back to Dispatchers.Main.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesScannedWifiHotspotsEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanListEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWifiHotspot
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.blankj.utilcode.util.StringUtils as SdkStringUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.entity.NetworkConnectionInfo
import com.fenrozo.smartwatch.app.db.repository.AIGlassesWanWifiListInfoRepository
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.db.repository.NetworkConnectionInfoRepository
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.model.home.WiFiNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Members used here but not declared in this class are resolved from AiGlassesBaseViewModel's
 * scope. These include aiGlassesService, mHandler, launchUI, getCurrentDeviceMac, TAG and the
 * logI/logD/logW/logE helpers.
 */
class WiFiSettingsViewModel : AiGlassesBaseViewModel() {

    /**
     * Backing list shown to the UI. It is written by cache init, the scan event handler, both
     * clear methods and the scan failure path. Each write replaces the whole list rather than
     * changing it in place.
     */
    private val _availableNetworks = MutableLiveData<List<WiFiNetwork>>()
    /**
     * Exposes the same MutableLiveData instance, so anything assigned through availableNetworks
     * also changes _availableNetworks.
     */
    var availableNetworks: MutableLiveData<List<WiFiNetwork>> = _availableNetworks

    /**
     * Holds setRes from the most recent connectToWifi callback and starts as false. It is stored
     * whatever status came back with it.
     */
    var wanStatusConnectionResult = MutableLiveData<Boolean>(false)
    /**
     * Set to true at the start of scanWifiNetworks and reset in its finally block once
     * queryScannedWifiHotspots returns or throws. It does not wait for the hotspot event.
     */
    private val _isScanning = MutableLiveData<Boolean>()
    var isScanning: MutableLiveData<Boolean> = _isScanning

    /**
     * Pulse flag: set to true when an AIGlassesWanListEvent arrives and posted back to false about
     * one second later.
     */
    private val _wanWifiListUpdated = MutableLiveData<Boolean>(false)
    var wanWifiListUpdated: MutableLiveData<Boolean> = _wanWifiListUpdated

    /**
     * Pulse flag like _wanWifiListUpdated, driven by AIGlassesWanWifiInfoEvent.
     */
    private val _wanWifiInfoUpdated = MutableLiveData<Boolean>(false)
    var wanWifiInfoUpdated: MutableLiveData<Boolean> = _wanWifiInfoUpdated

    /**
     * 懒加载获取设备状态仓库实例
     */
    private val repo by lazy { DeviceStatusRepository.getInstance() }

    /**
     * Looked up by MAC address in getConnectedDeviceInfo.
     */
    private val repoNetworkConnectionInfo by lazy { NetworkConnectionInfoRepository.getInstance() }

    /**
     * Stored WAN Wi-Fi records per device MAC. It is used by the delete, password and
     * previously-connected lookups.
     */
    private val repoWanWifiList by lazy { AIGlassesWanWifiListInfoRepository.getInstance() }

    /**
     * Runs during construction, so observers see cached hotspots before any new scan event
     * arrives.
     */
    init {
        // 在初始化时检查缓存的WiFi热点数据
        initializeCachedWifiHotspots()
    }


    /**
     * 将设备WiFi热点转换为系统WiFi网络列表
     *
     * @param hotspots 扫描到的WiFi热点列表
     * @return 转换后的WiFi网络列表
     */
    private fun convertDeviceHotspotsToWiFiNetworks(hotspots: List<AIGlassesWifiHotspot>): List<WiFiNetwork> {
        // Only ssid and signalStrength come from the hotspot; bssid is "", frequency is 0 and
        // security is UNKNOWN. Because UNKNOWN is not NONE, connecting to any of these networks
        // needs a non-null password. Filtering happens after mapping, so three hotspots with one
        // empty SSID yield two networks. A whitespace-only SSID is not empty and is kept.
        return hotspots.map { hotspot ->
            WiFiNetwork(
                ssid = hotspot.ssid,
                bssid = "",
                signalStrength = hotspot.signalStrength,
                frequency = 0,
                security = WiFiNetwork.SecurityType.UNKNOWN
            )
        }.filter { network ->
            // 过滤掉无效的网络信息（如SSID为空的网络）
            network.ssid.isNotEmpty()
        }
    }

    /**
     * 根据能力描述确定WiFi网络的安全类型
     *
     * @param capabilities WiFi网络的能力描述字符串
     * @return 对应的安全类型枚举值
     */
    private fun determineSecurityType(capabilities: String): WiFiNetwork.SecurityType {
        // Order matters because "WPA3" and "WPA2" both contain "WPA". For example
        // "[WPA2-PSK-CCMP]" gives WPA2 rather than WPA. Matching is case-sensitive, and an empty
        // string falls through to NONE.
        return when {
            capabilities.contains("WPA3") -> WiFiNetwork.SecurityType.WPA3
            capabilities.contains("WPA2") -> WiFiNetwork.SecurityType.WPA2
            capabilities.contains("WPA") -> WiFiNetwork.SecurityType.WPA
            capabilities.contains("WEP") -> WiFiNetwork.SecurityType.WEP
            else -> WiFiNetwork.SecurityType.NONE
        }
    }

    /**
     * 处理扫描到的WiFi热点事件
     *
     * @param event AI眼镜WiFi热点扫描完成事件
     */
    private fun handleAIGlassesScannedWifiHotspotsEvent(event: AIGlassesScannedWifiHotspotsEvent) {
        // Flow: the current list is treated as the system side and the new hotspots as the device
        // side. They are merged, and the result replaces the LiveData value.
        logI("handleAIGlassesScannedWifiHotspotsEvent", "收到扫描到的WiFi热点事件，热点数量: ${event.wifiHotspots.size}")

        // 获取当前可用网络列表（包括系统扫描的网络）
        val currentNetworks = _availableNetworks.value ?: emptyList()

        // 将设备新扫描到的WiFi热点转换为系统WiFi网络对象
        val deviceNetworks = convertDeviceHotspotsToWiFiNetworks(event.wifiHotspots)

        // 合并当前网络和设备网络，避免重复
        val mergedNetworks = mergeDeviceAndSystemNetworks(deviceNetworks, currentNetworks)

        // 更新LiveData中的网络列表
        _availableNetworks.value = mergedNetworks

        logI("handleAIGlassesScannedWifiHotspotsEvent", "合并后网络数量: ${mergedNetworks.size}")

        // 记录每个扫描到的WiFi热点信息
        event.wifiHotspots.forEachIndexed { index, hotspot ->
            logD(
                "handleAIGlassesScannedWifiHotspotsEvent",
                "热点[$index]: SSID=${hotspot.ssid}"
            )
        }
    }

    /**
     * 处理AI眼镜广域网WiFi列表查询结果事件
     *
     * @param event AI眼镜广域网WiFi列表查询结果事件
     */
    private fun handleAIGlassesWanListEvent(event: AIGlassesWanListEvent) {
        // Only the size and the id/name of each item are used. The list itself is not stored by
        // this handler.
        logI("handleAIGlassesWanListEvent", "收到广域网WiFi列表事件，WiFi数量: ${event.wifiList.size}")

        // 设置广域网WiFi列表更新标志
        _wanWifiListUpdated.postValue(true)

        // 1秒后重置WiFi列表更新标志
        mHandler.postDelayed({ _wanWifiListUpdated.postValue(false) }, 1000L)

        // 记录获取到的广域网WiFi列表信息
        event.wifiList.forEachIndexed { index, item ->
            logD("handleAIGlassesWanListEvent", "WiFi[$index]: ID=${item.id}, 名称=${item.name}")
        }
    }

    /**
     * 处理广域网WiFi连接信息事件
     *
     * @param event 广域网WiFi连接信息事件
     */
    private fun handleAIGlassesWanWifiInfoEvent(event: AIGlassesWanWifiInfoEvent) {
        // Logs only the password length, never the password.
        logI("handleAIGlassesWanWifiInfoEvent", "收到广域网WiFi连接信息事件: SSID=${event.ssid}, 密码长度=${event.password.length}")

        // 设置广域网WiFi信息更新标志
        _wanWifiInfoUpdated.postValue(true)

        // 1秒后重置广域网WiFi信息更新标志
        mHandler.postDelayed({ _wanWifiInfoUpdated.postValue(false) }, 1000L)

        // isBlank counts a whitespace-only SSID as not connected. This branch only changes the log
        // text.
        if (event.ssid.isBlank()) {
            logD("handleAIGlassesWanWifiInfoEvent", "当前未连接WiFi")
        } else {
            logD("handleAIGlassesWanWifiInfoEvent", "当前连接的WiFi: ${event.ssid}")
        }
    }

    /**
     * 处理WiFi连接过程中的异常情况
     *
     * @param e 捕获的异常
     * @param onComplete 完成回调
     * @param onConnectionResult 连接结果回调
     */
    private fun handleWifiConnectionException(
        e: Exception,
        onComplete: (() -> Unit)?,
        onConnectionResult: ((Boolean, String?) -> Unit)?
    ) {
        // onComplete runs first, so progress UI is closed even though the toast and callback
        // follow.
        onComplete?.invoke()

        AppLog.e(
            TAG,
            "设置AI眼镜WiFi失败: ${e.message}",
            e
        )

        // Formats the failure text with e.message, or with "" when the exception has no message.
        val errorMessage = StringUtils.getString(
            R.string.ai_glasses_wifi_setup_failed,
            e.message ?: ""
        )
        ToastUtils.showShort(errorMessage)
        // The caller gets the same formatted text that the toast showed.
        onConnectionResult?.invoke(false, errorMessage)
    }

    /**
     * 处理WiFi连接失败的情况
     *
     * @param onConnectionResult 连接结果回调
     */
    private fun handleWifiConnectionFailed(onConnectionResult: ((Boolean, String?) -> Unit)?) {
        ToastUtils.showShort(R.string.wifi_connection_failed)
        // The toast uses a string resource, while the callback gets a fixed literal message.
        onConnectionResult?.invoke(false, "连接失败，可能是密码错误")
    }

    /**
     * 处理WiFi连接结果
     *
     * @param setRes 设置WiFi的结果
     * @param code 错误码
     * @param status WiFi连接状态
     * @param onComplete 完成回调
     * @param onConnectionResult 连接结果回调
     */
    private fun handleWifiConnectionResult(
        setRes: Boolean,
        code: String?,
        status: AIGlassesWanStatusEvent.WanConnectionStatus?,
        onComplete: (() -> Unit)?,
        onConnectionResult: ((Boolean, String?) -> Unit)?
    ) {
        // onComplete runs for every outcome, including a null status, before the status is
        // dispatched.
        onComplete?.invoke()
        // Stores setRes independently of status, so this flag alone does not say the device
        // connected.
        wanStatusConnectionResult.value = setRes

        // Dispatches on the device's reported status. A null status means no status came back, and
        // it goes to the timeout path along with code.
        when (status) {
            AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTED -> {
                handleWifiConnectionSuccess(onConnectionResult)
            }

            AIGlassesWanStatusEvent.WanConnectionStatus.NOT_CONNECTED -> {
                handleWifiNotConnected(onConnectionResult)
            }

            AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTION_FAILED -> {
                handleWifiConnectionFailed(onConnectionResult)
            }

            AIGlassesWanStatusEvent.WanConnectionStatus.PASSWORD_ERROR -> {
                handleWifiPasswordError(onConnectionResult)
            }

            null -> {
                handleWifiConnectionTimeout(code, onConnectionResult)
            }
        }
    }

    /**
     * 处理WiFi连接成功的情况
     *
     * @param onConnectionResult 连接结果回调
     */
    private fun handleWifiConnectionSuccess(onConnectionResult: ((Boolean, String?) -> Unit)?) {
        // Order: toast, then the caller's success callback, then a list refresh so stored networks
        // can be re-queried.
        ToastUtils.showShort(R.string.wifi_connection_success)
        onConnectionResult?.invoke(true, null)
        // 连接成功后自动查询更新广域网WiFi列表
        refreshWanWifiList()
    }

    /**
     * 处理WiFi连接超时的情况
     *
     * @param code 错误码，如果为空则表示超时
     * @param onConnectionResult 连接结果回调
     */
    private fun handleWifiConnectionTimeout(
        code: String?,
        onConnectionResult: ((Boolean, String?) -> Unit)?
    ) {
        // Worked cases: code "E12" produces wifi_connection_failed_with_code filled with "E12" and
        // a toast. A null code produces connection_timeout text, which is passed only to the
        // callback with no toast.
        val errorMessage = code?.let {
            StringUtils.getString(R.string.wifi_connection_failed_with_code, code)
        } ?: SdkStringUtils.getString(R.string.connection_timeout)
        // Only a coded failure is toasted; the timeout text reaches the caller alone.
        if (code != null) {
            ToastUtils.showShort(errorMessage)
        }
        onConnectionResult?.invoke(false, errorMessage)
    }

    /**
     * 处理WiFi未连接的情况
     *
     * @param onConnectionResult 连接结果回调
     */
    private fun handleWifiNotConnected(onConnectionResult: ((Boolean, String?) -> Unit)?) {
        // The toast and the callback use different resources: wifi_not_connected and
        // not_connected.
        ToastUtils.showShort(R.string.wifi_not_connected)
        onConnectionResult?.invoke(false, SdkStringUtils.getString(R.string.not_connected))
    }

    /**
     * 处理WiFi密码错误的情况
     *
     * @param onConnectionResult 连接结果回调
     */
    private fun handleWifiPasswordError(onConnectionResult: ((Boolean, String?) -> Unit)?) {
        // The toast and the callback use the same resource text.
        ToastUtils.showShort(R.string.manual_wifi_password_incorrect)
        onConnectionResult?.invoke(
            false,
            SdkStringUtils.getString(R.string.manual_wifi_password_incorrect)
        )
    }

    /**
     * 初始化缓存的WiFi热点数据
     */
    private fun initializeCachedWifiHotspots() {
        // The try keeps a failure in GlobalStateManager from escaping init and aborting
        // construction; it is logged instead.
        try {
            // 从GlobalStateManager获取缓存的WiFi热点
            val cachedHotspots = GlobalStateManager.getInstance().getScannedWifiHotspots()

            // With no cache, _availableNetworks is left unset, so its value stays null until a
            // scan event or clear.
            if (cachedHotspots.isEmpty()) {
                logD("initializeCachedWifiHotspots", "GlobalStateManager中没有缓存的WiFi热点数据")
                return
            }

            logI("initializeCachedWifiHotspots", "从GlobalStateManager获取到 ${cachedHotspots.size} 个缓存的WiFi热点")

            // 将缓存的设备WiFi热点转换为系统WiFi网络对象
            val cachedNetworks = convertDeviceHotspotsToWiFiNetworks(cachedHotspots)

            // 更新LiveData
            _availableNetworks.value = cachedNetworks

            logI("initializeCachedWifiHotspots", "成功初始化缓存的WiFi热点到_availableNetworks，网络数量: ${cachedNetworks.size}")

            // 记录每个缓存的WiFi热点信息
            cachedHotspots.forEachIndexed { index, hotspot ->
                logD("initializeCachedWifiHotspots",
                    "缓存热点[$index]: SSID=${hotspot.ssid}, 信号强度=${hotspot.signalStrength}")
            }

        } catch (e: Exception) {
            logE("initializeCachedWifiHotspots", "初始化缓存的WiFi热点失败: ${e.message}", e)
        }
    }

    /**
     * 合并设备扫描到的WiFi和系统扫描到的WiFi网络
     * SSID重复时保留系统扫描到的信息，避免重复
     *
     * @param deviceNetworks 设备扫描到的WiFi网络
     * @param systemNetworks 系统扫描到的WiFi网络
     * @return 合并后的WiFi网络列表
     */
    private fun mergeDeviceAndSystemNetworks(
        deviceNetworks: List<WiFiNetwork>,
        systemNetworks: List<WiFiNetwork>
    ): List<WiFiNetwork> {
        // Device entries whose SSID is absent from the system list are added first, then the whole
        // system list. distinctBy then keeps the first entry per SSID. For example, device [A, B,
        // B] and system [A, C] become [B, B, A, C] and then [B, A, C].
        val mergedNetworks = mutableListOf<WiFiNetwork>()
        val systemSSIDs = systemNetworks.map { it.ssid }.toSet()

        // 首先添加设备扫描到的网络（避免与系统扫描重复）
        deviceNetworks.forEach { deviceNetwork ->
            if (!systemSSIDs.contains(deviceNetwork.ssid)) {
                mergedNetworks.add(deviceNetwork)
            }
        }

        // 然后添加系统扫描到的网络
        mergedNetworks.addAll(systemNetworks)

        // 去重，基于SSID
        val uniqueNetworks = mergedNetworks.distinctBy { it.ssid }

        return uniqueNetworks
    }

    /**
     * 清空ViewModel中的所有数据
     */
    fun clearAllData() {
        // Resets the list and both pulse flags, but leaves isScanning and
        // wanStatusConnectionResult unchanged.
        logI("clearAllData", "开始清空ViewModel中的所有数据")

        // 清空可用网络数据
        _availableNetworks.value = emptyList()

        // 重置广域网WiFi更新标志
        _wanWifiListUpdated.value = false
        _wanWifiInfoUpdated.value = false

        logI("clearAllData", "ViewModel中的所有数据已清空")
    }

    /**
     * 仅清空可用网络数据
     */
    fun clearAvailableNetworksOnly() {
        logI("clearAvailableNetworksOnly", "开始清空可用网络数据")
        // Leaves the WAN update flags untouched, unlike clearAllData.
        _availableNetworks.value = emptyList()
        logI("clearAvailableNetworksOnly", "可用网络数据已清空")
    }

    /**
     * 连接到指定的WiFi网络
     *
     * @param network 要连接的WiFi网络信息
     * @param password WiFi密码（对于开放网络为null）
     * @param onComplete 连接完成回调
     * @param onConnectionResult 连接结果回调，参数为连接结果和错误信息
     */
    fun connectToWifi(
        network: WiFiNetwork,
        password: String? = null,
        onComplete: (() -> Unit)? = null,
        onConnectionResult: ((Boolean, String?) -> Unit)? = null
    ) {
        // The result arrives later through the setWanSetting callback. onComplete is invoked
        // there, by the validation failure path or by the catch block, not at the end of this
        // block.
        launchUI {
            try {
                // A false return means validation already ran onComplete and onConnectionResult,
                // so this only needs to return.
                if (!validateWifiConnectionInput(
                        network,
                        password,
                        onComplete,
                        onConnectionResult
                    )
                ) {
                    return@launchUI
                }

                // 发送WiFi连接命令到AI眼镜
                aiGlassesService.setWanSetting(
                    network.ssid,
                    password ?: ""
                ) { setRes, code, wanStatusCode ->
                    handleWifiConnectionResult(
                        setRes,
                        code,
                        wanStatusCode,
                        onComplete,
                        onConnectionResult
                    )
                }
            } catch (e: Exception) {
                // Turns a thrown exception into onComplete, a log entry, a toast and a false
                // result for the caller.
                handleWifiConnectionException(e, onComplete, onConnectionResult)
            }
        }
    }


    /**
     * 删除WiFi网络
     * @param macAddress 设备MAC地址
     * @param ssid WiFi网络SSID
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    fun deleteWifiNetwork(
        macAddress: String,
        ssid: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Flow: load the stored records for the MAC, pick the first whose name equals the SSID
        // exactly, and ask the device to delete just that record.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 根据MAC地址和SSID精确查找WiFi信息
                repoWanWifiList.getWifiListByMacAddressAsync(macAddress) { wanWifiList ->
                    val wanWifiToDelete = wanWifiList?.find { it.name == ssid }

                    if (wanWifiToDelete != null) {
                        // 调用SDK删除WiFi网络
                        aiGlassesService.deleteWanWifi(
                            listOf(wanWifiToDelete)
                        ) { success, errorMessage ->
                            if (success) {
                                // 删除成功，刷新WiFi列表
                                refreshWanWifiList()

                                // Blocks the callback's thread for one second between requesting a
                                // list refresh and starting a new scan.
                                Thread.sleep(1000)
                                // 删除成功后重新扫描WiFi热点
                                scanWifiNetworks()

                                // Toast and caller callbacks are moved to Main because the thread
                                // of the SDK callback is not assumed.
                                viewModelScope.launch(Dispatchers.Main) {
                                    ToastUtils.showShort(R.string.wifi_delete_success)
                                    onSuccess()
                                }
                            } else {
                                viewModelScope.launch(Dispatchers.Main) {
                                    ToastUtils.showShort(
                                        StringUtils.getString(
                                            R.string.wifi_delete_failed,
                                            errorMessage ?: ""
                                        )
                                    )
                                    // The toast shows the formatted resource text, while onError
                                    // gets the raw message or a fixed fallback.
                                    onError(errorMessage ?: "未知错误")
                                }
                            }
                        }
                    } else {
                        // No matching stored record still ends in onSuccess after a not-found
                        // toast, so callers treat an absent network as deleted.
                        viewModelScope.launch(Dispatchers.Main) {
                            ToastUtils.showShort(R.string.wifi_not_found)
                            onSuccess()
                        }
                    }
                }
            } catch (e: Exception) {
                // This catch covers only exceptions thrown while starting the lookup. Failures
                // raised later inside the callbacks do not reach it.
                viewModelScope.launch(Dispatchers.Main) {
                    ToastUtils.showShort(R.string.wifi_delete_exception)
                    onError(e.message ?: "未知错误")
                }
            }
        }
    }

    /**
     * 退出AI眼镜的WiFi搜索列表
     */
    fun exitWifiSearchList() {
        logI("exitWifiSearchList", "开始退出WiFi搜索列表")
        // The outcome is only logged; callers get no result.
        aiGlassesService.exitWifiSearchList { success ->
            if (success) {
                logI("exitWifiSearchList", "退出WiFi搜索列表成功")
            } else {
                logW("exitWifiSearchList", "退出WiFi搜索列表失败")
            }
        }
    }

    /**
     * 获取当前连接设备的网络连接信息
     *
     * @param onSuccess 成功回调，参数为网络连接信息
     * @param onError 失败回调
     */
    fun getConnectedDeviceInfo(
        onSuccess: (NetworkConnectionInfo) -> Unit,
        onError: (String) -> Unit
    ) {
        // The repository work runs on IO, and each outcome switches to Main with withContext
        // before calling back.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Without a current device MAC there is nothing to look up, so onError is called
                // and the coroutine ends.
                val currentMac = getCurrentDeviceMac()
                if (currentMac == null) {
                    withContext(Dispatchers.Main) {
                        onError("未获取到设备MAC地址")
                    }
                    return@launch
                }
                // A null result means no record for this MAC and becomes an onError message on
                // Main.
                val info = repoNetworkConnectionInfo.getByMacAddress(currentMac)
                withContext(Dispatchers.Main) {
                    if (info != null) {
                        onSuccess(info)
                    } else {
                        onError("未找到网络连接信息")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onError("获取网络连接信息失败: ${e.message}")
                }
            }
        }
    }

    /**
     * 获取WiFi密码
     * @param macAddress 设备MAC地址
     * @param ssid WiFi网络SSID
     * @param onSuccess 成功回调，参数为WiFi密码
     * @param onError 失败回调
     */
    fun getWifiPassword(
        macAddress: String,
        ssid: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // Same lookup pattern as deleteWifiNetwork: stored records by MAC, then the first exact
        // name match.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 根据MAC地址和SSID精确查找WiFi信息
                repoWanWifiList.getWifiListByMacAddressAsync(macAddress) { wanWifiList ->
                    val targetWifi = wanWifiList?.find { it.name == ssid }

                    // A blank stored password counts as missing. For example, a record found with
                    // "" still ends in onError.
                    if (targetWifi != null && targetWifi.password.isNotBlank()) {
                        viewModelScope.launch(Dispatchers.Main) {
                            onSuccess(targetWifi.password)
                        }
                    } else {
                        viewModelScope.launch(Dispatchers.Main) {
                            // 找不到密码时回调错误
                            onError("WiFi密码不存在")
                        }
                    }
                }
            } catch (e: Exception) {
                viewModelScope.launch(Dispatchers.Main) {
                    onError("获取WiFi密码失败: ${e.message}")
                }
            }
        }
    }

    /**
     * 扫描WiFi网络
     */
    fun scanWifiNetworks() {
        launchUI {
            try {
                // 设置扫描状态为true
                _isScanning.value = true
                // Hotspots found by this request arrive later as AIGlassesScannedWifiHotspotsEvent
                // and are merged by onMessageEvent.
                aiGlassesService.queryScannedWifiHotspots()

            } catch (e: Exception) {
                // 处理扫描异常
                ToastUtils.showShort(
                    StringUtils.getString(
                        R.string.scan_wifi_failed,
                        e.message ?: ""
                    )
                )

                // 清空可用网络列表
                _availableNetworks.value = emptyList()
            } finally {
                // 设置扫描状态为false
                _isScanning.value = false
            }
        }
    }

    /**
     * 验证WiFi连接输入参数
     *
     * @param network 要连接的WiFi网络信息
     * @param password WiFi密码（对于开放网络为null）
     * @param onComplete 连接完成回调
     * @param onConnectionResult 连接结果回调
     * @return 验证是否通过
     */
    private fun validateWifiConnectionInput(
        network: WiFiNetwork,
        password: String?,
        onComplete: (() -> Unit)?,
        onConnectionResult: ((Boolean, String?) -> Unit)?
    ): Boolean {
        // 验证密码是否为空（非开放网络需要密码）
        if (network.security != WiFiNetwork.SecurityType.NONE && password == null) {
            // Reached when security is not NONE and password is null. An empty string still
            // passes. Hotspot-derived networks always carry UNKNOWN, so they need a non-null
            // password here.
            ToastUtils.showShort(R.string.network_password_required)
            onComplete?.invoke()
            onConnectionResult?.invoke(false, "密码不能为空")
            // The callbacks have already run, so connectToWifi just stops.
            return false
        }
        return true
    }

    /**
     * 更新WiFi状态
     *
     * @param mac 设备MAC地址
     * @param enabled WiFi是否开启
     */
    fun updateWifiStatus(mac: String, enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The update runs on IO; failures are only logged and the caller is not notified.
                repo.updateWifiEnabled(mac, enabled)
            } catch (e: Exception) {
                AppLog.e(TAG, "updateWifiStatus error: ${e.message}")
            }
        }
    }

    /**
     * 手动添加新WiFi
     *
     * @param ssid WiFi名称
     * @param password WiFi密码
     * @param onSuccess 成功回调
     * @param onError 失败回调，参数为错误信息
     */
    fun manualAddWifi(
        ssid: String,
        password: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Success needs both setRes true and status CONNECTED. For example, setRes true
                // with PASSWORD_ERROR calls onError with code or the fallback. Unlike
                // connectToWifi, this shows no toast and leaves wanStatusConnectionResult
                // unchanged.
                aiGlassesService.setWanSetting(ssid, password) { setRes, code, status ->
                    viewModelScope.launch(Dispatchers.Main) {
                        if (setRes && status == AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTED) {
                            onSuccess()
                        } else {
                            // A null code falls back to a fixed failure message.
                            onError(code ?: "添加WiFi失败")
                        }
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Exceptions thrown while sending the command are reported on Main.
                    onError(e.message ?: "添加WiFi失败")
                }
            }
        }
    }

    /**
     * 重写onMessageEvent方法，处理广域网WiFi列表查询结果和连接信息查询结果事件
     *
     * @param event 事件对象
     */
    override fun onMessageEvent(event: BaseEvent?) {
        // super runs first so the base class handles the event before the Wi-Fi-specific dispatch.
        // Event types not listed are ignored.
        super.onMessageEvent(event)
        when (event) {
            is AIGlassesWanListEvent -> {
                handleAIGlassesWanListEvent(event)
            }

            is AIGlassesWanWifiInfoEvent -> {
                // 处理广域网WiFi连接信息事件
                handleAIGlassesWanWifiInfoEvent(event)
            }

            is AIGlassesScannedWifiHotspotsEvent -> {
                // 处理扫描到的WiFi热点事件
                handleAIGlassesScannedWifiHotspotsEvent(event)
            }

            else -> Unit
        }
    }


    /**
     * 同步获取之前连接过的WiFi列表
     *
     * @return 连接过的WiFi列表
     */
    fun getPreviouslyConnectedWifiListSync(): List<WiFiNetwork> = runBlocking {
        // runBlocking blocks the caller until the repository returns, so the list can be returned
        // directly. A null MAC or any thrown exception gives an empty list.
        try {
            val currentMac = getCurrentDeviceMac()
            val repositoryList = if (currentMac != null) {
                repoWanWifiList.getWifiListByMacAddress(currentMac)
            } else {
                null
            }
            // A record that fails to convert is logged and dropped alone. For example, three
            // records with one bad record give two networks.
            repositoryList?.mapNotNull { wanWifiInfo ->
                // 使用WiFiNetwork.fromWanWifiInfo创建对象
                try {
                    WiFiNetwork.fromWanWifiInfo(wanWifiInfo)
                } catch (e: Exception) {
                    AppLog.w(TAG, "转换WiFi信息失败: $e")
                    null
                }
            } ?: emptyList()
        } catch (e: Exception) {
            AppLog.w(TAG, "同步获取连接过的WiFi列表失败: ${e.message}")
            emptyList()
        }
    }

    /**
     * 获取连接过的WiFi列表
     */
    fun getPreviouslyConnectedWifiList(
        macAddress: String,
        onSuccess: (List<WiFiNetwork>) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A null repository list becomes an empty list, and onSuccess is still called.
                repoWanWifiList.getWifiListByMacAddressAsync(macAddress) { repositoryList ->
                    // 从AIGlassesWanWifiInfo列表中提取WiFi信息
                    val wifiNetworks = repositoryList?.mapNotNull { wanWifiInfo ->
                        // 使用WiFiNetwork.fromWanWifiInfo创建对象
                        try {
                            WiFiNetwork.fromWanWifiInfo(wanWifiInfo)
                        } catch (e: Exception) {
                            AppLog.w(TAG, "转换WiFi信息失败: $e")
                            null
                        }
                    } ?: emptyList()
                    // 确保在主线程回调
                    viewModelScope.launch(Dispatchers.Main) {
                        onSuccess(wifiNetworks)
                    }
                }
            } catch (e: Exception) {
                // 确保在主线程回调
                viewModelScope.launch(Dispatchers.Main) {
                    // Covers exceptions thrown while starting the lookup, with a fixed fallback
                    // text when the exception has no message.
                    onError(e.message ?: "获取连接过的WiFi列表失败")
                }
            }
        }
    }

    /**
     * 查询固件WiFi连接状态信息
     */
    fun queryFirmwareWifiConnectionStatusInformation(
        onRemoteDataFound: (ssid: String, password: String) -> Unit,
        onShowProgress: () -> Unit,
        onNoData: () -> Unit
    ) {
        // onShowProgress runs immediately. Either onRemoteDataFound or onNoData follows, depending
        // on the queryWanWifiInfo result.
        logI("queryFirmwareWifiConnectionStatusInformation", "开始查询固件WiFi连接状态信息")

        // 显示进度对话框
        onShowProgress()

        queryWanWifiInfo(onSuccess = { ssid: String, password: String ->
            // SDK连接成功，有SSID数据，处理SSID和密码
            onRemoteDataFound(ssid, password)
        }, onFailure = {
            // SDK连接失败或没有SSID数据，回调无数据接口
            onNoData()
        })
    }

    /**
     * 查询固件WiFi连接状态
     */
    fun queryFirmwareWifiConnectionStatus(
        retryCount: Int = 0,
        onConnected: () -> Unit,
        onDisconnected: () -> Unit,
        onError: (errorMessage: String) -> Unit
    ) {
        // retryCount appears only in the not-connected log message; this method does not retry.
        aiGlassesService.queryWanConnectionStatus { isConnected ->
            try {
                // A null result is treated as disconnected rather than as an error.
                if (isConnected == null) {
                    logW("queryFirmwareWifiConnectionStatus", "查询结果为null，视为未连接")
                    onDisconnected()
                } else if (isConnected) {
                    logI("queryFirmwareWifiConnectionStatus", "固件广域网状态: 已连接")
                    onConnected()
                } else {
                    val errorMessage = "查询WiFi信息最终失败，已重试 $retryCount 次"
                    logE("queryFirmwareWifiConnectionStatus", errorMessage)
                    logI("queryFirmwareWifiConnectionStatus", "固件广域网状态: 未连接")
                    onDisconnected()
                }
            } catch (e: Exception) {
                // Exceptions thrown by onConnected or onDisconnected are also caught here, so
                // onError can follow a callback that already ran.
                logE("queryFirmwareWifiConnectionStatus", "查询异常: ${e.message}", e)
                onError(StringUtils.getString(R.string.query_exception, e.message ?: ""))
            }
        }
    }

    /**
     * 查询广域网WiFi信息
     */
    fun queryWanWifiInfo(
        onSuccess: ((ssid: String, password: String) -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) {
        // A null pair, or a null or blank SSID, counts as failure. The password may still be empty
        // on success.
        aiGlassesService.queryWanWifiInfo { pair ->
            if (pair == null || pair.first.isNullOrBlank()) {
                logE("queryWanWifiInfoWithRetry", "查询WiFi信息最终失败")
                onFailure?.invoke()
            } else {
                val ssid = pair.first.orEmpty()
                // 不在日志中输出密码
                logI("queryWanWifiInfoWithRetry", "固件广域网连接信息: $ssid")
                // A null password is passed on as an empty string.
                onSuccess?.invoke(ssid, pair.second.orEmpty())
            }
        }
    }

    /**
     * 刷新广域网WiFi列表
     */
    fun refreshWanWifiList() {
        logI("refreshWanWifiList", "开始刷新广域网WiFi列表")
        // The result is only logged; callers of this method get no data back.
        aiGlassesService.queryWanList { wifiList ->
            if (wifiList != null) {
                logI("refreshWanWifiList", "查询广域网WiFi列表成功，获取到 ${wifiList.size} 个WiFi网络")
            } else {
                logW("refreshWanWifiList", "查询广域网WiFi列表失败或超时")
            }
        }
    }

}
