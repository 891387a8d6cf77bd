/*
 * Pulls every media file from the connected glasses to the phone over FTP for the home screen, and
 * publishes status text, progress, a completion banner, Wi-Fi dialog data and failure codes as
 * LiveData. triggerFullDeviceImport starts a connection flow from the FtpViewModel base. On
 * success, downloadAllMediaFiles lists the device files and downloads them, adding one to
 * completedFileCount per saved file so resumeImport can continue with the rest after a pause. If
 * the hotspot transfer fails and the glasses report an external Wi-Fi, the flow falls back once to
 * triggerFullDeviceImportViaWifi, tracked by hasFallenBackToWifi, isAttemptingWifiFallback and
 * wifiFallbackRetryCount.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.sp.SPConstants
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBatchExportEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanInfoEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.event.DeviceFullImportCompletedEvent
import com.fenrozo.smartwatch.app.event.HomeImportSingleFileSavedEvent
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator
import com.fenrozo.smartwatch.app.utils.EventBusUtils
import com.fenrozo.smartwatch.app.utils.FtpManager
import com.fenrozo.smartwatch.app.utils.UIHelper
import kotlinx.coroutines.delay
import org.apache.commons.net.ftp.FTPFile

/**
 * 首页设备导入 ViewModel。
 *
 * 负责把设备上的媒体文件批量拉取到本地。
 */
class HomeDeviceImportViewModel : FtpViewModel() {

    /**
     * SSID and password of the network the user is asked to join; only showWifiConnectDialog
     * builds one.
     */
    data class WifiDialogInfo(val ssid: String, val password: String)

    /**
     * Observed by the UI to open the Wi-Fi connect dialog; in this class only
     * showWifiConnectDialog posts to it.
     */
    val wifiDialogInfo = MutableLiveData<WifiDialogInfo>()
    /**
     * Failure code for the UI to react to, posted on a stalled import, a failed Wi-Fi fallback, a
     * busy import slot and a failed connection.
     */
    val ftpException = MutableLiveData<FtpException>()

    // 上次查询设备文件数量的时间，用于过滤频繁查询
    private var lastQueryFileCountsTime = 0L

    /** 首页导入完成横幅是否显示 */
    private val _showHomeImportCompletedBanner = MutableLiveData(false)
    /**
     * Read-only view for observers; only this class can change it, and the UI hides the banner
     * through clearShowHomeImportCompletedBanner.
     */
    val showHomeImportCompletedBanner: LiveData<Boolean> = _showHomeImportCompletedBanner

    /**
     * Built again on every read, so a changed debug host or port in SPManager applies to the next
     * connection; a stored empty host is treated the same as a missing one, and the port defaults
     * to 21.
     */
    override val ftpConnectionConfig: FtpManager.FtpConnectionConfig
        get() = FtpManager.FtpConnectionConfig(SPManager.getString(SPConstants.KEY_FTP_DEBUG_SERVER, "192.168.10.1").ifEmpty { "192.168.10.1" }, SPManager.getInt(SPConstants.KEY_FTP_DEBUG_PORT, 21), "bk7258", "123456")

    /**
     * Posts only when the value is not already false, so a null value still gets reset to false
     * while a false value causes no extra emission.
     */
    fun clearShowHomeImportCompletedBanner() {
        if (_showHomeImportCompletedBanner.value != false) _showHomeImportCompletedBanner.postValue(false)
    }

    /**
     * 导入停滞时的首页提示。
     */
    override fun onBluetoothImportStalled() {
        // A stalled transfer shows the generic failed text and reports IMPORT_TIMEOUT, so the UI
        // handles it like a timeout.
        deviceFileStatus.postValue(UIHelper.getString(R.string.import_failed))
        ftpException.postValue(FtpException.IMPORT_TIMEOUT)
    }

    /**
     * 用户在热点连接失败弹窗中选择取消后刷新文件数量
     */
    fun onHotspotFallbackCancelled() {
        // Goes through the normal query path, so its in-progress check and one-second throttle can
        // still skip the refresh.
        queryDeviceFileCounts()
    }

    /**
     * Final step of a download run. It sets the UI counts, banner and status, posts the saved
     * paths, then turns off the device FTP service and Wi-Fi whether or not every file succeeded.
     */
    override fun onImportComplete(successCount: Int, failCount: Int, downloadedPaths: List<String>?) {
        isWaitingForWifiConnection = false
        // 在启动协程前读出成功数
        val actualSuccessCount = maxOf(successCount, lastImportSuccessCountForEstimate)
        val fullSuccess = isFullImportSuccess(actualSuccessCount, failCount)
        // 立即对齐 UI 上的设备文件数量
        settleDeviceFileCountsAfterImport(actualSuccessCount)
        if (fullSuccess) {
            // 完整成功：显示完成横幅 + 完成文案
            deviceFileStatus.postValue(UIHelper.getString(R.string.import_completed))
            _showHomeImportCompletedBanner.postValue(true)
        } else {
            // 部分/全部失败：不展示完成横幅，主进度以剩余数量展示
            _showHomeImportCompletedBanner.postValue(false)
            deviceFileStatus.postValue("")
            logW(
                "onImportComplete",
                "非完整成功 success=$actualSuccessCount fail=$failCount expected=${lastBatchExpectedFileCount}，展示剩余数量"
            )
        }
        // When the caller passes no paths, the paths recorded by the base class during the
        // download are used; resumeImport passes null explicitly and so always takes this
        // fallback.
        val paths = downloadedPaths ?: lastDownloadedFilePaths

        // Posted for full and partial success alike, so listeners get the paths even when some
        // files failed.
        EventBusUtils.post(DeviceFullImportCompletedEvent(paths))

        // 禁用 FTP 并断开 WiFi
        launchIO {
            // Inside launchIO, FTP is disabled before Wi-Fi is disconnected, and both calls run
            // off the calling thread.
            aiGlassesService.disableFtpService()
            logI("onImportComplete", "资源同步完成，断开WiFi连接并禁用FTP fullyDone=$fullSuccess")
            aiGlassesService.disconnectWifi()
        }
    }

    /**
     * 导入超时后获取设备WiFi信息，并通过回调显示WiFi弹窗
     */
    override fun onTimeoutShowWifiDialog(callback: ConnectionStatusCallback) {
        // Asks the glasses over Bluetooth for their LAN Wi-Fi details and waits for an
        // AIGlassesLanInfoEvent. Timeout and error both report IMPORT_TIMEOUT, so the caller sees
        // one failure code either way.
        logW("onTimeoutShowWifiDialog", "导入超时，尝试获取设备WiFi信息")
        val queryWifiData = SendData.getQueryAiGlassesLanWifiInfo()!!
        writeDataWithEvent(
            data = queryWifiData,
            eventClass = AIGlassesLanInfoEvent::class.java,
            onSuccess = { event ->
                logI("onTimeoutShowWifiDialog", "超时后获取到设备WiFi信息: ${event.ssid}")
                callback.onShowWifiDialog(event.ssid, event.password)
            },
            onTimeout = {
                logW("onTimeoutShowWifiDialog", "超时后获取设备WiFi信息失败")
                callback.onConnectionFailed(FtpException.IMPORT_TIMEOUT)
            },
            onError = { msg ->
                logE("onTimeoutShowWifiDialog", "超时后获取设备WiFi信息异常: $msg")
                callback.onConnectionFailed(FtpException.IMPORT_TIMEOUT)
            }
        )
    }

    /**
     * 用户选择重试：重新开始热点连接和导入流程
     */
    fun onUserRetryHotspotImport() {
        // Status and importing state are set before the retry, so the loading UI shows at once;
        // unlike triggerFullDeviceImport, the fallback flags and retry counter are not reset here.
        deviceFileStatus.postValue(UIHelper.getString(R.string.connecting_glasses_wifi))
        setImportingStateImmediately()
        logI("onUserRetryHotspotImport", "用户选择重试连接设备热点")
        retryHotspotConnectionFlow()
    }

    /**
     * 用户点击"用Wi-Fi导入"：直接切换到局域网Wi-Fi模式
     */
    fun onUserSwitchToWifiImport() {
        // Setting this first makes a later download error in this Wi-Fi flow skip the automatic
        // fallback and fail directly.
        hasFallenBackToWifi = true
        triggerFullDeviceImportViaWifi()
    }

    /**
     * Sends a batch-export query over Bluetooth unless an import holds the link or the last sent
     * query is under a second old; for example, calls at 1000 ms and 1500 ms send only the first.
     */
    override fun queryDeviceFileCounts() {
        // 导入期间跳过查询，避免占用蓝牙
        if (ImportStateCoordinator.isRunning()) {
            logD("queryDeviceFileCounts", "导入进行中，跳过以免占用蓝牙")
            return
        }
        // 频繁查询过滤：连续查询间隔小于 1 秒时跳过
        val now = System.currentTimeMillis()
        if (now - lastQueryFileCountsTime < 1000) {
            logD("queryDeviceFileCounts", "频繁查询，过滤重复请求")
            return
        }
        // The timestamp moves only when a query is actually sent, so skipped calls do not extend
        // the throttle window.
        lastQueryFileCountsTime = now

        val queryData = SendData.getQueryAiGlassesBatchExport()!!
        // The success branch only logs; the event contents are not read in this method, and only
        // timeout and error take the failure path.
        writeDataWithEvent(
            data = queryData,
            eventClass = AIGlassesBatchExportEvent::class.java,
            onSuccess = { event ->
                logD("queryDeviceFileCounts", "received batch export event")
            },
            onTimeout = {
                logW("queryDeviceFileCounts", "timeout")
                onQueryDeviceFileCountsFailed()
            },
            onError = { msg ->
                logE("queryDeviceFileCounts", msg)
                onQueryDeviceFileCountsFailed()
            }
        )
    }

    override fun triggerImportFlow() {
        // Routes the base class's generic import trigger to the full, all-files import.
        triggerFullDeviceImport()
    }

    /**
     * 获取设备上的全部媒体文件列表并开始下载
     */
    private fun downloadAllMediaFiles() {
        // Lists every media file and downloads them. The catch handles exceptions thrown while
        // starting the listing, while listing failures reported later arrive through
        // onFileListError.
        try {
            logI("downloadAllMediaFiles", "开始获取全量媒体文件列表")
            listAllMediaFiles(callback = object : FileListCallback {
                override fun onFileListError(exception: FtpException) {
                    resetImportProgress()
                    _showHomeImportCompletedBanner.postValue(false)
                    deviceFileStatus.postValue(UIHelper.getString(R.string.import_failed))
                    logE("downloadAllMediaFiles", "获取文件列表失败: ${UIHelper.getString(exception.messageResId)}")
                    // A listing failure does not disable the device FTP service; it only resets
                    // progress, shows the failure and refreshes counts.
                    refreshDeviceFileCountsOnImportFailed()
                }

                override fun onFileListReady(files: List<FTPFile>) {
                    if (files.isNotEmpty()) {
                        logI("downloadAllMediaFiles", "找到 ${files.size} 个文件，开始下载（含音频）")
                        // A new batch replaces the old list and restarts the counter, which
                        // resumeImport later uses as the number of files to skip.
                        currentBatchFiles = files
                        completedFileCount = 0
                        // Copying keeps the other progress fields and only resets the index and
                        // total; with no prior value a default ImportProgressInfo is used.
                        val currentProgress = importProgress.value ?: ImportProgressInfo()
                        importProgress.postValue(
                            currentProgress.copy(
                                currentFileIndex = 0,
                                totalFiles = files.size
                            )
                        )
                        deviceFileStatus.postValue(UIHelper.getString(R.string.importing))
                        // Both the field and the LiveData are set, because resumeImport checks the
                        // field rather than the LiveData.
                        currentImportState = ImportState.IMPORTING
                        importStateLiveData.postValue(ImportState.IMPORTING)
                        downloadFiles(
                            files = files,
                            callback = object : DownloadCallback {
                                override fun onDownloadComplete(successCount: Int, failCount: Int) {
                                    logI("downloadAllMediaFiles", "文件下载完成 - 成功: $successCount, 失败: $failCount")
                                    // Per-file callbacks may count more than the reported success
                                    // figure; for example, reported 8 with counter 10 gives a
                                    // total of 10 for both the banner and completion.
                                    val total = maxOf(successCount, completedFileCount)
                                    val fullSuccess = isFullImportSuccess(total, failCount)
                                    _showHomeImportCompletedBanner.postValue(fullSuccess)
                                    resetImportProgress()
                                    // Called with two arguments, so the downloaded paths come from
                                    // the parameter's default and the null fallback in
                                    // onImportComplete.
                                    this@HomeDeviceImportViewModel.onImportComplete(total, failCount)
                                }

                                override fun onDownloadError(exception: FtpException) {
                                    _showHomeImportCompletedBanner.postValue(false)
                                    isWaitingForWifiConnection = false
                                    // Read before resetImportProgress runs, and this copy is what
                                    // the later count refresh receives.
                                    val completedCount = completedFileCount
                                    resetImportProgress()
                                    // 眼镜有外部WiFi时降级为局域网WiFi导入
                                    if (!hasFallenBackToWifi && exception != FtpException.IMPORT_CANCELLED
                                        && glassesHaveExternalWifi()
                                    ) {
                                        // Fallback happens at most once per flow, never on a user
                                        // cancel, and only when the glasses report an external
                                        // Wi-Fi; the fallback bookkeeping is reset so the Wi-Fi
                                        // flow starts with zero retries.
                                        hasFallenBackToWifi = true
                                        isAttemptingWifiFallback = false
                                        wifiFallbackRetryCount = 0
                                        logI("downloadAllMediaFiles", "导图失败($exception)，眼镜有外部WiFi，触发局域网WiFi降级（延迟3s等待WiFi切换）")
                                        deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
                                        refreshDeviceFileCountsOnImportFailed(completedCount)
                                        // The three-second wait runs in a coroutine, and the
                                        // return skips the FTP disable and Wi-Fi disconnect below,
                                        // so the device stays reachable for the Wi-Fi attempt.
                                        launchIO {
                                            delay(3000)
                                            triggerFullDeviceImportViaWifi()
                                        }
                                        return
                                    }
                                    // Without a fallback, the error's own message is shown and the
                                    // device FTP service and Wi-Fi are turned off.
                                    deviceFileStatus.postValue(UIHelper.getString(exception.messageResId))
                                    logE("downloadAllMediaFiles", "下载文件失败: ${UIHelper.getString(exception.messageResId)}")
                                    launchIO {
                                        aiGlassesService.disableFtpService()
                                        aiGlassesService.disconnectWifi()
                                    }
                                    refreshDeviceFileCountsOnImportFailed(completedCount)
                                }

                                override fun onSingleFileDownloaded(fileName: String, filePath: String) {
                                    // 每保存一个文件即计数并通知刷新
                                    completedFileCount += 1
                                    // The event is a single object with no payload, so listeners
                                    // learn only that something was saved and must reload on their
                                    // own.
                                    EventBusUtils.post(HomeImportSingleFileSavedEvent)
                                }
                            }
                        )
                        // Returning here skips the empty-list handling below.
                        return
                    }
                    // With no files nothing is downloaded, the FTP service is not disabled and no
                    // count refresh is requested.
                    resetImportProgress()
                    _showHomeImportCompletedBanner.postValue(false)
                    deviceFileStatus.postValue(UIHelper.getString(R.string.no_files_to_import))
                    logI("downloadAllMediaFiles", "设备上没有可导入的文件")
                }
            })
        } catch (e: Exception) {
            resetImportProgress()
            _showHomeImportCompletedBanner.postValue(false)
            deviceFileStatus.postValue(UIHelper.getString(R.string.import_failed))
            logE("downloadAllMediaFiles", "下载设备文件异常: ${e.message}")
            refreshDeviceFileCountsOnImportFailed()
        }
    }

    /**
     * 通过局域网WiFi进行全量导入（热点降级流程）
     */
    private fun triggerFullDeviceImportViaWifi() {
        // Connects only over the LAN Wi-Fi path. It retries the two not-ready Wi-Fi codes a
        // limited number of times, then downloads the whole set through downloadAllMediaFiles.
        deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
        setImportingStateImmediately()
        logI("triggerFullDeviceImportViaWifi", "开始局域网WiFi降级全量导入流程")

        startFtpConnectionFlowViaWifiOnly(object : ConnectionStatusCallback {
            override fun onConnectionFailed(exception: FtpException) {
                // With the counter at 0 the first retryable failure retries as attempt 1 and the
                // second as attempt 2; a third failure sees a count of 2 and gives up, so there
                // are at most three attempts.
                val isRetryable = exception == FtpException.WIFI_MISMATCH ||
                        exception == FtpException.WIFI_NOT_CONNECTED
                if (!isRetryable || wifiFallbackRetryCount >= 2) {
                    // Cleared on giving up, so a later fallback starts counting from zero.
                    wifiFallbackRetryCount = 0
                    _showHomeImportCompletedBanner.postValue(false)
                    releaseImportState()
                    resetImportProgress()
                    deviceFileStatus.postValue(UIHelper.getString(exception.messageResId))
                    logE("triggerFullDeviceImportViaWifi", "WiFi降级失败: ${UIHelper.getString(exception.messageResId)}")
                    // Unlike the retry path, giving up releases the import state, shows the error
                    // code and turns the device FTP service and Wi-Fi off.
                    ftpException.postValue(exception)
                    launchIO {
                        aiGlassesService.disableFtpService()
                        aiGlassesService.disconnectWifi()
                    }
                    refreshDeviceFileCountsOnImportFailed()
                    return
                }
                // WiFi未就绪时最多重试2次，每次间隔约2s
                wifiFallbackRetryCount = wifiFallbackRetryCount + 1
                logW(
                    "triggerFullDeviceImportViaWifi",
                    "WiFi降级遇到${exception.name}，等待2s后重试(第${wifiFallbackRetryCount}次)"
                )
                launchIO {
                    // The fallback text is posted again after 100 ms so it stays visible during
                    // the roughly two-second wait before the next attempt.
                    delay(100)
                    deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
                    delay(1900)
                    triggerFullDeviceImportViaWifi()
                }
            }

            override fun onConnectionSuccess() {
                logI("triggerFullDeviceImportViaWifi", "WiFi降级连接成功，开始下载文件")
                // A cancel made while connecting stops the flow here, before any file is listed.
                if (isImportCancelled()) {
                    return
                }
                isWaitingForWifiConnection = false
                downloadAllMediaFiles()
            }

            override fun onShowWifiDialog(ssid: String, password: String) {
                // The credentials are kept on the base class, and the import state is released so
                // the user can act on the dialog without a running import.
                targetWifiSsid = ssid
                targetWifiPassword = password
                isWaitingForWifiConnection = true
                releaseImportState()
                resetImportProgress()
                showWifiConnectDialog(ssid, password)
            }

            override fun onStatusUpdate(status: String) {
                logI("triggerFullDeviceImportViaWifi", "WiFi降级状态: $status")
            }
        })
    }

    /**
     * 触发全量导入流程 (UI入口)。
     * 重置WiFi降级状态并启动FTP连接流程。
     */
    fun triggerFullDeviceImport() {
        // Every user-started import clears the fallback bookkeeping, so each run may fall back to
        // Wi-Fi once.
        isAttemptingWifiFallback = false
        hasFallenBackToWifi = false
        wifiFallbackRetryCount = 0
        _showHomeImportCompletedBanner.postValue(false)
        deviceFileStatus.postValue(getInitialImportStatusText())
        setImportingStateImmediately()
        logI("triggerFullDeviceImport", "开始全量批量导出流程")

        startNewFtpConnectionFlow(object : ConnectionStatusCallback {
            override fun onConnectionFailed(exception: FtpException) {
                // 连接断开时，视情况标记为待WiFi降级
                if (exception == FtpException.DISCONNECTED) {
                    if (hasFallenBackToWifi) {
                        logI("ConnectionStatusCallback", "WiFi降级已启动，忽略此次DISCONNECTED通知")
                        return
                    }
                    // 热点连接中途断开，眼镜有外部WiFi → 标记为待WiFi降级
                    if (!isAttemptingWifiFallback && glassesHaveExternalWifi()) {
                        isAttemptingWifiFallback = true
                        logI("ConnectionStatusCallback", "热点连接中途断开，眼镜有外部WiFi，标记为待WiFi降级")
                        deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
                        refreshDeviceFileCountsOnImportFailed()
                        return
                    }
                }
                // IMPORT_IN_PROGRESS during an all-files import reattaches the UI to that
                // download; any other import type only leaves loading, and its import state is not
                // released.
                if (exception == FtpException.IMPORT_IN_PROGRESS) {
                    // 已有全量导入任务在进行中，直接复用当前下载状态
                    if (currentImportType == FtpViewModel.Companion.ImportType.ALL) {
                        logW("ConnectionStatusCallback", "已有全量导入任务在进行中，复用当前下载状态")
                        resumeImportProgressFromOngoingDownload()
                        deviceFileStatus.postValue(UIHelper.getString(R.string.importing))
                        return
                    }
                    // 其他类型导入占用中：退出加载并显示占用提示
                    logW("ConnectionStatusCallback", "检测到其他类型导入任务，显示占用提示")
                    resetImportProgress() // 退出 loading
                    deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_import_in_progress))
                    ftpException.postValue(exception)
                    refreshDeviceFileCountsOnImportFailed()
                    return
                }

                // Every path below releases the import state before the failure is classified.
                releaseImportState()

                // These six codes mean the phone's network needs attention: the status is cleared
                // and waiting is flagged, while the device FTP service and Wi-Fi are left on.
                val isWifiIssue = exception == FtpException.WIFI_NOT_CONNECTED ||
                        exception == FtpException.WIFI_DISABLED ||
                        exception == FtpException.WIFI_MISMATCH ||
                        exception == FtpException.WAN_SWITCH_DISABLED ||
                        exception == FtpException.WIFI_INFO_INCOMPLETE ||
                        exception == FtpException.WAN_CONNECTION_FAILED
                if (isWifiIssue) {
                    // WiFi问题：退出Loading状态并标记等待WiFi连接
                    resetImportProgress()
                    isWaitingForWifiConnection = true
                } else {
                    // 非WiFi问题：退出Loading状态
                    resetImportProgress()
                }
                if (isWifiIssue) {
                    deviceFileStatus.postValue("")
                    logE("ConnectionStatusCallback", "连接失败: ${UIHelper.getString(exception.messageResId)}")
                } else {
                    // 若是 DEVICE_BUSY，保持具体提示，避免被“导入失败”覆盖
                    if (exception == FtpException.DEVICE_BUSY) {
                        deviceFileStatus.postValue(UIHelper.getString(exception.messageResId))
                    } else {
                        deviceFileStatus.postValue(UIHelper.getString(R.string.import_failed))
                    }
                    logE("ConnectionStatusCallback", "连接失败: ${UIHelper.getString(exception.messageResId)}")
                    // Any other failure clears the waiting flag and turns off the device FTP
                    // service and Wi-Fi.
                    isWaitingForWifiConnection = false
                    launchIO {
                        aiGlassesService.disableFtpService()
                        aiGlassesService.disconnectWifi()
                    }
                }
                // Both branches report the code and refresh the device counts.
                ftpException.postValue(exception)
                refreshDeviceFileCountsOnImportFailed()
            }

            override fun onConnectionSuccess() {
                logI("ConnectionStatusCallback", "FTP连接成功，开始下载文件")
                // 用户已取消导入，不再执行下载
                if (isImportCancelled()) {
                    logW("ConnectionStatusCallback", "导入已被取消，不执行下载")
                    return
                }
                // The wait flag is cleared before downloading, so a later Wi-Fi dialog state does
                // not linger during the transfer.
                isWaitingForWifiConnection = false
                downloadAllMediaFiles()
            }

            override fun onShowWifiDialog(ssid: String, password: String) {
                targetWifiSsid = ssid
                targetWifiPassword = password
                isWaitingForWifiConnection = true
                logI("ConnectionStatusCallback", "需要连接WiFi: $ssid")
                // 释放导入状态并重置进度后显示WiFi弹窗
                releaseImportState()
                resetImportProgress()
                showWifiConnectDialog(ssid, password)
            }

            override fun onHotspotConnectExhausted(ssid: String, password: String) {
                // 记录热点凭据
                if (ssid.isNotEmpty()) {
                    targetWifiSsid = ssid
                    targetWifiPassword = password
                }
                logI("ConnectionStatusCallback", "热点连接失败，等待用户选择: ssid=$ssid")
                // 释放状态并显示选择弹窗
                releaseImportState()
                resetImportProgress()
                // This opens the choice described for the cancel handler; the user then retries
                // with onUserRetryHotspotImport, switches with onUserSwitchToWifiImport, or
                // cancels with onHotspotFallbackCancelled.
                showHotspotFallbackChoice(ssid, password)
            }

            override fun onStatusUpdate(status: String) {
                logI("ConnectionStatusCallback", "连接状态更新: $status")
            }
        })
    }

    fun syncOngoingImportUi() {
        // Passes the importing text to the base class so a reopened screen shows the running
        // import.
        syncOngoingImportStatus(UIHelper.getString(R.string.importing))
    }

    /**
     * Continues a paused batch by skipping already saved files; for example, with 10 files and 4
     * saved, 6 remain and progress shows 0 of 6. Calls in any other state are ignored.
     */
    fun resumeImport() {
        launchIO {
            if (currentImportState != ImportState.PAUSED) return@launchIO

            // 基于已完成数量继续后续文件下载
            val remaining = currentBatchFiles.drop(completedFileCount)
            // With nothing left, progress is only reset and onImportComplete is not called, so no
            // completion event or FTP shutdown follows.
            if (remaining.isEmpty()) {
                resetImportProgress()
                return@launchIO
            }

            // 恢复为导入中状态，重置速度/进度显示
            currentImportState = ImportState.IMPORTING
            importStateLiveData.postValue(currentImportState)
            val currentProgress = importProgress.value ?: ImportProgressInfo()
            importProgress.postValue(
                currentProgress.copy(
                    isImporting = true,
                    currentFileIndex = 0,
                    totalFiles = remaining.size,
                    currentFileName = "",
                    currentFileProgress = 0f
                )
            )

            downloadFiles(
                files = remaining,
                callback = object : DownloadCallback {
                    override fun onDownloadComplete(successCount: Int, failCount: Int) {
                        isWaitingForWifiConnection = false
                        // The counter keeps counting from before the pause, so in the example 6
                        // new successes with a counter of 10 report 10.
                        val total = maxOf(successCount, completedFileCount)
                        val fullSuccess = isFullImportSuccess(total, failCount)
                        _showHomeImportCompletedBanner.postValue(fullSuccess)
                        resetImportProgress()
                        this@HomeDeviceImportViewModel.onImportComplete(total, failCount, null)
                    }

                    // Mirrors the first download's error handling, including the one-time Wi-Fi
                    // fallback and the count captured before the reset.
                    override fun onDownloadError(exception: FtpException) {
                        isWaitingForWifiConnection = false
                        val completedCount = completedFileCount
                        resetImportProgress()
                        _showHomeImportCompletedBanner.postValue(false)
                        // 续传失败时同样尝试局域网WiFi降级
                        if (!hasFallenBackToWifi && exception != FtpException.IMPORT_CANCELLED
                            && glassesHaveExternalWifi()
                        ) {
                            hasFallenBackToWifi = true
                            isAttemptingWifiFallback = false
                            wifiFallbackRetryCount = 0
                            logI("resumeImport", "导图失败($exception)，眼镜有外部WiFi，触发局域网WiFi降级（延迟3s等待WiFi切换）")
                            deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
                            refreshDeviceFileCountsOnImportFailed(completedCount)
                            launchIO {
                                delay(3000)
                                triggerFullDeviceImportViaWifi()
                            }
                            return
                        }
                        deviceFileStatus.postValue(UIHelper.getString(exception.messageResId))
                        launchIO {
                            aiGlassesService.disableFtpService()
                            aiGlassesService.disconnectWifi()
                        }
                        refreshDeviceFileCountsOnImportFailed(completedCount)
                    }

                    override fun onSingleFileDownloaded(fileName: String, filePath: String) {
                        // 每保存一个文件即计数并通知刷新
                        completedFileCount += 1
                        EventBusUtils.post(HomeImportSingleFileSavedEvent)
                    }
                }
            )
        }
    }

    fun showWifiConnectDialog(ssid: String, password: String) {
        // postValue lets this be called from the connection callbacks and background coroutines.
        wifiDialogInfo.postValue(WifiDialogInfo(ssid, password))
    }

}
