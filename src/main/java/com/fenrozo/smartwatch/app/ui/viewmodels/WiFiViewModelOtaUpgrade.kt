/*
 * Starts an OTA upgrade for one device. It reads the current software version off the main thread,
 * normalizes it, and opens an OTA session keyed by the MAC and that version. It then picks one
 * transfer path from per-device preferences: JL Bluetooth takes priority over FTP, and push URL is
 * the fallback. Each path receives the pre-upgrade version, or an empty string when it is unknown.
 * Cancellation propagates to the caller, while any other failure clears OTA state, posts an ERROR
 * result and reports a null status.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.FirmwareVersionUtils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.OtaUpgradeSessionManager
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.viewmodels.WiFiViewModel.OTAUpgradeResult
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 发送OTA升级请求（JL 蓝牙、FTP 或 push URL）。
 */
 suspend fun WiFiViewModel.sendOTAUpgradeRequest(
    macAddress: String,
    targetVersion: String,
    downloadUrl: String,
    onStatusUpdate: (AIGlassesOtaStatusEvent.OtaStatus?) -> Unit,
) {
    val appContext = Utils.getApp()
    try {
        // The version read runs on Dispatchers.IO and resumes here with a string that may be null.
        val currentSoftwareVersion = withContext(Dispatchers.IO) {
            readCurrentDeviceSoftwareVersion()
        }
        // If normalization yields null, the raw version is kept. Both may be null, and orEmpty
        // below turns that into an empty string.
        val normalizedVersion = FirmwareVersionUtils.normalizeForUpgradeCompare(currentSoftwareVersion) ?: currentSoftwareVersion
        // The session is opened before any transfer path runs, so it already exists when one
        // starts.
        OtaUpgradeSessionManager.beginSession(macAddress, normalizedVersion)

        val shouldUseFtp = PreferenceHelper.shouldUseFtpOta(macAddress)
        val shouldUseJlBluetoothOta = PreferenceHelper.shouldUseJlBluetoothOta(macAddress)
        // This value is only logged, in hex; for example, 18 prints as 0x12.
        val otaXfer = PreferenceHelper.getDeviceOtaXfer(macAddress)
        // This label is only used for logging and follows the branch order below; for example,
        // when both flags are true it reads JL-Bluetooth.
        val path = when {
            shouldUseJlBluetoothOta -> "JL-Bluetooth"
            shouldUseFtp -> "FTP"
            else -> "push-url"
        }
        AppLog.i(
            TAG,
            "OTA升级前版本号: $normalizedVersion, 设备MAC: $macAddress, 目标版本: $targetVersion, OtaXfer=0x${otaXfer.toString(16)}, path=$path"
        )

        if (shouldUseJlBluetoothOta) {
            sendOtaUpgradeViaJlBluetooth(
                targetVersion = targetVersion,
                downloadUrl = downloadUrl,
                macAddress = macAddress,
                preVersion = normalizedVersion.orEmpty(),
                onStatusUpdate = onStatusUpdate
            )
            return
        }

        if (shouldUseFtp) {
            sendOtaUpgradeViaFtp(
                targetVersion = targetVersion,
                downloadUrl = downloadUrl,
                macAddress = macAddress,
                preVersion = normalizedVersion.orEmpty(),
                onStatusUpdate = onStatusUpdate
            )
            return
        }
        sendOtaUpgradeViaPushUrl(
            downloadUrl = downloadUrl,
            macAddress = macAddress,
            preVersion = normalizedVersion.orEmpty(),
            onStatusUpdate = onStatusUpdate
        )
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as an upgrade error.
        throw e
    } catch (e: Exception) {
        AppLog.e(TAG, "sendOTAUpgradeRequest error: ${e.message}", e)
        // Any other exception clears OTA state, posts an error result, then signals the callback with
        // null.
        clearOtaState()
        postOtaUpgradeResult(
            OTAUpgradeResult(
                OTAUpgradeResult.ResultType.ERROR,
                appContext.getString(R.string.ota_upgrade_request_exception, e.message ?: "")
            )
        )
        onStatusUpdate(null)
    }
}
