package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.viewModelScope
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.network.model.OTAUpgradeData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WiFiViewModel : AiGlassesBaseViewModel() {

    companion object

    /** 设置语音链路优先级（同步到眼镜设备） */
    fun setVoiceLinkPriority(preferBluetooth: Boolean, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            try {
                // The service callback may arrive on any thread, so each result is re-posted to
                // Main before onResult runs. The catch only covers exceptions thrown while making
                // this call, not ones thrown later inside the callback.
                aiGlassesService.setVoiceLinkPriority(preferBluetooth) { success, msg ->
                    viewModelScope.launch(Dispatchers.Main) { onResult(success, msg) }
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "setVoiceLinkPriority error: ${e.message}")
                viewModelScope.launch(Dispatchers.Main) { onResult(false, e.message ?: "设置失败") }
            }
        }
    }

    /** 同步睡眠数据开关 */
    fun updateSleepStatus(mac: String, enabled: Boolean) {
        // Failures are only logged, and the caller is never told.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                getRepo().updateSleepEnabled(mac, enabled)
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
        // A blank MAC returns silently, so neither onBlocked nor onValidated is ever called and
        // the caller gets no answer.
        if (deviceMac.isBlank()) return
        viewModelScope.launch(Dispatchers.IO) {
            // The check runs on IO, and both outcomes switch to Main before calling back. The when
            // has no else branch, so a new subclass must be handled here.
            when (val result = validateOtaUpgradePreconditions(deviceMac)) {
                is OtaUpgradePreconditionResult.Blocked -> {
                    AppLog.w(TAG, "OTA升级前置校验失败: ${result.message}")
                    withContext(Dispatchers.Main) { onBlocked(result.message) }
                }
                OtaUpgradePreconditionResult.Ready -> withContext(Dispatchers.Main) { onValidated() }
            }
        }
    }

    // ── Result Classes ─────────────────────────────────────────────────────

    data class OTAUpgradeResult(
        val type: ResultType,
        val message: String,
        val upgradeData: OTAUpgradeData? = null
    ) {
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

    private sealed class OtaCheckOutcome {
        data class Failed(val message: String) : OtaCheckOutcome()
        data class HasUpdate(val data: OTAUpgradeData) : OtaCheckOutcome()
        object NoUpdate : OtaCheckOutcome()
    }

    sealed class OtaUpgradePreconditionResult {
        data class Blocked(val message: String) : OtaUpgradePreconditionResult()
        data object Ready : OtaUpgradePreconditionResult()
    }
}
