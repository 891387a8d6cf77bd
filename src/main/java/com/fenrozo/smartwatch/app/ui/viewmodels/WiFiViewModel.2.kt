package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesHomeFeaturesEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceLinkPriorityEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.global.OtaUpdateBadgeManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.OtaUpgradeSessionManager
import com.fenrozo.smartwatch.network.model.OTAUpgradeData
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume

class WiFiViewModel : AiGlassesBaseViewModel() {

    /** 版本检测结果 */
    private sealed class OtaCheckOutcome {
        /** 有新版本，并已拿到接口返回的版本包数据 */
        class HasUpdate(val data: OTAUpgradeData) : OtaCheckOutcome()

        /** 查询成功但无新版本/无需升级 */
        object NoUpdate : OtaCheckOutcome()

        /** 查询失败，附带展示给用户的错误文案 */
        class Failed(val message: String) : OtaCheckOutcome()
    }

    /**
     * OTA升级结果
     */
    data class OTAUpgradeResult(
        val type: ResultType,
        val message: String,
        val otaInfo: OTAUpgradeData? = null
    ) {
        enum class ResultType {
            SUCCESS,      // 有新版本
            NO_UPDATE,    // 无新版本
            ERROR,        // 错误
            UPGRADE_SUCCESS // 升级完成
        }
    }

    // OTA升级结果
    val otaUpgradeResult = MutableLiveData<OTAUpgradeResult>()

    /** OTA 栏角标管理器 */
    private val otaUpdateBadgeManager = OtaUpdateBadgeManager.getInstance()

    private val repo: DeviceStatusRepository by lazy { DeviceStatusRepository.getInstance() }

    /**
     * 发出 OTA 查询/校验结果；UPGRADE_SUCCESS 时清除该设备的 OTA 更新角标并刷新首页功能能力。
     */
    private fun postOtaUpgradeResult(result: OTAUpgradeResult, otaDeviceMac: String? = null) {
        when (result.type) {
            OTAUpgradeResult.ResultType.UPGRADE_SUCCESS -> {
                // The passed MAC is preferred, then the session MAC, and a blank value counts as
                // absent.
                val mac = otaDeviceMac?.takeIf { it.isNotBlank() }
                    ?: OtaUpgradeSessionManager.getDeviceMac()
                        ?.takeIf { it.isNotBlank() }
                // With no MAC the badge and features stay as they are, but the result is still
                // posted below.
                if (mac != null) {
                    otaUpdateBadgeManager.clear(mac)
                    //OTA完成后刷新首页和功能能力
                    refreshHomeFeaturesAfterOta(mac)
                }
            }
            else -> Unit
        }
        // postValue works from any thread, but values posted in quick succession may reach
        // observers only as the last one.
        otaUpgradeResult.postValue(result)
    }

    /**
     * 把网络校验结果收敛为用户可读的 [OTAUpgradeResult] 并发出。
     */
    private fun publishOtaCheckOutcomeToUser(outcome: OtaCheckOutcome) {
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

    private suspend fun queryHomeFeaturesAfterOta(retryOnFailure: Boolean) {
        // Suspends until the service callback fires, with no timeout here; a null event goes down
        // the failure path.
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
            // The recursive call passes false, so there are at most two queries in total.
            delay(2_000L)
            AppLog.i(TAG, "OTA后首页功能能力刷新重试(0x24)")
            queryHomeFeaturesAfterOta(retryOnFailure = false)
        }
    }

    /** 查询语音链路优先级，在主线程回调是否优先蓝牙（查询失败为 null） */
    fun queryVoiceLinkPriority(callback: (Boolean?) -> Unit) {
        aiGlassesService.queryVoiceLinkPriority { event: AIGlassesVoiceLinkPriorityEvent? ->
            val preferBluetooth = event?.preferBluetooth
            // Delivers the result on the main thread, whatever thread the service callback ran on.
            viewModelScope.launch(Dispatchers.Main) {
                callback(preferBluetooth)
            }
        }
    }

    private fun refreshHomeFeaturesAfterOta(mac: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Failures are only logged; if the home info query throws, the feature query is
            // skipped.
            try {
                //刷新首页能力
                val info = repo.queryHomeInfoSync(mac, forceRefresh = true)
                AiGlassesHomeFeatureState.update(mac, info)
                AppLog.i(TAG, "OTA成功后刷新设备支持能力成功并更新全局状态: mac=$mac")

                //刷新设备功能能力
                queryHomeFeaturesAfterOta(retryOnFailure = true)
            } catch (e: Exception) {
                AppLog.e(TAG, "OTA成功后刷新设备支持能力失败: mac=$mac, error=${e.message}", e)
            }
        }
    }

    /** 查询 WAN 连接状态 */
    private suspend fun queryWanConnectionStatusSync(): Boolean? {
        return withContext(Dispatchers.IO) {
            try {
                val deferred = CompletableDeferred<Boolean?>()
                aiGlassesService.queryWanConnectionStatus { connected -> deferred.complete(connected) }
                // A callback arriving after the 5 s timeout completes nothing, because a finished
                // deferred ignores later completes.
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
        val batteryLevel = com.fenrozo.smartwatch.app.global.GlobalStateManager.getInstance().batteryLevel
        // Zero or below counts as "not known yet", so a genuine 0% is still read again from the
        // device.
        if (batteryLevel > 0) {
            return batteryLevel
        }

        // 2. 从设备读取电池电量
        val batteryData = com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
            .readDataBatteryFromDeviceSync(otaDeviceMac)
        // A null or empty reply yields null, and the caller supplies the message.
        if (batteryData == null || batteryData.isEmpty()) {
            return null
        }
        // The byte is read unsigned, and values above 100 have 101 subtracted, so a raw 150
        // becomes 49 and a raw 100 stays 100.
        var battery = batteryData[0].toInt() and 0xFF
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
        // Without the requirement, a connected device is tried live first, then falls back to the
        // version BluetoothManager recorded.
        if (alreadyConnected || isDeviceConnected(otaDeviceMac)) {
            // 读设备实时版本；要求实时设备时读不到直接返回 null
            val liveVersion = aiGlassesService.readSoftwareVersionSync()
            if (!liveVersion.isNullOrEmpty()) return liveVersion
            // When a live version is required, an empty live read returns null rather than falling
            // back to the recorded version.
            if (alreadyConnected) return null
        }
        // 回落到 BluetoothManager 记录的设备版本
        return BluetoothManager.getInstance().getDeviceVersion(otaDeviceMac)?.takeIf { it.isNotEmpty() }
    }

    companion object {
        internal const val WAN_QUERY_TIMEOUT_MS = 5_000L
    }
}
