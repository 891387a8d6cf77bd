package com.fenrozo.smartwatch.app.ui.viewmodels

import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.JlBleOtaManager
import com.fenrozo.smartwatch.app.manager.OtaUpgradeReconnectCoordinator
import com.fenrozo.smartwatch.app.manager.OtaUpgradeSessionManager
import com.fenrozo.smartwatch.app.utils.OtaFileUtils
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import com.fenrozo.smartwatch.network.NetworkManager
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

class WiFiViewModel : AiGlassesBaseViewModel() {

    companion object

    /**
     * 通过JL蓝牙方式进行OTA固件升级
     * 流程：下载固件 -> 解析 UFW -> 释放主 BLE -> JlBleOtaManager 升级 -> 结果反馈
     */
    private suspend fun sendOtaUpgradeViaJlBluetooth(
        targetVersion: String,
        downloadUrl: String,
        macAddress: String,
        preVersion: String,
        onStatusUpdate: (AIGlassesOtaStatusEvent.OtaStatus?) -> Unit
    ) {
        val context = Utils.getApp()
        var downloadedFile: File? = null
        /** 发起 BLE 断开后是否需要 finally 内恢复自动重连 */
        var needResumeBleAfterTeardown = false

        try {
            // 1. 下载固件文件（下载阶段不暂停自动重连）
            val otaCacheDir = context.externalCacheDir ?: context.cacheDir
            val targetFile = File(otaCacheDir, "jl_ota_download_${System.currentTimeMillis()}.bin")
            
            postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADING, context.getString(R.string.ota_downloading_progress, 0)))
            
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
                    downloadDeferred.complete(null)
                }
            )
            downloadedFile = downloadDeferred.await()
            
            if (downloadedFile == null || !downloadedFile.exists() || downloadedFile.length() == 0L) {
                clearOtaState()
                postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADE_FAILED, context.getString(R.string.ota_upgrade_failed)))
                onStatusUpdate.invoke(AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED)
                return
            }
            
            // 2. 解析可烧录的 .ufw 固件
            val resolvedOtaFw = OtaFileUtils.resolveJlBluetoothFirmware(downloadedFile)
            if (resolvedOtaFw == null) {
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
            val bleFirmwareFile = resolvedOtaFw
            AppLog.i(TAG, "杰理OTA固件就绪: ${bleFirmwareFile.name}, size=${bleFirmwareFile.length()}")

            // 最近一次上报的蓝牙传输进度
            val lastBleProgressPercent = Ref.IntRef().apply { element = -1 }

            postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADING, context.getString(R.string.ota_connecting_jl_bluetooth)))

            // 3. 暂停自动重连并释放主 GATT，等待断开后再交给杰理 SDK
            AppLog.i(TAG, "杰理OTA: 暂停业务自动回连并释放主 BLE: $macAddress")
            BleDeviceManager.pauseReconnection()
            needResumeBleAfterTeardown = true
            BleDeviceManager.disconnectDevice(macAddress)
            withTimeoutOrNull(3000L) {
                awaitBleGattReleased(macAddress)
            } ?: AppLog.w(TAG, "杰理OTA: 等待业务 GATT 断开超时，仍继续等待释放")
            // 等待 GATT 彻底释放
            delay(2000L)

            // 4. 启动杰理OTA
            val bleUpgradeDeferred = CompletableDeferred<Boolean>()
            JlBleOtaManager.getInstance().startOta(context, macAddress, bleFirmwareFile) { otaMsg ->
                handleJlOtaEvent(this, context, lastBleProgressPercent, bleUpgradeDeferred, otaMsg)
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

                postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.UPGRADE_SUCCESS, context.getString(R.string.ota_upgrade_success)), macAddress)
                onStatusUpdate.invoke(null)
            }
            
        } catch (e: Exception) {
            AppLog.e(TAG, "sendOtaUpgradeViaJlBluetooth error: ${e.message}", e)
            cleanTempOtaFiles(downloadedFile, null)
            if (e is CancellationException) {
                AppLog.w(TAG, "sendOtaUpgradeViaJlBluetooth 协程被取消，跳过 cancelOTA 以保护固件刷写")
            } else {
                JlBleOtaManager.getInstance().cancelOta(false)
            }
            clearOtaState()
            postOtaUpgradeResult(OTAUpgradeResult(OTAUpgradeResult.ResultType.ERROR, context.getString(R.string.ota_upgrade_request_exception, e.message ?: "")))
            onStatusUpdate.invoke(null)
        } finally {
            if (needResumeBleAfterTeardown) {
                AppLog.i(TAG, "杰理OTA: 恢复业务自动回连")
                BleDeviceManager.resumeReconnection()
            }
        }
    }

}
