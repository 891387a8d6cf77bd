/*
 * Runs firmware update (OTA) checks and installs for connected glasses, and exposes the
 * removal-sleep, voice-link-priority and WAN switches to the UI. A check first resolves the
 * device's firmware version. It then queries the OTA server through NetworkManager and turns the
 * reply into an OtaCheckOutcome. That outcome either updates the update badge or is posted as an
 * OTAUpgradeResult. An install takes one of three paths: push a download URL to the device,
 * download the firmware and push it over FTP through the glasses' hotspot, or download it and
 * flash it over JL Bluetooth. Progress from all paths, device events arriving in onMessageEvent
 * and OtaUpgradeReconnectCoordinator events all funnel through postOtaUpgradeResult.
 * OtaUpgradeSessionManager holds the session that failures clear and finished transfers mark as
 * waiting for reconnect.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.FirmwareVersionUtils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesHomeFeaturesEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent.OtaStatus
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRemoveSleepEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceLinkPriorityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.global.OtaSilentCheckSession
import com.fenrozo.smartwatch.app.global.OtaUpdateBadgeManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.manager.JlBleOtaManager
import com.fenrozo.smartwatch.app.manager.JlBleOtaManager.OtaProgressEvent
import com.fenrozo.smartwatch.app.manager.OtaUpgradeReconnectCoordinator
import com.fenrozo.smartwatch.app.manager.OtaUpgradeSessionManager
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.utils.AndroidFtpClient
import com.fenrozo.smartwatch.app.utils.OtaFileUtils
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import com.fenrozo.smartwatch.network.NetworkManager
import com.fenrozo.smartwatch.network.model.DownloadProgress
import com.fenrozo.smartwatch.network.model.NetworkError
import com.fenrozo.smartwatch.network.model.OTAUpgradeData
import com.fenrozo.smartwatch.network.model.OTAUpgradeInfo
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import com.fenrozo.smartwatch.app.ui.viewmodels.refreshHomeFeaturesAfterOta as refreshHomeFeaturesIfSupported
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * aiGlassesService and onMessageEvent come from AiGlassesBaseViewModel; every device query and
 * command here goes through that inherited service.
 */
class WiFiViewModel : AiGlassesBaseViewModel() {

    /**
     * Lazy, so the repository singleton is only fetched when loadWifiAndSleepStatus or
     * updateSleepStatus first touch the database.
     */
    private val repo: DeviceStatusRepository by lazy { DeviceStatusRepository.getInstance() }

    /**
     * The collector runs for the ViewModel's whole life and stops when viewModelScope is cancelled
     * on clear. Reconnect-driven install results therefore reach otaUpgradeResult only while this
     * instance is alive.
     */
    init {
        // 监听 OTA 升级重连协调器的事件
        viewModelScope.launch {
            OtaUpgradeReconnectCoordinator.events.collect { event ->
                handleCoordinatorEvent(event)
            }
        }
    }

    /**
     * Filled only from AIGlassesRemoveSleepEvent. Both properties point at the same object, so
     * getSleepSwitchStatus hands callers a writable reference.
     */
    private val _sleepSwitchStatus = MutableLiveData<Boolean>()
    private val sleepSwitchStatus: MutableLiveData<Boolean> = _sleepSwitchStatus

    /**
     * Set only by AIGlassesVoiceLinkPriorityEvent. queryVoiceLinkPriority returns its answer
     * through a callback and does not write here.
     */
    private val _voiceLinkPreferBluetooth = MutableLiveData<Boolean>()
    val voiceLinkPreferBluetooth: LiveData<Boolean> = _voiceLinkPreferBluetooth

    /**
     * Taken from GlobalStateManager's instance rather than created here, so badge state lives
     * outside this ViewModel.
     */
    private val otaUpdateBadgeManager: OtaUpdateBadgeManager =
        GlobalStateManager.getInstance().otaUpdateBadgeManager
    /**
     * Limits how often checkForOTAUpdateSilentHome may reach the server. Its canAttempt and
     * tryMarkDispatched gates are checked there.
     */
    private val otaSilentCheckSession: OtaSilentCheckSession =
        GlobalStateManager.getInstance().otaSilentCheckSession

    /**
     * Every OTA state is written with postValue, so any thread may publish. Because of how
     * LiveData works, several posts made before the main thread runs deliver only the last one,
     * and fast progress steps can be skipped.
     */
    val otaUpgradeResult = MutableLiveData<OTAUpgradeResult>()

    /**
     * Maps an outcome to the badge manager's two flags. HasUpdate gives (true, false), NoUpdate
     * gives (false, true), and Failed gives (null, false), so a failed check passes null instead
     * of claiming there is no update.
     */
    fun applyOtaBadgeCheckResult(deviceMac: String, outcome: OtaCheckOutcome) {
        when (outcome) {
            is OtaCheckOutcome.HasUpdate ->
                otaUpdateBadgeManager.applyCheckResult(deviceMac, true, false)
            OtaCheckOutcome.NoUpdate ->
                otaUpdateBadgeManager.applyCheckResult(deviceMac, false, true)
            is OtaCheckOutcome.Failed ->
                otaUpdateBadgeManager.applyCheckResult(deviceMac, null, false)
        }
    }

    /**
     * Either file may be null. A true "ota_debug_keep_local_file" preference keeps both files for
     * inspection, and every install path calls this after its transfer.
     */
    private fun cleanTempOtaFiles(downloadedFile: File?, file: File?) {
        if (SPManager.getBoolean("ota_debug_keep_local_file", false)) {
            AppLog.i(
                TAG,
                "调试模式开启【保留OTA固件】：跳过删除本地固件文件. downloaded=${downloadedFile?.absolutePath}, renamed=${file?.absolutePath}"
            )
            return
        }
        // The downloaded package is removed through OtaFileUtils. The renamed copy is deleted
        // directly, and any exception from that delete is swallowed so cleanup never aborts the
        // caller's failure handling.
        OtaFileUtils.deleteJlBluetoothDownload(downloadedFile)
        try {
            file?.delete()
        } catch (e: Exception) {
        }
    }

    /**
     * Drops the shared OtaUpgradeSessionManager session. Every failure branch calls it so later
     * reconnects aren't read as an upgrade finishing.
     */
    fun clearOtaState() = OtaUpgradeSessionManager.clear()

    private fun handleAIGlassesRemoveSleepEvent(event: AIGlassesRemoveSleepEvent) {
        AppLog.i(TAG, "收到摘下休眠开关事件: isEnabled=${event.isEnabled}")
        // postValue because bus events may arrive off the main thread.
        _sleepSwitchStatus.postValue(event.isEnabled)
    }

    /**
     * 处理语音链路优先设备事件
     */
    private fun handleAIGlassesVoiceLinkPriorityEvent(event: AIGlassesVoiceLinkPriorityEvent) {
        AppLog.i(TAG, "收到语音链路优先事件: preferBluetooth=${event.preferBluetooth}")
        // Same off-main-thread reasoning as the sleep switch; observers of
        // voiceLinkPreferBluetooth get the device-reported value.
        _voiceLinkPreferBluetooth.postValue(event.preferBluetooth)
    }

    /**
     * Only UpgradeSuccess carries a MAC. The other two pass null, and a success without a usable
     * MAC falls back to the session MAC inside postOtaUpgradeResult.
     */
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
        // Inclusive threshold: 30 passes and 29 is blocked with the low-battery message.
        return batteryLevel >= 30
    }

    /**
     * Turns raw network error text into a user message by keyword, checking the groups in order.
     * "java.net.SocketTimeoutException: timeout" has no connect keyword, so it reaches the timeout
     * group and yields connection_timed_out even though it also contains "exception".
     * "java.net.ConnectException: Failed to connect" stops at the first group with network_failed.
     * Only text with none of the keywords is shown raw inside ota_error_check_failed.
     */
    fun formatOtaCheckErrorMessage(rawErrorMessage: String?, context: Context): String {
        // Null, empty or whitespace-only messages return the generic check-failed text at once.
        val message = rawErrorMessage?.takeIf { it.isNotBlank() } ?: return context.getString(R.string.ota_error_check_failed_generic)
        // Locale.ROOT keeps lowercasing independent of the device locale, so keyword matches don't
        // change under locales with special case rules.
        val lowerMessage = message.lowercase(Locale.ROOT)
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

            // Catch-all for technical text such as stack-trace-like messages, so those map to
            // network_failed instead of being shown verbatim.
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
        // The application context is used for strings because this may run inside a network
        // callback with no Activity at hand.
        val context = Utils.getApp()
        return when {
            // A reply with success false becomes Failed. A successful reply with null data counts
            // as NoUpdate, the same as data whose hasUpdate() is false.
            !upgradeInfo.success -> OtaCheckOutcome.Failed(formatOtaCheckErrorMessage(upgradeInfo.errorMessage, context))
            else -> {
                val otaData = upgradeInfo.data
                when {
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
        // Returns early with Failed at each missing prerequisite (WAN, version, BLE name) before
        // any server request is made.
        val context = Utils.getApp()
        // The device's own internet link is only checked for a live check on the push-URL path.
        // The FTP and JL Bluetooth paths download on the phone.
        if (requireLiveDevice && !PreferenceHelper.shouldUseFtpOta(deviceMac) &&
            !PreferenceHelper.shouldUseJlBluetoothOta(deviceMac)
        ) {
            val isWifiConnected = queryWanConnectionStatusSync()
            // A null answer (timeout or error) is treated the same as not connected.
            if (isWifiConnected != true) {
                return OtaCheckOutcome.Failed(context.getString(R.string.ota_wifi_not_connected))
            }
        }
        // requireLiveDevice is passed as alreadyConnected. For a live check only the version read
        // from the device counts, and the stored version is never used.
        val rawVersion = resolveDeviceVersionForOtaCheck(deviceMac, requireLiveDevice)
        if (rawVersion.isNullOrEmpty()) {
            return OtaCheckOutcome.Failed(context.getString(R.string.ota_error_no_version))
        }
        // The server keys firmware by the BLE name that BluetoothManager resolves for this MAC,
        // with deviceName passed alongside; an empty result stops the check.
        val otaDeviceNameKey = BluetoothManager.instance.getDeviceBleName(deviceMac, deviceName)
        if (otaDeviceNameKey.isNullOrEmpty()) {
            return OtaCheckOutcome.Failed(context.getString(R.string.ota_error_no_device_name))
        }
        // If stripEventSuffix returns null the raw version is sent unchanged.
        val versionRoot = FirmwareVersionUtils.stripEventSuffix(rawVersion) ?: rawVersion
        // In OTA test mode "TEST" is appended once. "1.2.3" becomes "1.2.3TEST", and "1.2.3TEST"
        // stays as it is.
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
        // Bridges the callback request into a suspend call. The isActive checks stop a resume
        // after the caller's coroutine was cancelled, and both callbacks resolve to an outcome, so
        // this never throws for server errors.
        return suspendCancellableCoroutine { continuation ->
            networkManager.executeRequest(
                observable,
                OTAUpgradeInfo::class.java,
                { otaUpgradeInfo: OTAUpgradeInfo ->
                    if (continuation.isActive) {
                        continuation.resume(this@WiFiViewModel.parseOtaCheckOutcome(otaUpgradeInfo))
                    }
                },
                { error: NetworkError ->
                    if (continuation.isActive) {
                        continuation.resume(
                            OtaCheckOutcome.Failed(this@WiFiViewModel.formatOtaCheckErrorMessage(error.errorMessage, context))
                        )
                    }
                },
            )
        }
    }

    /**
     * 发出 OTA 查询/校验结果；UPGRADE_SUCCESS 时清除该设备的 OTA 更新角标并刷新首页功能能力。
     */
    internal fun postOtaUpgradeResult(result: OTAUpgradeResult, otaDeviceMac: String? = null) {
        // Only UPGRADE_SUCCESS has side effects. The MAC is the explicit argument if it is
        // non-blank, otherwise the session MAC. With neither, the badge is left alone and no
        // refresh runs, but the result is still posted.
        when (result.type) {
            OTAUpgradeResult.ResultType.UPGRADE_SUCCESS -> {
                val mac = otaDeviceMac?.takeIf { it.isNotBlank() }
                    ?: OtaUpgradeSessionManager.getDeviceMac()
                        ?.takeIf { it.isNotBlank() }
                if (mac != null) {
                    otaUpdateBadgeManager.clear(mac)
                    //OTA完成后刷新首页和功能能力
                    refreshHomeFeaturesAfterOta(mac)
                }
            }
            else -> Unit
        }
        // Posted for every type, after the success side effects have been started.
        otaUpgradeResult.postValue(result)
    }

    /**
     * 把网络校验结果收敛为用户可读的 [OTAUpgradeResult] 并发出。
     */
    internal fun publishOtaCheckOutcomeToUser(outcome: OtaCheckOutcome) {
        // SUCCESS here means a newer version was found, not that one was installed; it carries the
        // server's OTAUpgradeData for the install step.
        val ctx = Utils.getApp()
        when (outcome) {
            is OtaCheckOutcome.HasUpdate -> postOtaUpgradeResult(
                OTAUpgradeResult(
                    OTAUpgradeResult.ResultType.SUCCESS,
                    ctx.getString(R.string.ota_new_version_found2),
                    outcome.data
                )
            )
            OtaCheckOutcome.NoUpdate -> postOtaUpgradeResult(
                OTAUpgradeResult(
                    OTAUpgradeResult.ResultType.NO_UPDATE,
                    ctx.getString(R.string.ota_no_update)
                )
            )
            is OtaCheckOutcome.Failed -> postOtaUpgradeResult(
                OTAUpgradeResult(OTAUpgradeResult.ResultType.ERROR, outcome.message)
            )
        }
    }

    /**
     * Asks the device for its home feature list, making at most two attempts. The first call
     * passes retryOnFailure true, waits 2 s after a null or invalid reply, and recurses with false
     * so the second attempt never retries.
     */
    internal suspend fun queryHomeFeaturesAfterOta(retryOnFailure: Boolean) {
        val event = suspendCancellableCoroutine<AIGlassesHomeFeaturesEvent?> { continuation ->
            aiGlassesService.queryHomeFeatures { continuation.resume(it) }
        }

        if (event != null && event.valid) {
            AppLog.i(TAG, "OTA后首页功能能力刷新成功: featureCount=${event.featureIds.size}, ids=${event.featureIds}")
            return
        }

        AppLog.w(TAG, "OTA后首页功能能力刷新失败或无效")
        // 失败时延迟 2s 补发一次 0x24
        if (retryOnFailure) {
            delay(2_000L)
            AppLog.i(TAG, "OTA后首页功能能力刷新重试(0x24)")
            queryHomeFeaturesAfterOta(retryOnFailure = false)
        }
    }

    /** 查询语音链路优先级，在主线程回调是否优先蓝牙（查询失败为 null） */
    fun queryVoiceLinkPriority(callback: (Boolean?) -> Unit) {
        // The service callback may arrive on any thread; the answer is moved to Main before
        // calling the caller. A null event gives null.
        aiGlassesService.queryVoiceLinkPriority { event: AIGlassesVoiceLinkPriorityEvent? ->
            val preferBluetooth = event?.preferBluetooth
            viewModelScope.launch(Dispatchers.Main) {
                callback(preferBluetooth)
            }
        }
    }

    /**
     * The call inside resolves through the import alias to the package-level
     * refreshHomeFeaturesAfterOta. Written unqualified, it would bind to this same-named member
     * and call itself. Runs on IO and only logs failures, so posting a success never fails because
     * of it.
     */
    private fun refreshHomeFeaturesAfterOta(mac: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                //刷新设备功能能力（设备声明支持 0x24 时）
                refreshHomeFeaturesIfSupported(mac)
            } catch (e: Exception) {
                AppLog.e(TAG, "OTA成功后刷新设备支持能力失败: mac=$mac, error=${e.message}", e)
            }
        }
    }

    /** 查询 WAN 连接状态 */
    private suspend fun queryWanConnectionStatusSync(): Boolean? {
        // Returns the device's answer, or null after WAN_QUERY_TIMEOUT_MS (5 s) or on any error.
        // Callers treat null as not connected.
        return withContext(Dispatchers.IO) {
            try {
                val deferred = CompletableDeferred<Boolean?>()
                // CompletableDeferred ignores completions after the first, so a repeated callback
                // is harmless.
                aiGlassesService.queryWanConnectionStatus { connected -> deferred.complete(connected) }
                withTimeout(WAN_QUERY_TIMEOUT_MS) { deferred.await() }
            } catch (e: TimeoutCancellationException) {
                AppLog.e(TAG, "查询WiFi连接状态超时", e)
                null
            } catch (e: Exception) {
                AppLog.e(TAG, "查询WiFi连接状态失败: ${e.message}", e)
                null
            }
        }
    }

    /** 解析电池电量（内存 -> 设备读取），无电量返回 null（由调用方给出文案） */
    private suspend fun resolveBatteryLevelForOta(otaDeviceMac: String): Int? {
        // 1. 从全局状态获取电池电量
        val batteryLevel = com.fenrozo.smartwatch.app.global.GlobalStateManager.getInstance().getBatteryLevel()
        // Only a positive cached level is trusted. Zero is treated as unknown and falls through to
        // a direct device read.
        if (batteryLevel > 0) {
            return batteryLevel
        }

        // 2. 从设备读取电池电量
        val batteryData = com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
            .readDataBatteryFromDeviceSync(otaDeviceMac)
        // No reply or an empty byte array gives null, which the precondition check shows as
        // "battery unknown".
        if (batteryData == null || batteryData.isEmpty()) {
            return null
        }
        // The first byte is read unsigned, giving 0..255.
        var battery = batteryData[0].toInt() and 0xFF
        // Values above 100 are reduced by 101. 150 gives 49 and 101 gives 0, while values up to
        // 100 pass through unchanged.
        if (battery > 100) {
            battery -= 101
        }
        return battery
    }

    /**
     * 解析检测 OTA 用的软件版本。
     * 要求实时设备或设备已连接时优先读设备实时版本；否则从 BluetoothManager 记录的版本读取。
     */
    private suspend fun resolveDeviceVersionForOtaCheck(
        otaDeviceMac: String,
        alreadyConnected: Boolean,
    ): String? {
        // Three cases. With alreadyConnected, only the live version counts, and null is returned
        // if it can't be read. When not required but connected, the live version is tried and then
        // the stored one. When not connected, the stored version is used directly.
        if (alreadyConnected || isDeviceConnected(otaDeviceMac)) {
            // 读设备实时版本；要求实时设备时读不到直接返回 null
            val liveVersion = aiGlassesService.readSoftwareVersionSync()
            if (!liveVersion.isNullOrEmpty()) return liveVersion
            if (alreadyConnected) return null
        }
        // 回落到 BluetoothManager 记录的设备版本
        return BluetoothManager.getInstance().getDeviceVersion(otaDeviceMac)?.takeIf { it.isNotEmpty() }
    }

    suspend fun sendOtaUpgradeViaFtp(
        targetVersion: String,
        downloadUrl: String,
        macAddress: String,
        preVersion: String,
        onStatusUpdate: (AIGlassesOtaStatusEvent.OtaStatus?) -> Unit
    ) {
        // Sequence: download to cache, rename with the target version, start and join the glasses'
        // hotspot, open FTP, upload, release the hotspot, delete temp files, then mark the session
        // waiting for reconnect. Each failure step releases what it holds and posts UPGRADE_FAILED
        // with DOWNLOAD_FAILED status.
        val app = Utils.getApp()
        // Declared outside the try so the catch block can release the hotspot and delete whichever
        // files existed when the exception hit.
        var ftpHotspotController: GlassesHotspotController? = null
        var ftpDownloadedFile: File? = null
        var ftpRenamedFile: File? = null
        try {
            // 步骤1：下载OTA固件包
            val downloadCacheDir = app.externalCacheDir ?: app.cacheDir
            // The timestamp in the name keeps repeated attempts from overwriting each other's
            // downloads.
            val localFile = File(downloadCacheDir, "ota_download_${System.currentTimeMillis()}.bin")
            postOtaUpgradeResult(
                OTAUpgradeResult(
                    type = OTAUpgradeResult.ResultType.UPGRADING,
                    message = app.getString(R.string.ota_downloading_progress, 0)
                )
            )
            // 下载进度回调共享的上次进度
            val lastProgress = Ref.IntRef()
            // Starts at -1 so the first reported 0% differs and is posted; after that each integer
            // percent is posted once.
            lastProgress.element = -1

            // The callback download is bridged through this deferred. A download error completes
            // it with null instead of throwing, so failure is handled by the check below.
            val downloadCompletion = CompletableDeferred<File?>()
            NetworkManager.getInstance().downloadFile(
                url = downloadUrl,
                localFile = localFile,
                onProgress = { progress -> onJlDownloadProgress(lastProgress, this@WiFiViewModel, app, progress) },
                onSuccess = { file -> onJlDownloadFinished(downloadCompletion, file) },
                onError = { e -> onJlDownloadFailed(this@WiFiViewModel, downloadCompletion, e) }
            )

            val downloadedFile = downloadCompletion.await()
            ftpDownloadedFile = downloadedFile
            // A null, missing or zero-length file ends the install here, before any hotspot is
            // started.
            if (downloadedFile == null || !downloadedFile.exists() || downloadedFile.length() == 0L) {
                clearOtaState()
                postOtaUpgradeResult(
                    OTAUpgradeResult(
                        type = OTAUpgradeResult.ResultType.UPGRADE_FAILED,
                        message = app.getString(R.string.ota_upgrade_failed)
                    )
                )
                onStatusUpdate(AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED)
                return
            }

            // 重命名下载的文件，确保文件名包含点击的版本
            val renamedFile = withContext(Dispatchers.IO) {
                renameDownloadedFile(downloadedFile, targetVersion)
            }
            // Stored before the hotspot steps so the catch block can also delete the renamed copy.
            ftpRenamedFile = renamedFile

            // 步骤2：连接眼镜热点并通过FTP推送
            postOtaUpgradeResult(
                OTAUpgradeResult(
                    type = OTAUpgradeResult.ResultType.UPGRADING,
                    message = app.getString(R.string.ota_connecting_hotspot)
                )
            )
            val hotspotController = GlassesHotspotController(app, aiGlassesService)
            ftpHotspotController = hotspotController

            // 等待热点完全稳定
            val hotspotReadyDeferred = CompletableDeferred<Boolean>()
            // The listener receives the deferred and completes it with the hotspot outcome; the
            // await below suspends until then.
            hotspotController.listener = WiFiViewModelFtpHotspotListener(this@WiFiViewModel, hotspotReadyDeferred)

            // 开启热点并连接
            withContext(Dispatchers.Main) {
                startFtpOtaHotspotConnectionFlow(hotspotController)
            }

            // False means the hotspot was not usable. The controller is released and the temp
            // files are deleted before reporting.
            if (!hotspotReadyDeferred.await()) {
                hotspotController.release()
                clearOtaState()
                cleanTempOtaFiles(downloadedFile, renamedFile)
                postOtaUpgradeResult(
                    OTAUpgradeResult(
                        type = OTAUpgradeResult.ResultType.UPGRADE_FAILED,
                        message = app.getString(R.string.ota_hotspot_connect_failed, "连接热点失败")
                    )
                )
                onStatusUpdate(AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED)
                return
            }

            // FTP推送文件（带进度）
            postOtaUpgradeResult(
                OTAUpgradeResult(
                    type = OTAUpgradeResult.ResultType.UPGRADING,
                    message = app.getString(R.string.ota_transferring_to_device, 0)
                )
            )
            // Connection settings come from debug preferences. ifEmpty and the port check also
            // replace a stored empty string or a port of zero or less with the fallback, which
            // getString's default alone would not do.
            val host = SPManager.getString("ftp_debug_server", "192.168.10.1").ifEmpty { "192.168.10.1" }
            val port = SPManager.getInt("ftp_debug_port", 21).takeIf { it > 0 } ?: 21
            val username = SPManager.getString("ftp_debug_username", "bk7258").ifEmpty { "bk7258" }
            val password = SPManager.getString("ftp_debug_password", "FTP_PASSWORD_PLACEHOLDER").ifEmpty { "FTP_PASSWORD_PLACEHOLDER" }

            val ftpClient = AndroidFtpClient(app)

            // Connect on IO. A false result releases the hotspot, clears the session and removes
            // the files, the same as a hotspot failure.
            val connected = withContext(Dispatchers.IO) {
                checkFtpConnection(ftpClient, host, port, username, password, this@WiFiViewModel)
            }

            if (!connected) {
                hotspotController.release()
                clearOtaState()
                cleanTempOtaFiles(downloadedFile, renamedFile)
                postOtaUpgradeResult(
                    OTAUpgradeResult(
                        type = OTAUpgradeResult.ResultType.UPGRADE_FAILED,
                        message = app.getString(R.string.ota_transfer_failed, "FTP连接失败")
                    )
                )
                onStatusUpdate(AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED)
                return
            }

            // Falls back to the original download when the renamed copy is null.
            val fileToUpload = renamedFile ?: downloadedFile
            val fileSize = fileToUpload.length()
            // The remote name is fixed and does not depend on targetVersion; only the local copy
            // carries the version.
            val otaFileName = "OTA_FW_AICOREPRO_RELEASE_.bin"
            AppLog.i(TAG, "开始推送OTA固件至设备根目录 $otaFileName, 大小: $fileSize")

            val uploadSuccess = withContext(Dispatchers.IO) {
                uploadOtaFile(ftpClient, fileToUpload, otaFileName, this@WiFiViewModel, fileSize, app)
            }

            // Released and cleaned before the result is examined, so both success and failure
            // leave no hotspot or temp files. Nulling the variable stops the catch block from
            // releasing the controller a second time.
            hotspotController.release()
            ftpHotspotController = null
            cleanTempOtaFiles(downloadedFile, renamedFile)

            if (uploadSuccess) {
                AppLog.i(TAG, "OTA固件FTP推送成功，进入等待设备升级与回连状态")
                // After a successful push the session records the MAC and preVersion and is marked
                // waiting for reconnect. The install outcome is not posted from this method.
                OtaUpgradeSessionManager.ensureSession(macAddress = macAddress, preVersion = preVersion)
                OtaUpgradeSessionManager.markWaitingReconnect()
                postOtaUpgradeResult(
                    OTAUpgradeResult(
                        type = OTAUpgradeResult.ResultType.UPGRADE_COMPLETED,
                        message = app.getString(R.string.ota_transfer_success_waiting)
                    )
                )
                // FTP 推送完成后等待设备重启回连，不在此处结束
                onStatusUpdate(AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_COMPLETED)
            } else {
                AppLog.e(TAG, "OTA固件FTP推送失败")
                clearOtaState()
                postOtaUpgradeResult(
                    OTAUpgradeResult(
                        type = OTAUpgradeResult.ResultType.UPGRADE_FAILED,
                        message = app.getString(R.string.ota_transfer_failed, "上传失败")
                    )
                )
                onStatusUpdate(AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED)
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "sendOtaUpgradeViaFtp error: ${e.message}", e)
            ftpHotspotController?.release()
            cleanTempOtaFiles(ftpDownloadedFile, ftpRenamedFile)
            clearOtaState()
            postOtaUpgradeResult(
                OTAUpgradeResult(
                    type = OTAUpgradeResult.ResultType.ERROR,
                    message = app.getString(R.string.ota_upgrade_request_exception, e.message ?: "")
                )
            )
            onStatusUpdate(null)
        }
    }

    /**
     * 通过JL蓝牙方式进行OTA固件升级
     * 流程：下载固件 -> 解析 UFW -> 释放主 BLE -> JlBleOtaManager 升级 -> 结果反馈
     */
    internal suspend fun sendOtaUpgradeViaJlBluetooth(
        targetVersion: String,
        downloadUrl: String,
        macAddress: String,
        preVersion: String,
        onStatusUpdate: (AIGlassesOtaStatusEvent.OtaStatus?) -> Unit
    ) {
        // Sequence: download, extract the .ufw, pause auto-reconnect and drop the app's BLE link,
        // let JlBleOtaManager flash, then report. Unlike the FTP path, success is known here from
        // the SDK callback rather than from a later reconnect.
        val context = Utils.getApp()
        var downloadedFile: File? = null
        /** 发起 BLE 断开后是否需要 finally 内恢复自动重连 */
        var needResumeBleAfterTeardown = false

        try {
            // 1. 下载固件文件（下载阶段不暂停自动重连）
            val otaCacheDir = context.externalCacheDir ?: context.cacheDir
            val targetFile = File(otaCacheDir, "jl_ota_download_${System.currentTimeMillis()}.bin")
            
            postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADING, context.getString(R.string.ota_downloading_progress, 0)))
            
            // Starts at -1 so the first 0% is posted, then each integer percent once.
            val lastReportProgress = Ref.IntRef().apply { element = -1 }
            
            val downloadDeferred = CompletableDeferred<File?>()
            NetworkManager.getInstance().downloadFile(
                downloadUrl,
                targetFile,
                { progress ->
                    val percent = (progress.progress * 100).toInt().coerceIn(0, 100)
                    if (percent != lastReportProgress.element) {
                        lastReportProgress.element = percent
                        postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADING, context.getString(R.string.ota_downloading_progress, percent)))
                    }
                },
                { file -> downloadDeferred.complete(file) },
                { error ->
                    AppLog.e(TAG, "OTA固件下载失败: ${error.errorMessage}")
                    // Errors complete with null so the failure check below handles them without an
                    // exception.
                    downloadDeferred.complete(null)
                }
            )
            downloadedFile = downloadDeferred.await()
            
            // Checked before reconnection is paused, so a bad download never disturbs the BLE
            // link.
            if (downloadedFile == null || !downloadedFile.exists() || downloadedFile.length() == 0L) {
                clearOtaState()
                postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADE_FAILED, context.getString(R.string.ota_upgrade_failed)))
                onStatusUpdate.invoke(AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED)
                return
            }
            
            // 2. 解析可烧录的 .ufw 固件
            val bleFirmwareFile = OtaFileUtils.resolveJlBluetoothFirmware(downloadedFile)
            if (bleFirmwareFile == null) {
                AppLog.e(TAG, "杰理OTA固件解析失败，未得到 .ufw: ${downloadedFile.absolutePath}")
                cleanTempOtaFiles(downloadedFile, null)
                clearOtaState()
                postOtaUpgradeResult(
                    OTAUpgradeResult(
                        OTAUpgradeResult.ResultType.UPGRADE_FAILED,
                        context.getString(R.string.ota_firmware_package_invalid)
                    )
                )
                onStatusUpdate.invoke(AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED)
                return
            }
            AppLog.i(TAG, "杰理OTA固件就绪: ${bleFirmwareFile.name}, size=${bleFirmwareFile.length()}")

            // 最近一次上报的蓝牙传输进度
            val lastBleProgressPercent = Ref.IntRef().apply { element = -1 }

            postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADING, context.getString(R.string.ota_connecting_jl_bluetooth)))

            // 3. 暂停自动重连并释放主 GATT，等待断开后再交给杰理 SDK
            AppLog.i(TAG, "杰理OTA: 暂停业务自动回连并释放主 BLE: $macAddress")
            // Reconnection is paused before disconnecting so the app's auto-reconnect doesn't take
            // the link back while the JL SDK needs the device.
            BleDeviceManager.pauseReconnection()
            needResumeBleAfterTeardown = true
            BleDeviceManager.disconnectDevice(macAddress)
            // Waits up to 3 s for the app's GATT to close. A timeout only logs and the flow
            // continues.
            withTimeoutOrNull(3000L) {
                waitForGattRelease(macAddress)
            } ?: AppLog.w(TAG, "杰理OTA: 等待业务 GATT 断开超时，仍继续等待释放")
            // 等待 GATT 彻底释放
            delay(2000L)

            // 4. 启动杰理OTA
            val bleUpgradeDeferred = CompletableDeferred<Boolean>()
            // JL SDK events go to onJlOtaEvent. That handler posts progress and completes
            // bleUpgradeDeferred on the first Success or Failed event.
            JlBleOtaManager.getInstance().startOta(context, macAddress, bleFirmwareFile) { otaMsg ->
                onJlOtaEvent(this@WiFiViewModel, context, lastBleProgressPercent, bleUpgradeDeferred, otaMsg)
            }
            val bleUpgradeResult = bleUpgradeDeferred.await()
            
            // 清理临时包文件（包含固件）
            cleanTempOtaFiles(downloadedFile, null)
            
            // 5. 结果反馈
            if (!bleUpgradeResult) {
                clearOtaState()
                postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADE_FAILED, context.getString(R.string.ota_transfer_failed, "杰理OTA升级失败")))
                onStatusUpdate.invoke(AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED)
            } else {
                AppLog.i(TAG, "杰理OTA onStopOTA，结束升级等待: $macAddress")

                // 清除 OTA 升级会话标记
                OtaUpgradeSessionManager.clear()
                OtaUpgradeReconnectCoordinator.resetLocalStateAfterSdkOta(macAddress)

                // Passing the MAC lets postOtaUpgradeResult clear that device's badge and refresh
                // home features without relying on the session MAC.
                postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADE_SUCCESS, context.getString(R.string.ota_upgrade_success)), macAddress)
                // Success reports a null status to the caller, the same value the error path uses.
                onStatusUpdate.invoke(null)
            }
            
        } catch (e: Exception) {
            AppLog.e(TAG, "sendOtaUpgradeViaJlBluetooth error: ${e.message}", e)
            cleanTempOtaFiles(downloadedFile, null)
            // On cancellation cancelOta is not called, as the log line states, so a flash already
            // in progress is left running; other exceptions cancel the SDK OTA.
            if (e is CancellationException) {
                AppLog.w(TAG, "sendOtaUpgradeViaJlBluetooth 协程被取消，跳过 cancelOTA 以保护固件刷写")
            } else {
                JlBleOtaManager.getInstance().cancelOta(false)
            }
            clearOtaState()
            postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.ERROR, context.getString(R.string.ota_upgrade_request_exception, e.message ?: "")))
            onStatusUpdate.invoke(null)
        } finally {
            // Runs on success, failure, error and cancellation alike, so reconnection is not left
            // paused.
            if (needResumeBleAfterTeardown) {
                AppLog.i(TAG, "杰理OTA: 恢复业务自动回连")
                BleDeviceManager.resumeReconnection()
            }
        }
    }

    /** 杰理蓝牙OTA：下载进度回调，每 1% 推送一次 UI */
    private fun onJlDownloadProgress(
        lastDownloadPercent: Ref.IntRef,
        model: WiFiViewModel,
        context: Application,
        progress: DownloadProgress
    ) {
        // Used by the FTP path's download. A progress of 0.456 gives 45, and values outside 0..100
        // are clamped. Only a change from the last posted percent is posted.
        val percent = (progress.progress * 100).toInt().coerceIn(0, 100)
        if (percent != lastDownloadPercent.element) {
            lastDownloadPercent.element = percent
            model.postOtaUpgradeResult(
                OTAUpgradeResult(
                    OTAUpgradeResult.ResultType.UPGRADING,
                    context.getString(R.string.ota_downloading_progress, percent)
                )
            )
        }
    }

    /**
     * Completes the download deferred with the finished file.
     */
    private fun onJlDownloadFinished(deferred: CompletableDeferred<File?>, file: File) {
        deferred.complete(file)
    }

    private fun onJlDownloadFailed(
        model: WiFiViewModel,
        deferred: CompletableDeferred<File?>,
        error: NetworkError
    ) {
        // Logs, then completes with null so the awaiting code takes its failure branch.
        AppLog.e(model.TAG, "杰理OTA固件下载失败: ${error.errorMessage}")
        deferred.complete(null)
    }

    /** 杰理蓝牙OTA：按 SDK 回调更新进度并等待完成态 */
    private fun onJlOtaEvent(
        model: WiFiViewModel,
        context: Application,
        lastTransferPercent: Ref.IntRef,
        deferred: CompletableDeferred<Boolean>,
        event: OtaProgressEvent
    ) {
        // Maps SDK events to UPGRADING messages. Only Success and Failed complete the deferred.
        when (event) {
            is OtaProgressEvent.Connecting -> {
                model.postOtaUpgradeResult(
                    OTAUpgradeResult(
                        OTAUpgradeResult.ResultType.UPGRADING,
                        context.getString(R.string.ota_connecting_jl_bluetooth)
                    )
                )
            }

            is OtaProgressEvent.Connected -> {
                model.postOtaUpgradeResult(
                    OTAUpgradeResult(
                        OTAUpgradeResult.ResultType.UPGRADING,
                        context.getString(R.string.ota_transferring_to_device, 0)
                    )
                )
            }

            is OtaProgressEvent.Transferring -> {
                // Transfer progress is already a percent and is not multiplied, so 37.8 gives 37.
                // Repeats of the same percent are skipped.
                val percent = event.progress.toInt().coerceIn(0, 100)
                if (percent != lastTransferPercent.element) {
                    lastTransferPercent.element = percent
                    model.postOtaUpgradeResult(
                        OTAUpgradeResult(
                            OTAUpgradeResult.ResultType.UPGRADING,
                            context.getString(R.string.ota_transferring_to_device, percent)
                        )
                    )
                }
            }

            is OtaProgressEvent.Success -> {
                AppLog.i(model.TAG, "杰理OTA onStopOTA，按 SDK 回调判定升级成功")
                // Guarded by isActive so the first terminal event decides the result and later
                // Success or Failed events are ignored.
                if (deferred.isActive) {
                    deferred.complete(true)
                }
            }

            is OtaProgressEvent.Failed -> {
                AppLog.e(
                    model.TAG,
                    "杰理OTA 升级失败: code=${event.errorCode}, msg=${event.message}"
                )
                if (deferred.isActive) {
                    deferred.complete(false)
                }
            }
        }
    }

    /**
     * The device downloads the firmware itself from the URL. Each status it reports is mapped to
     * the session and to an OTAUpgradeResult, then forwarded to onStatusUpdate.
     */
    fun sendOtaUpgradeViaPushUrl(
        downloadUrl: String,
        macAddress: String,
        preVersion: String,
        onStatusUpdate: (OtaStatus?) -> Unit
    ) {
        val context = Utils.getApp()
        AppLog.i(TAG, "OTA 推链接路径: 下发 SET 0x0E downloadUrl")
        aiGlassesService.sendOtaUpgradeNotify(downloadUrl) { status ->
            when (status) {
                OtaStatus.DOWNLOADING -> {
                    // DOWNLOADING opens the session with only the MAC; preVersion is added when
                    // the download completes.
                    OtaUpgradeSessionManager.ensureSession(macAddress)
                    postOtaUpgradeResult(
                        OTAUpgradeResult(
                            OTAUpgradeResult.ResultType.UPGRADING,
                            context.getString(R.string.ota_upgrading_downloading)
                        )
                    )
                }
                OtaStatus.DOWNLOAD_COMPLETED -> {
                    // DOWNLOAD_COMPLETED marks the session waiting for reconnect, and the final
                    // result is left to later reconnect events.
                    OtaUpgradeSessionManager.ensureSession(macAddress, preVersion)
                    OtaUpgradeSessionManager.markWaitingReconnect()
                    postOtaUpgradeResult(
                        OTAUpgradeResult(
                            OTAUpgradeResult.ResultType.UPGRADE_COMPLETED,
                            context.getString(R.string.ota_waiting_device_upgrade)
                        )
                    )
                }
                OtaStatus.DOWNLOAD_FAILED -> {
                    clearOtaState()
                    postOtaUpgradeResult(
                        OTAUpgradeResult(
                            OTAUpgradeResult.ResultType.UPGRADE_FAILED,
                            context.getString(R.string.ota_upgrade_failed)
                        )
                    )
                }
                OtaStatus.VERIFY_FAILED -> {
                    clearOtaState()
                    postOtaUpgradeResult(
                        OTAUpgradeResult(
                            OTAUpgradeResult.ResultType.UPGRADE_FAILED,
                            context.getString(R.string.ota_verify_failed)
                        )
                    )
                }
                // A null status is reported as UPGRADE_TIMEOUT. The session is kept if it is
                // already waiting for reconnect, so a device that finishes after the timeout can
                // still be matched.
                null -> {
                    if (OtaUpgradeSessionManager.isWaitingReconnect()) {
                        AppLog.w(TAG, "OTA通知超时但仍在等待回连，保留会话")
                    } else {
                        clearOtaState()
                    }
                    postOtaUpgradeResult(
                        OTAUpgradeResult(
                            OTAUpgradeResult.ResultType.UPGRADE_TIMEOUT,
                            context.getString(R.string.ota_upgrade_timeout)
                        )
                    )
                }
            }
            // Called after the result has been posted, for every status including null.
            onStatusUpdate(status)
        }
    }

    /**
     * Checks run in order and the first failure returns Blocked with its message: device
     * connected, battery known and at least 30, device WAN up (push-URL path only), then a
     * readable live version.
     */
    private suspend fun validateOtaUpgradePreconditions(
        deviceMac: String
    ): OtaUpgradePreconditionResult {
        val context = Utils.getApp()

        // 1) 设备状态
        if (!isDeviceConnected(deviceMac)) {
            return OtaUpgradePreconditionResult.Blocked(
                context.getString(R.string.please_connect_device)
            )
        }

        // 2) 电量
        val batteryLevel = resolveBatteryLevelForOta(deviceMac)
        // An unreadable level and a low level get different messages.
        if (batteryLevel == null || !isBatterySufficientForOta(batteryLevel)) {
            val blockedMessage = if (batteryLevel == null) {
                context.getString(R.string.ota_battery_unknown)
            } else {
                context.getString(R.string.ota_battery_low)
            }
            return OtaUpgradePreconditionResult.Blocked(blockedMessage)
        }

        // 3) Wi‑Fi 联网状态
        // 杰理蓝牙OTA和FTP OTA不检查设备联网
        if (!PreferenceHelper.shouldUseFtpOta(deviceMac)
            && !PreferenceHelper.shouldUseJlBluetoothOta(deviceMac)
        ) {
            val wanConnected = queryWanConnectionStatusSync()
            if (wanConnected != true) {
                return OtaUpgradePreconditionResult.Blocked(
                    context.getString(R.string.ota_wifi_not_connected)
                )
            }
        }

        // 4) 当前有效版本号
        val deviceVersion = resolveDeviceVersionForOtaCheck(
            otaDeviceMac = deviceMac,
            alreadyConnected = true
        )
        if (deviceVersion.isNullOrEmpty()) {
            return OtaUpgradePreconditionResult.Blocked(
                context.getString(R.string.ota_error_no_version)
            )
        }

        AppLog.i(
            TAG,
            "OTA升级前置校验通过 deviceMac=$deviceMac version=$deviceVersion"
        )
        return OtaUpgradePreconditionResult.Ready
    }

    /**
     * 首页静默检测可用更新。
     *
     * 注意：固件版本未就绪时直接跳过，不占用检测额度（[OtaSilentCheckSession.tryMarkDispatched]）。
     */
    fun checkForOTAUpdateSilentHome(deviceMac: String, deviceName: String) {
        // A blank MAC or an exhausted silent-check session skips the check with no result.
        if (deviceMac.isBlank() || !otaSilentCheckSession.canAttempt()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val versionResult = resolveDeviceVersionForOtaCheck(
                otaDeviceMac = deviceMac,
                alreadyConnected = false
            )
            // Returning before tryMarkDispatched means an unready version does not use up the
            // silent-check quota.
            if (versionResult.isNullOrEmpty()) {
                AppLog.i(
                    TAG,
                    "首页静默OTA：固件版本未就绪，跳过（不占检测额度） deviceMac=$deviceMac"
                )
                return@launch
            }
            // Uses up the quota. A false return means the session refused, and the check is
            // dropped.
            if (!otaSilentCheckSession.tryMarkDispatched()) {
                return@launch
            }
            // Throwable is caught, so any thrown error, cancellation included, becomes Failed
            // instead of escaping the coroutine.
            val outcome = try {
                performOtaCheck(
                    deviceMac = deviceMac,
                    deviceName = deviceName,
                    requireLiveDevice = false
                )
            } catch (t: Throwable) {
                OtaCheckOutcome.Failed(
                    formatOtaCheckErrorMessage(t.message, Utils.getApp())
                )
            }
            when (outcome) {
                is OtaCheckOutcome.Failed ->
                    AppLog.w(TAG, "首页静默OTA检测失败: ${outcome.message}")
                OtaCheckOutcome.NoUpdate ->
                    AppLog.i(TAG, "首页静默OTA：无可用更新 deviceMac=$deviceMac")
                is OtaCheckOutcome.HasUpdate ->
                    AppLog.i(TAG, "首页静默OTA：发现新版本 deviceMac=$deviceMac")
            }
            // The outcome and MAC go to SilentHomeOtaCheckOutcomePublisher on the main thread.
            withContext(Dispatchers.Main) {
                SilentHomeOtaCheckOutcomePublisher(this@WiFiViewModel, outcome, deviceMac).run()
            }
        }
    }

    /**
     * OTA 升级可用性检测，检测结果用于更新角标。
     */
    fun checkOtaUpdateAvailability(deviceMac: String, deviceName: String) {
        // Checks for a stored-version update without requiring a live device. Only the badge is
        // updated and nothing is posted to otaUpgradeResult.
        if (deviceMac.isBlank()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val outcome = try {
                performOtaCheck(
                    deviceMac = deviceMac,
                    deviceName = deviceName,
                    requireLiveDevice = false
                )
            } catch (t: Throwable) {
                OtaCheckOutcome.Failed(
                    formatOtaCheckErrorMessage(t.message, Utils.getApp())
                )
            }
            applyOtaBadgeCheckResult(deviceMac, outcome)
        }
    }

    /**
     * 清除OTA更新可用标记
     */
    fun clearOtaUpdateAvailable(deviceMac: String) {
        // Clears the badge without any server call; a successful install clears it the same way.
        otaUpdateBadgeManager.clear(deviceMac)
    }

    /**
     * 从设备检测升级更新：先校验升级前置条件，满足后再执行检测
     */
    fun checkForOTAUpdate(deviceMac: String, deviceName: String) {
        // User-started check. Preconditions run first, and a Blocked result is handed to
        // OtaBlockedResultPoster on Main without querying the server.
        viewModelScope.launch(Dispatchers.IO) {
            val precondition = validateOtaUpgradePreconditions(deviceMac)
            if (precondition is OtaUpgradePreconditionResult.Blocked) {
                withContext(Dispatchers.Main) {
                    OtaBlockedResultPoster(this@WiFiViewModel, precondition).run()
                }
                return@launch
            }

            if (precondition != OtaUpgradePreconditionResult.Ready) {
                throw NoWhenBranchMatchedException()
            }

            // requireLiveDevice is true here, so the version must come from the device.
            val outcome = try {
                performOtaCheck(
                    deviceMac = deviceMac,
                    deviceName = deviceName,
                    requireLiveDevice = true
                )
            } catch (t: Throwable) {
                OtaCheckOutcome.Failed(
                    formatOtaCheckErrorMessage(t.message, Utils.getApp())
                )
            }
            withContext(Dispatchers.Main) {
                OtaCheckOutcomePublisher(this@WiFiViewModel, outcome, deviceMac).run()
            }
        }
    }


    /**
     * @brief 获取睡眠状态开关LiveData
     * @return MutableLiveData<Boolean> 开关状态
     */
    fun getSleepSwitchStatus(): MutableLiveData<Boolean> {
        // Exposes the mutable instance that removal-sleep events post into.
        return sleepSwitchStatus
    }

    // 下载完成后提示等待设备回连
    private fun notifyOtaDownloadCompleted(viewModel: WiFiViewModel, app: Application) {
        // Shows a short toast telling the user to wait for the device to reconnect.
        ToastUtils.showShort(
            app.getString(R.string.ota_download_completed_wait_reconnect)
        )
    }

    // OTA状态更新处理
    fun handleOtaStatusEvent(event: AIGlassesOtaStatusEvent) {
        // Handles OTA status pushed by the device through the event bus, as opposed to the
        // callback statuses in sendOtaUpgradeViaPushUrl.
        val app = Utils.getApp()
        when (event.status) {
            AIGlassesOtaStatusEvent.OtaStatus.DOWNLOADING -> {
                // Starts a session from the fallback MAC so a device-started download is tracked
                // even without a preceding app request.
                OtaUpgradeSessionManager.ensureSession(OtaUpgradeSessionManager.resolveMacFallback())
                postOtaUpgradeResult(
                    OTAUpgradeResult(
                        type = OTAUpgradeResult.ResultType.UPGRADING,
                        message = app.getString(R.string.ota_upgrading_downloading)
                    )
                )
            }

            AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_COMPLETED -> {
                // The MAC and preVersion are resolved on IO. This branch posts no OTAUpgradeResult
                // and only marks the session and shows a toast.
                viewModelScope.launch(Dispatchers.IO) {
                    val deviceMac = OtaUpgradeSessionManager.resolveMacFallback()
                    // Without a MAC the session is not marked waiting, so a later reconnect won't
                    // be treated as an upgrade completing.
                    if (deviceMac.isNullOrBlank()) {
                        AppLog.e(TAG, "OTA DOWNLOAD_COMPLETED: 无法解析 deviceMac，跳过等待回连")
                        return@launch
                    }
                    val preVersion = OtaUpgradeSessionManager.resolvePreVersionFallback(deviceMac)
                    OtaUpgradeSessionManager.ensureSession(deviceMac, preVersion)
                    OtaUpgradeSessionManager.markWaitingReconnect()
                    withContext(Dispatchers.Main) {
                        notifyOtaDownloadCompleted(this@WiFiViewModel, app)
                    }
                }
            }

            AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED -> {
                clearOtaState()
                postOtaUpgradeResult(
                    OTAUpgradeResult(
                        type = OTAUpgradeResult.ResultType.UPGRADE_FAILED,
                        message = app.getString(R.string.ota_upgrade_failed)
                    )
                )
            }

            AIGlassesOtaStatusEvent.OtaStatus.VERIFY_FAILED -> {
                clearOtaState()
                postOtaUpgradeResult(
                    OTAUpgradeResult(
                        type = OTAUpgradeResult.ResultType.UPGRADE_FAILED,
                        message = app.getString(R.string.ota_verify_failed)
                    )
                )
            }

            // A null status is ignored.
            null -> Unit
        }
    }

    /**
     * Read from the session manager on each access, so it always reflects the current session.
     */
    val isWaitingOtaReconnect: Boolean get() = OtaUpgradeSessionManager.isWaitingReconnect()

    /**
     * Database first. The device is only queried when the stored record is missing or lacks either
     * flag, and the device result is not written back here.
     */
    fun loadWifiAndSleepStatus(mac: String, onResult: (deviceStatus: DeviceStatus) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var wifiStatus = false
                var sleepStatus = false
                // 定义 Deferred 对象，用于接收回调数据
                val wanSwitchDeferred = CompletableDeferred<Unit>()
                val sleepSwitchDeferred = CompletableDeferred<Unit>()

                // 1. 首先尝试从数据库获取数据
                val dbData = repo.getByMac(mac)

                // Both flags must be non-null; a record with only one of them still triggers a
                // device query.
                if (dbData?.wifiEnabled != null && dbData.sleepEnabled != null) {
                    // 数据库有完整数据，直接使用数据库数据
                    withContext(Dispatchers.Main) {
                        onResult(dbData)
                    }
                    return@launch
                }

                // 2. 数据库没有数据或数据不完整，从设备获取
                // 查询 WAN 开关状态
                aiGlassesService.queryWanSwitchStatus { isEnabled ->
                    wifiStatus = isEnabled
                    wanSwitchDeferred.complete(Unit)
                }

                // If wear detection isn't supported the sleep flag is false and its deferred is
                // completed at once, so the await below does not wait on a query that was never
                // sent.
                if (CurrentDevicePreferenceHelper.getWearDetectionSupported()) {
                    aiGlassesService.queryRemoveSleepSwitch { isEnabled ->
                        sleepStatus = isEnabled
                        sleepSwitchDeferred.complete(Unit)
                    }
                } else {
                    sleepStatus = false
                    sleepSwitchDeferred.complete(Unit)
                }

                // 3. 等待两个设备查询都完成
                wanSwitchDeferred.await()
                sleepSwitchDeferred.await()

                // Constructed positionally: MAC, Wi-Fi flag, sleep flag, then false and an empty
                // string for the remaining fields.
                val deviceStatus = DeviceStatus(
                    mac,
                    wifiStatus,
                    sleepStatus,
                    false,
                    ""
                )
                AppLog.i(TAG, "loadWifiAndSleepStatus: $deviceStatus")
                withContext(Dispatchers.Main) {
                    onResult(deviceStatus)
                }


            } catch (e: Exception) {
                // Any error gives the caller a record with both flags false.
                AppLog.e(TAG, "loadWifiAndSleepStatus error: ${e.message}")
                // 出错时返回默认值
                withContext(Dispatchers.Main) {
                    onResult(DeviceStatus(mac, false, false, false, ""))
                }

            }
        }
    }

    override fun onMessageEvent(event: BaseEvent?) {
        // The base class handles the event first; only the three event types below are acted on
        // here, and others are ignored.
        super.onMessageEvent(event)
        when (event) {
            is AIGlassesRemoveSleepEvent -> handleAIGlassesRemoveSleepEvent(event)
            is AIGlassesVoiceLinkPriorityEvent -> handleAIGlassesVoiceLinkPriorityEvent(event)
            is AIGlassesOtaStatusEvent -> handleOtaStatusEvent(event)
        }
    }


    /**
     * 发送 OTA 升级请求
     *
     * @param targetVersion 指定版本号
     */
    fun sendOTAUpgradeRequest(
        targetVersion: String,
        downloadUrl: String,
        macAddress: String,
        deviceName: String,
        onStatusUpdate: (AIGlassesOtaStatusEvent.OtaStatus) -> Unit
    ) {
        // otaExecutionScope belongs to the companion rather than this ViewModel, so an upgrade
        // started here keeps running after the ViewModel is cleared. The call passes named
        // arguments to the overload whose status callback accepts null.
        otaExecutionScope.launch {
            sendOTAUpgradeRequest(
                macAddress = macAddress,
                targetVersion = targetVersion,
                downloadUrl = downloadUrl,
                onStatusUpdate = { status -> status?.let(onStatusUpdate) },
            )
        }
    }

    fun setAiGlassesRemoveSleepSwitch(
        isEnabled: Boolean,
        onResult: (isSuccess: Boolean, isEnabled: Boolean, resultMessage: String?) -> Unit
    ) {
        // The try only catches exceptions thrown while starting the call. A later device failure
        // arrives through the callback, on whatever thread the service uses.
        viewModelScope.launch {
            try {
                aiGlassesService.setAiGlassesRemoveSleepSwitch(isEnabled) { isSuccess, enabled, resultMessage ->
                    onResult(isSuccess, enabled, resultMessage)
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "setAiGlassesRemoveSleepSwitch error: ${e.message}")
                onResult(false, isEnabled, e.message)
            }
        }
    }

    /** 设置语音链路优先级（同步到眼镜设备） */
    fun setVoiceLinkPriority(preferBluetooth: Boolean, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            try {
                // Results are moved to Main, and a null message becomes "". Errors thrown while
                // starting the call report false with the exception text.
                aiGlassesService.setVoiceLinkPriority(preferBluetooth) { success, msg ->
                    viewModelScope.launch(Dispatchers.Main) { onResult(success, msg ?: "") }
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "setVoiceLinkPriority error: ${e.message}")
                viewModelScope.launch(Dispatchers.Main) { onResult(false, e.message ?: "设置失败") }
            }
        }
    }

    /** 同步睡眠数据开关 */
    fun updateSleepStatus(mac: String, enabled: Boolean) {
        // Writes only the sleep flag to the database on IO and logs failures.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                repo.updateSleepEnabled(mac, enabled)
            } catch (e: Exception) { AppLog.e(TAG, "updateSleepStatus error: ${e.message}") }
        }
    }

    /** OTA 前置校验：校验通过回调 onValidated，否则回调 onBlocked */
    fun validateAndSendOtaUpgrade(
        targetVersion: String,
        downloadUrl: String,
        deviceMac: String,
        deviceName: String,
        onBlocked: (String) -> Unit,
        onValidated: () -> Unit
    ) {
        // A blank MAC returns without calling either callback.
        if (deviceMac.isBlank()) return
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = validateOtaUpgradePreconditions(deviceMac)) {
                is OtaUpgradePreconditionResult.Blocked -> {
                    AppLog.w(TAG, "OTA升级前置校验失败: ${result.message}")
                    withContext(Dispatchers.Main) { onBlocked(result.message) }
                }
                // On Ready the upgrade is started and then onValidated runs, both on Main. The
                // upgrade's status callback is empty, so progress is seen only through
                // otaUpgradeResult.
                OtaUpgradePreconditionResult.Ready -> withContext(Dispatchers.Main) {
                    sendOTAUpgradeRequest(targetVersion, downloadUrl, deviceMac, deviceName) { }
                    onValidated()
                }
            }
        }
    }

    // ── Result Classes ─────────────────────────────────────────────────────

    data class OTAUpgradeResult(
        val type: ResultType,
        val message: String,
        val upgradeData: OTAUpgradeData? = null
    ) {
        /**
         * SUCCESS and NO_UPDATE are check results, UPGRADING carries progress text,
         * UPGRADE_COMPLETED means the transfer finished and a reconnect is awaited, and the
         * UPGRADE_* terminal types come from install paths or coordinator events.
         */
        enum class ResultType {
            SUCCESS,
            NO_UPDATE,
            ERROR,
            UPGRADING,
            UPGRADE_COMPLETED,
            UPGRADE_INSTALLING,
            UPGRADE_REINSTALLING,
            UPGRADE_SUCCESS,
            UPGRADE_FAILED,
            UPGRADE_TIMEOUT
        }
    }

    /**
     * Result of one server check: Failed carries a user-ready message, HasUpdate carries the
     * server data, and NoUpdate has no payload.
     */
    sealed class OtaCheckOutcome {
        data class Failed(val message: String) : OtaCheckOutcome()
        data class HasUpdate(val data: OTAUpgradeData) : OtaCheckOutcome()
        object NoUpdate : OtaCheckOutcome()
    }

    /**
     * Blocked carries the first failed precondition's message, and Ready means every check passed.
     */
    sealed class OtaUpgradePreconditionResult {
        data class Blocked(val message: String) : OtaUpgradePreconditionResult()
        data object Ready : OtaUpgradePreconditionResult()
    }

    companion object {
        /**
         * Private to the companion but still visible to this class, which lets the helper methods
         * log through model.TAG.
         */
        private const val TAG = "WiFiViewModel"
        /**
         * Upper bound for the device's WAN status reply in queryWanConnectionStatusSync.
         */
        internal const val WAN_QUERY_TIMEOUT_MS = 5_000L


        // OTA执行专用协程作用域（使用Main.immediate确保在主线程立即执行）
        // SupervisorJob() 允许子协程独立失败，不会影响其他协程
        private val otaExecutionScope = CoroutineScope(
            SupervisorJob() + Dispatchers.Main.immediate
        )
    }
}
