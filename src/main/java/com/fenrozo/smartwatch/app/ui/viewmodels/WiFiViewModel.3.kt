package com.fenrozo.smartwatch.app.ui.viewmodels

import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.OtaUpgradeSessionManager
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.utils.AndroidFtpClient
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController
import com.fenrozo.smartwatch.network.NetworkManager
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * WiFi ViewModel
 * 负责管理WiFi相关的业务逻辑
 */
class WiFiViewModel : AiGlassesBaseViewModel() {

    companion object

    suspend fun sendOtaUpgradeViaFtp(
        targetVersion: String,
        downloadUrl: String,
        macAddress: String,
        preVersion: String,
        onStatusUpdate: (AIGlassesOtaStatusEvent.OtaStatus?) -> Unit
    ) {
        val app = Utils.getApp()
        try {
            // 步骤1：下载OTA固件包
            val downloadCacheDir = app.externalCacheDir ?: app.cacheDir
            val localFile = File(downloadCacheDir, "ota_download_${System.currentTimeMillis()}.bin")
            postOtaUpgradeResult(
                OTAUpgradeResult(
                    type = OTAUpgradeResult.ResultType.UPGRADING,
                    message = app.getString(R.string.ota_downloading_progress, 0)
                )
            )
            // 下载进度回调共享的上次进度
            val lastProgress = Ref.IntRef()
            lastProgress.element = -1

            val downloadCompletion = CompletableDeferred<File?>()
            NetworkManager.getInstance().downloadFile(
                url = downloadUrl,
                localFile = localFile,
                onProgress = { progress -> onDownloadProgress(lastProgress, this@WiFiViewModel, app, progress) },
                onSuccess = { file -> onDownloadFinished(downloadCompletion, file) },
                onError = { e -> onDownloadFailed(this@WiFiViewModel, downloadCompletion, e) }
            )

            val downloadedFile = downloadCompletion.await()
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

            // 步骤2：连接眼镜热点并通过FTP推送
            postOtaUpgradeResult(
                OTAUpgradeResult(
                    type = OTAUpgradeResult.ResultType.UPGRADING,
                    message = app.getString(R.string.ota_connecting_hotspot)
                )
            )
            val hotspotController = GlassesHotspotController(app, aiGlassesService)

            // 等待热点完全稳定
            val hotspotReadyDeferred = CompletableDeferred<Boolean>()
            hotspotController.listener = createHotspotListener(this@WiFiViewModel, hotspotReadyDeferred)

            // 开启热点并连接
            withContext(Dispatchers.Main) {
                connectHotspot(hotspotController)
            }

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
            val host = SPManager.getString("ftp_debug_server", "192.168.10.1").ifEmpty { "192.168.10.1" }
            val port = SPManager.getInt("ftp_debug_port", 21).takeIf { it > 0 } ?: 21
            val username = SPManager.getString("ftp_debug_username", "bk7258").ifEmpty { "bk7258" }
            val password = SPManager.getString("ftp_debug_password", "FTP_PASSWORD_PLACEHOLDER").ifEmpty { "FTP_PASSWORD_PLACEHOLDER" }

            val ftpClient = AndroidFtpClient(app)

            val connected = withContext(Dispatchers.IO) {
                isFtpConnected(ftpClient, host, port, username, password, this@WiFiViewModel)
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

            val fileToUpload = renamedFile ?: downloadedFile
            val fileSize = fileToUpload.length()
            val otaFileName = "OTA_FW_AICOREPRO_RELEASE_.bin"
            AppLog.i(TAG, "开始推送OTA固件至设备根目录 $otaFileName, 大小: $fileSize")

            // 上传进度回调共享的上次进度
            val lastTransferProgress = Ref.IntRef()
            lastTransferProgress.element = -1
            val uploadSuccess = withContext(Dispatchers.IO) {
                uploadFirmware(ftpClient, fileToUpload, otaFileName, this@WiFiViewModel, fileSize, lastTransferProgress, app)
            }

            hotspotController.release()
            cleanTempOtaFiles(downloadedFile, renamedFile)

            if (uploadSuccess) {
                AppLog.i(TAG, "OTA固件FTP推送成功，进入等待设备升级与回连状态")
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
}
