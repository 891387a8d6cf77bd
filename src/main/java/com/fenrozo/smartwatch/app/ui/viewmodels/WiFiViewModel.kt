package com.fenrozo.smartwatch.app.ui.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.FirmwareVersionUtils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRemoveSleepEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceLinkPriorityEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.global.OtaSilentCheckSession
import com.fenrozo.smartwatch.app.global.OtaUpdateBadgeManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.manager.OtaUpgradeReconnectCoordinator
import com.fenrozo.smartwatch.app.manager.OtaUpgradeSessionManager
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.utils.OtaFileUtils
import com.fenrozo.smartwatch.network.NetworkManager
import com.fenrozo.smartwatch.network.model.OTAUpgradeInfo

import java.io.File
import java.util.Locale

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class WiFiViewModel : AiGlassesBaseViewModel() {

    private val repo: DeviceStatusRepository by lazy { DeviceStatusRepository() }

    init {
        // 监听 OTA 升级重连协调器的事件
        viewModelScope.launch {
            OtaUpgradeReconnectCoordinator.events.collect { event ->
                handleCoordinatorEvent(event)
            }
        }
    }

    private val _sleepSwitchStatus = MutableLiveData<Boolean>()
    val sleepSwitchStatus: MutableLiveData<Boolean> = _sleepSwitchStatus

    private val _voiceLinkPreferBluetooth = MutableLiveData<Boolean>()
    val voiceLinkPreferBluetooth: LiveData<Boolean> = _voiceLinkPreferBluetooth

    private val otaUpdateBadgeManager: OtaUpdateBadgeManager =
        GlobalStateManager.getInstance().otaUpdateBadgeManager
    private val otaSilentCheckSession: OtaSilentCheckSession =
        GlobalStateManager.getInstance().otaSilentCheckSession

    val otaUpgradeResult = MutableLiveData<OTAUpgradeResult>()

    fun applyOtaBadgeCheckResult(deviceMac: String, outcome: OtaCheckOutcome) {
        // A failed check passes null rather than false, so it stays distinct from a confirmed
        // no-update.
        when (outcome) {
            is OtaCheckOutcome.HasUpdate ->
                otaUpdateBadgeManager.applyCheckResult(deviceMac, true, false)
            OtaCheckOutcome.NoUpdate ->
                otaUpdateBadgeManager.applyCheckResult(deviceMac, false, true)
            is OtaCheckOutcome.Failed ->
                otaUpdateBadgeManager.applyCheckResult(deviceMac, null, false)
        }
    }

    private fun cleanTempOtaFiles(downloadedFile: File?, file: File?) {
        // When the debug flag is set, both files are kept and nothing below runs.
        if (SPManager.getBoolean("ota_debug_keep_local_file", false)) {
            AppLog.i(
                TAG,
                "调试模式开启【保留OTA固件】：跳过删除本地固件文件. downloaded=${downloadedFile?.absolutePath}, renamed=${file?.absolutePath}"
            )
            return
        }
        OtaFileUtils.deleteJlBluetoothDownload(downloadedFile)
        // Deletion errors are swallowed so that cleanup never throws to the caller.
        try {
            file?.delete()
        } catch (e: Exception) {
        }
    }

    fun clearOtaState() = OtaUpgradeSessionManager.clear()

    private fun handleAIGlassesRemoveSleepEvent(event: AIGlassesRemoveSleepEvent) {
        AppLog.i(TAG, "收到摘下休眠开关事件: isEnabled=${event.isEnabled}")
        // postValue allows calls from any thread. If several values are posted before the main
        // thread runs, only the last is delivered.
        _sleepSwitchStatus.postValue(event.isEnabled)
    }

    /**
     * 处理语音链路优先设备事件
     */
    private fun handleAIGlassesVoiceLinkPriorityEvent(event: AIGlassesVoiceLinkPriorityEvent) {
        AppLog.i(TAG, "收到语音链路优先事件: preferBluetooth=${event.preferBluetooth}")
        _voiceLinkPreferBluetooth.postValue(event.preferBluetooth)
    }

    fun handleCoordinatorEvent(event: OtaUpgradeReconnectCoordinator.OtaReconnectEvent) {
        when (event) {
            is OtaUpgradeReconnectCoordinator.OtaReconnectEvent.UpgradeInstalling ->
                postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADE_INSTALLING, event.message), null)
            is OtaUpgradeReconnectCoordinator.OtaReconnectEvent.UpgradeSuccess ->
                postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADE_SUCCESS, event.message), event.mac)
            is OtaUpgradeReconnectCoordinator.OtaReconnectEvent.UpgradeFailed ->
                postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADE_FAILED, event.message), null)
        }
    }

    private fun isBatterySufficientForOta(batteryLevel: Int): Boolean {
        // The threshold is inclusive: 30 passes and 29 fails.
        return batteryLevel >= 30
    }

    fun formatOtaCheckErrorMessage(rawErrorMessage: String?, context: Context): String {
        // Null or blank input yields the generic check-failed text.
        val message = rawErrorMessage?.takeIf { it.isNotBlank() } ?: return context.getString(R.string.ota_error_check_failed_generic)
        // Lowercasing with Locale.ROOT keeps the substring matches independent of the device
        // language.
        val lowerMessage = message.lowercase(Locale.ROOT)
        // Order matters: "sockettimeoutexception" also contains "exception", so the timeout branch
        // must stay above the generic exception branch or timeouts would be reported as network
        // failures.
        return when {
            lowerMessage.contains("unable to resolve host") ||
                lowerMessage.contains("no address associated with hostname") ||
                lowerMessage.contains("unknownhostexception") ||
                lowerMessage.contains("network is unreachable") ||
                lowerMessage.contains("failed to connect") ||
                lowerMessage.contains("connectexception") ||
                lowerMessage.contains("connection refused") ||
                lowerMessage.contains("route to host") -> context.getString(R.string.network_failed)

            lowerMessage.contains("timeout") ||
                lowerMessage.contains("timed out") ||
                lowerMessage.contains("sockettimeoutexception") -> context.getString(R.string.connection_timed_out)

            lowerMessage.contains("ssl") ||
                lowerMessage.contains("certificate") ||
                lowerMessage.contains("handshake") -> context.getString(R.string.network_failed)

            // Anything that looks like raw exception or HTTP client text maps to the generic
            // network message; only other messages reach the user verbatim through the format
            // string.
            lowerMessage.contains("exception") ||
                lowerMessage.contains("java.") ||
                lowerMessage.contains("okhttp") -> context.getString(R.string.network_failed)

            else -> context.getString(R.string.ota_error_check_failed, rawErrorMessage)
        }
    }

    /**
     * 将 OTA 接口返回信息解析为检查结果
     */
    fun parseOtaCheckOutcome(upgradeInfo: OTAUpgradeInfo): OtaCheckOutcome {
        // The application context is used, so no Activity is held.
        val context = Utils.getApp()
        return when {
            // An unsuccessful response becomes Failed with a user-facing message built from its
            // error text.
            !upgradeInfo.success -> OtaCheckOutcome.Failed(formatOtaCheckErrorMessage(upgradeInfo.errorMessage, context))
            else -> {
                val otaData = upgradeInfo.data
                when {
                    // Missing data is treated as no update, not as a failure.
                    otaData == null -> OtaCheckOutcome.NoUpdate
                    !otaData.hasUpdate() -> OtaCheckOutcome.NoUpdate
                    else -> OtaCheckOutcome.HasUpdate(otaData)
                }
            }
        }
    }

    /**
     * 执行 OTA 检查
     * <p>获取版本、获取设备名、调用接口。使用协程 + suspendCancellableCoroutine 包装回调请求。</p>
     *
     * @param requireLiveDevice 是否要求设备在线（非 FTP / 杰理蓝牙 OTA 时会先检查设备网络连接）
     * @return 检查结果
     */
    private suspend fun performOtaCheck(
        deviceMac: String,
        deviceName: String,
        requireLiveDevice: Boolean,
    ): OtaCheckOutcome {
        val context = Utils.getApp()
        // The WAN connection check is skipped for FTP and JL Bluetooth OTA, which do not depend on
        // it. A null status counts as not connected.
        if (requireLiveDevice && !PreferenceHelper.shouldUseFtpOta(deviceMac) &&
            !PreferenceHelper.shouldUseJlBluetoothOta(deviceMac)
        ) {
            val isWifiConnected = queryWanConnectionStatusSync()
            if (isWifiConnected != true) {
                return OtaCheckOutcome.Failed(context.getString(R.string.ota_wifi_not_connected))
            }
        }
        val rawVersion = resolveDeviceVersionForOtaCheck(deviceMac, requireLiveDevice)
        if (rawVersion.isNullOrEmpty()) {
            return OtaCheckOutcome.Failed(context.getString(R.string.ota_error_no_version))
        }
        // An empty name key fails the check before any network request is made.
        val otaDeviceNameKey = BluetoothManager.instance.getDeviceBleName(deviceMac, deviceName)
        if (otaDeviceNameKey.isNullOrEmpty()) {
            return OtaCheckOutcome.Failed(context.getString(R.string.ota_error_no_device_name))
        }
        // When no event suffix can be stripped, the raw version is sent unchanged.
        val versionRoot = FirmwareVersionUtils.stripEventSuffix(rawVersion) ?: rawVersion
        // In OTA test mode "TEST" is appended once, for example "1.2.3" becomes "1.2.3TEST", while
        // "1.2.3TEST" is left as is.
        val outgoingVersion = if (
            DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.OTA_TEST_MODE) &&
            !versionRoot.endsWith("TEST")
        ) {
            versionRoot + "TEST"
        } else {
            versionRoot
        }
        AppLog.i(TAG, "检查OTA升级 - 设备名称: $otaDeviceNameKey, 原始版本: $rawVersion, 提交OTA版本: $outgoingVersion, 需在线设备: $requireLiveDevice")
        val networkManager = NetworkManager.getInstance()
        val observable = networkManager.getOTAApiService()
            .checkOTAUpgrade(otaDeviceNameKey, outgoingVersion, 1)
        // Each callback resumes only while the continuation is still active, so a reply that
        // arrives after the caller was cancelled is dropped instead of resuming a finished
        // coroutine.
        return suspendCancellableCoroutine { continuation ->
            networkManager.executeRequest(
                observable,
                OTAUpgradeInfo::class.java,
                { otaUpgradeInfo: OTAUpgradeInfo ->
                    if (continuation.isActive) {
                        continuation.resume(this@WiFiViewModel.parseOtaCheckOutcome(otaUpgradeInfo))
                    }
                },
                { errorMessage: String? ->
                    if (continuation.isActive) {
                        continuation.resume(
                            OtaCheckOutcome.Failed(this@WiFiViewModel.formatOtaCheckErrorMessage(errorMessage, context))
                        )
                    }
                },
            )
        }
    }

    companion object {
        private const val TAG = "WiFiViewModel"

        // OTA执行专用协程作用域（使用Main.immediate确保在主线程立即执行）
        // SupervisorJob() 允许子协程独立失败，不会影响其他协程
        private val otaExecutionScope = CoroutineScope(
            SupervisorJob() + Dispatchers.Main.immediate
        )
    }
}
