package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.global.OtaSilentCheckSession
import com.fenrozo.smartwatch.app.global.OtaUpdateBadgeManager
import com.fenrozo.smartwatch.app.logging.AppLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WiFiViewModel : AiGlassesBaseViewModel() {

    /**
     * These lateinit fields must be assigned before their getters or methods read them, or
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var otaUpgradeResult: MutableLiveData<OTAUpgradeResult>
    private lateinit var sleepSwitchStatus: MutableLiveData<Boolean> // 申明睡眠开关状态变量
    private lateinit var voiceLinkPreferBluetooth: LiveData<Boolean>

    private lateinit var otaUpdateBadgeManager: OtaUpdateBadgeManager
    private lateinit var otaSilentCheckSession: OtaSilentCheckSession

    /**
     * 首页静默检测可用更新。
     *
     * 注意：固件版本未就绪时直接跳过，不占用检测额度（[OtaSilentCheckSession.tryMarkDispatched]）。
     */
    fun checkForOTAUpdateSilentHome(deviceMac: String, deviceName: String) {
        // Blank MAC or exhausted session returns before any coroutine starts. This canAttempt
        // result is read on the caller's thread.
        if (deviceMac.isBlank() || !otaSilentCheckSession.canAttempt()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val versionResult = resolveDeviceVersionForOtaCheck(
                deviceMac = deviceMac,
                requireLiveDevice = false
            )
            if (versionResult.isNullOrEmpty()) {
                AppLog.i(
                    TAG,
                    "首页静默OTA：固件版本未就绪，跳过（不占检测额度） deviceMac=$deviceMac"
                )
                return@launch
            }
            // The check slot is claimed only after a non-empty version is resolved, so a skipped
            // attempt leaves it free. A false result here ends the launch with no check, log or UI
            // update.
            if (!otaSilentCheckSession.tryMarkDispatched()) {
                return@launch
            }
            // Any exception becomes a Failed outcome, so the outcome is still logged and shown.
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
            // The outcome is shown on the main thread after logging.
            withContext(Dispatchers.Main) {
                showSilentOtaOutcome(outcome, deviceMac)
            }
        }
    }

    /**
     * OTA 升级可用性检测，检测结果用于更新角标。
     */
    fun checkOtaUpdateAvailability(deviceMac: String, deviceName: String) {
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
            // This runs on the IO dispatcher. Failed outcomes are passed on too, not dropped.
            applyOtaBadgeCheckResult(deviceMac, outcome)
        }
    }

    /**
     * 清除OTA更新可用标记
     */
    fun clearOtaUpdateAvailable(deviceMac: String) {
        otaUpdateBadgeManager.clear(deviceMac)
    }

    /**
     * 从设备检测升级更新：先校验升级前置条件，满足后再执行检测
     */
    fun checkForOTAUpdate(deviceMac: String, deviceName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val blockedReason = validateOtaUpgradePreconditions(deviceMac)
            if (blockedReason is OtaUpgradePreconditionResult.Blocked) {
                withContext(Dispatchers.Main) {
                    showOtaPreconditionBlocked(blockedReason)
                }
                return@launch
            }

            // Only Ready lets the check proceed. Any other non-Blocked result throws here instead
            // of checking.
            if (blockedReason != OtaUpgradePreconditionResult.Ready) {
                throw NoWhenBranchMatchedException()
            }

            val outcome = try {
                // Unlike the silent and badge checks, this user-started check requires a live
                // device.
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
                showOtaCheckOutcome(outcome, deviceMac)
            }
        }
    }

    /**
     * @brief 获取OTA升级结果LiveData，用于监听升级完成或失败等状态
     * @return MutableLiveData<OTAUpgradeResult> OTA升级结果
     */
    fun getOtaUpgradeResult(): MutableLiveData<OTAUpgradeResult> {
        return otaUpgradeResult
    }

    /**
     * @brief 获取睡眠状态开关LiveData
     * @return MutableLiveData<Boolean> 开关状态
     */
    fun getSleepSwitchStatus(): MutableLiveData<Boolean> {
        return sleepSwitchStatus
    }

    fun getVoiceLinkPreferBluetooth(): LiveData<Boolean> {
        return voiceLinkPreferBluetooth
    }

    companion object
}
