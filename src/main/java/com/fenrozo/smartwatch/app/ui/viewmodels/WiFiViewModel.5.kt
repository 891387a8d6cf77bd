package com.fenrozo.smartwatch.app.ui.viewmodels

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent.OtaStatus
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.JlBleOtaManager.OtaProgressEvent
import com.fenrozo.smartwatch.app.manager.OtaUpgradeSessionManager
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.network.model.DownloadProgress
import com.fenrozo.smartwatch.network.model.NetworkError
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlin.jvm.internal.Ref

class WiFiViewModel : AiGlassesBaseViewModel() {

    /** 杰理蓝牙OTA：下载进度回调，每 1% 推送一次 UI */
    private fun onJlDownloadProgress(
        lastDownloadPercent: Ref.IntRef,
        model: WiFiViewModel,
        context: Application,
        progress: DownloadProgress
    ) {
        // progress is a fraction here, so it is scaled to a whole percent and clamped: 0.427
        // becomes 42, and anything above 1.0 shows as 100.
        val percent = (progress.progress * 100).toInt().coerceIn(0, 100)
        // Posts only when the whole percent changes, so the UI gets at most 101 download updates.
        // The last value lives in a Ref shared across callbacks.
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

    private fun onJlDownloadFinished(deferred: CompletableDeferred<Any?>, file: File) {
        deferred.complete(file)
    }

    private fun onJlDownloadFailed(
        model: WiFiViewModel,
        deferred: CompletableDeferred<Any?>,
        error: NetworkError
    ) {
        AppLog.e(model.TAG, "杰理OTA固件下载失败: ${error.errorMessage}")
        // A failed download completes with null rather than an exception, so the awaiting side
        // must treat null as failure.
        deferred.complete(null)
    }

    /** 杰理蓝牙OTA：按 SDK 回调更新进度并等待完成态 */
    private fun onJlOtaEvent(
        model: WiFiViewModel,
        context: Application,
        lastTransferPercent: Ref.IntRef,
        deferred: CompletableDeferred<Any?>,
        event: OtaProgressEvent
    ) {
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
                // Unlike the download progress, this value is not multiplied by 100. toInt
                // truncates, so 57.9 shows as 57.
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
                // Only the first terminal event decides the outcome. A later Success or Failed
                // leaves the completed value unchanged.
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
                    OtaUpgradeSessionManager.ensureSession(macAddress)
                    postOtaUpgradeResult(
                        OTAUpgradeResult(
                            OTAUpgradeResult.ResultType.UPGRADING,
                            context.getString(R.string.ota_upgrading_downloading)
                        )
                    )
                }
                OtaStatus.DOWNLOAD_COMPLETED -> {
                    // preVersion is recorded only once the download completes, and the session
                    // exists before it is marked as waiting for reconnect.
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
                // A null status is reported as a timeout. If the download had already completed,
                // the device may still be flashing, so the session is kept for the reconnect
                // check.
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
            // Runs after the UI result and session state are updated, for every status including
            // null.
            onStatusUpdate(status)
        }
    }

    /**
     * Checks run in a fixed order and the first failure decides the message. The device must be
     * connected before battery and version can be read from it.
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
        // An unknown battery level blocks the upgrade just as a low one does, but with its own
        // message.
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
            // A null (unknown) WAN status counts as not connected.
            val wanConnected = queryWanConnectionStatusSync()
            if (wanConnected != true) {
                return OtaUpgradePreconditionResult.Blocked(
                    context.getString(R.string.ota_wifi_not_connected)
                )
            }
        }

        // 4) 当前有效版本号
        val deviceVersion = resolveDeviceVersionForOtaCheck(
            deviceMac = deviceMac,
            requireLiveDevice = true
        )
        // A null or empty version blocks the upgrade.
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
}
