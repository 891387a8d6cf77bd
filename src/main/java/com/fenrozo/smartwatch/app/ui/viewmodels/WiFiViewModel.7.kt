package com.fenrozo.smartwatch.app.ui.viewmodels

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRemoveSleepEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceLinkPriorityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.OtaUpgradeSessionManager
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WiFiViewModel : AiGlassesBaseViewModel() {
    companion object {
        /**
         * 升级命令在独立 scope 执行，与 ViewModel 解绑：页面销毁不中断升级流程。
         */
        private val otaExecutionScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    }


    // 下载完成后提示等待设备回连
    private fun notifyOtaDownloadCompleted(viewModel: WiFiViewModel, app: Application) {
        viewModel.showToastPublic.execute(
            app.getString(R.string.ota_download_completed_wait_reconnect)
        )
    }

    // OTA状态更新处理
    fun handleOtaStatusEvent(event: AIGlassesOtaStatusEvent) {
        val app = Utils.getApp()
        when (event.status) {
            AIGlassesOtaStatusEvent.OtaStatus.DOWNLOADING -> {
                OtaUpgradeSessionManager.ensureSession(OtaUpgradeSessionManager.resolveMacFallback())
                postOtaUpgradeResult(
                    OTAUpgradeResult(
                        resultType = OTAUpgradeResult.ResultType.UPGRADING,
                        resultMessage = app.getString(R.string.ota_upgrading_downloading)
                    )
                )
            }

            AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_COMPLETED -> {
                viewModelScope.launch(Dispatchers.IO) {
                    val deviceMac = OtaUpgradeSessionManager.resolveMacFallback()
                    // Without a MAC there is no session to attach to, so nothing is marked as
                    // waiting for reconnect and no toast is shown.
                    if (deviceMac.isNullOrBlank()) {
                        AppLog.e(TAG, "OTA DOWNLOAD_COMPLETED: 无法解析 deviceMac，跳过等待回连")
                        return@launch
                    }
                    val preVersion = OtaUpgradeSessionManager.resolvePreVersionFallback(deviceMac)
                    // The session is ensured with the MAC and previous version before it is marked
                    // as waiting for reconnect.
                    OtaUpgradeSessionManager.ensureSession(deviceMac, preVersion)
                    OtaUpgradeSessionManager.markWaitingReconnect()
                    // The toast goes through the main thread because this block runs on IO.
                    withContext(Dispatchers.Main) {
                        notifyOtaDownloadCompleted(this@WiFiViewModel, app)
                    }
                }
            }

            AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED -> {
                // OTA state is cleared before the failure result is posted, so observers of the
                // result never see the old session.
                clearOtaState()
                postOtaUpgradeResult(
                    OTAUpgradeResult(
                        resultType = OTAUpgradeResult.ResultType.UPGRADE_FAILED,
                        resultMessage = app.getString(R.string.ota_upgrade_failed)
                    )
                )
            }

            AIGlassesOtaStatusEvent.OtaStatus.VERIFY_FAILED -> {
                clearOtaState()
                postOtaUpgradeResult(
                    OTAUpgradeResult(
                        resultType = OTAUpgradeResult.ResultType.UPGRADE_FAILED,
                        resultMessage = app.getString(R.string.ota_verify_failed)
                    )
                )
            }
        }
    }

    /**
     * Reports the flag set by markWaitingReconnect when the download completes.
     */
    fun isWaitingOtaReconnect(): Boolean = OtaUpgradeSessionManager.isWaitingReconnect()

    fun loadWifiAndSleepStatus(mac: String, onResult: (deviceStatus: DeviceStatus) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var wifiStatus = false
                var sleepStatus = false
                // 定义 Deferred 对象，用于接收回调数据
                val wanSwitchDeferred = CompletableDeferred<Unit>()
                val sleepSwitchDeferred = CompletableDeferred<Unit>()

                // 1. 首先尝试从数据库获取数据
                val dbData = getRepo().getByMac(mac)

                // Both flags must be present. A row with either one null falls through to querying
                // the device.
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

                if (CurrentDevicePreferenceHelper.wearDetectionSupported) {
                    aiGlassesService.queryRemoveSleepSwitch { isEnabled ->
                        sleepStatus = isEnabled
                        // Each callback completes its own deferred. The awaits below have no
                        // timeout, so the result is delivered only after both callbacks have
                        // fired.
                        sleepSwitchDeferred.complete(Unit)
                    }
                } else {
                    // Without wear detection the device is not asked. Sleep is reported as false,
                    // and the deferred is completed at once so the await does not block.
                    sleepStatus = false
                    sleepSwitchDeferred.complete(Unit)
                }

                // 3. 等待两个设备查询都完成
                wanSwitchDeferred.await()
                sleepSwitchDeferred.await()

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
                // Any exception still produces one callback, with every flag false.
                AppLog.e(TAG, "loadWifiAndSleepStatus error: ${e.message}")
                // 出错时返回默认值
                withContext(Dispatchers.Main) {
                    onResult(DeviceStatus(mac, false, false, false, ""))
                }

            }
        }
    }

    override fun onMessageEvent(event: BaseEvent?) {
        // Base handling runs first. Events not listed below are left to the base class.
        super.onMessageEvent(event)
        when (event) {
            is AIGlassesRemoveSleepEvent -> handleAIGlassesRemoveSleepEvent(event)
            is AIGlassesVoiceLinkPriorityEvent -> handleAIGlassesVoiceLinkPriorityEvent(event)
            is AIGlassesOtaStatusEvent -> handleOtaStatusEvent(event)
        }
    }

    /**
     * 查询 AI 眼镜语音连接优先状态
     */
    fun queryVoiceLinkPriority(onResult: (Boolean) -> Unit) {
        aiGlassesService.queryVoiceLinkPriority { result ->
            AppLog.i(TAG, "queryVoiceLinkPriority: $result")
            // onResult is called directly from the service callback, with no switch to the main
            // thread.
            onResult(result.isEnabled)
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
        // Runs in the companion's scope, not viewModelScope, so clearing this ViewModel does not
        // cancel the upgrade. The coroutine keeps a reference to this ViewModel until
        // runOtaUpgrade returns.
        otaExecutionScope.launch {
            runOtaUpgrade(
                macAddress = macAddress,
                wiFiViewModel = this@WiFiViewModel,
                targetVersion = targetVersion,
                downloadUrl = downloadUrl,
                onOtaStatusEvent = onStatusUpdate,
            )
        }
    }

    fun setAiGlassesRemoveSleepSwitch(
        isEnabled: Boolean,
        onResult: (isSuccess: Boolean, isEnabled: Boolean, resultMessage: String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // The try covers only exceptions thrown by this call itself. Failures reported
                // through the callback are passed on unchanged.
                aiGlassesService.setAiGlassesRemoveSleepSwitch(isEnabled) { isSuccess, enabled, resultMessage ->
                    onResult(isSuccess, enabled, resultMessage)
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "setAiGlassesRemoveSleepSwitch error: ${e.message}")
                // On an exception the requested state is echoed back, with isSuccess false.
                onResult(false, isEnabled, e.message)
            }
        }
    }
}
