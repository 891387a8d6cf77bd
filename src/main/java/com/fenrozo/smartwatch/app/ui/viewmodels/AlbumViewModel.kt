/*
 * Drives an album screen for media pulled from a connected device: it tracks device photo and
 * video counts, imports files over FTP with hotspot and LAN Wi-Fi fallbacks, and lists, shares,
 * saves, favourites and deletes the local copies. Counts arrive from a Bluetooth query, the
 * GlobalStateManager cache and count events, and every path ends in updateDeviceFileStatus, which
 * leaves the status text alone during an import. triggerBatchExport starts an import: its callback
 * shows a Wi-Fi dialog, offers a hotspot fallback choice, or lists remote files and passes them to
 * downloadFiles. onImportComplete then refreshes counts, reloads the list and may auto-save to the
 * gallery.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.media.Mp4FastDurationParser
import android.media.MediaMetadataRetriever
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.sp.SPConstants
import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBatchExportEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoCountEvent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.application.AiGadgetsApp
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator
import com.fenrozo.smartwatch.app.media.AviMjpegParser
import com.fenrozo.smartwatch.app.media.AviToMp4Converter
import com.fenrozo.smartwatch.app.model.home.AlbumFile
import com.fenrozo.smartwatch.app.model.home.AlbumGroup
import com.fenrozo.smartwatch.app.service.ImageDenoisePipeline
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.utils.FtpManager
import com.fenrozo.smartwatch.app.utils.ImageSuperResolutionManager
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.UIHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.apache.commons.net.ftp.FTPFile

/**
 * Uses members it does not declare, such as launchIO, writeDataWithEvent, deviceFileStatus, the
 * import-state and progress fields and the retry flags, which it reaches through its FtpViewModel
 * base; this class supplies the connection settings, the import entry points and the UI-facing
 * reactions to each outcome.
 */
class AlbumViewModel : FtpViewModel() {

    companion object {
        /**
         * Only the share path applies this limit; when the AVI-to-MP4 conversion takes longer than
         * 20 seconds, withTimeoutOrNull yields null and the original AVI is shared instead.
         * Gallery saves convert with no time limit.
         */
        private const val GALLERY_VIDEO_TRANSCODE_TIMEOUT_MS = 20_000L
    }

    /**
     * Set once, the first time loadDeviceFileCountsFromCache runs, and never reset, so later calls
     * do not register photoCountObserver and videoCountObserver again.
     */
    private var hasObservedGlobalState = false

    /**
     * Registered with observeForever, so it keeps firing with no lifecycle owner until onCleared
     * removes it. The count is stored even during an import; only the text refresh is held back.
     */
    private val photoCountObserver = Observer<Int> { count ->
        devicePhotoCount = count
        if (!isCurrentlyImporting()) {
            updateDeviceFileStatus()
        }
    }

    private val videoCountObserver = Observer<Int> { count ->
        deviceVideoCount = count
        if (!isCurrentlyImporting()) {
            updateDeviceFileStatus()
        }
    }

    // LiveData for UI observation
    val albumGroups = MutableLiveData<List<AlbumGroup>>()
    /**
     * Posted by loadLocalMedia just before albumGroups; true when no local image or video was
     * found.
     */
    val showEmptyView = MutableLiveData<Boolean>()

    // File extensions
    val imageExtensions = setOf("jpeg")
    /**
     * Both sets filter the remote FTP listing in downloadDeviceFiles, matched against the
     * lowercase text after the last dot, so "A.JPEG" and "b.mp4" are imported while "c.jpg" and
     * "d.avi" are skipped. Local listing and file building in this file use wider extension sets.
     */
    val videoExtensions = setOf("mp4")

    /**
     * Carried by wifiDialogInfo so the screen can show the network the user must join by hand.
     */
    data class WifiDialogInfo(val ssid: String, val password: String)

    // WiFi dialog info
    val wifiDialogInfo = MutableLiveData<WifiDialogInfo>()

    // FTP exception state
    val ftpException = MutableLiveData<FtpException?>()

    // 保存到相册状态
    val saveToAlbumStatus = MutableLiveData<String?>()

    // 保存到收藏状态
    val saveToFavorites = MutableLiveData<String?>()

    // 分享加载状态
    val isSharingLoading = MutableLiveData<Boolean>()

    /**
     * Last known device counts. They are overwritten by whichever source reports last: the
     * batch-export query, the cache observers, the count events or the cache fallback, and only
     * they feed updateDeviceFileStatus.
     */
    var devicePhotoCount = 0
    var deviceVideoCount = 0

    /**
     * Rebuilt on each read, so a server or port changed in SPManager takes effect on the next
     * connection. A stored empty server string is replaced by the same default via ifEmpty, and a
     * missing port key yields 21.
     */
    override val ftpConnectionConfig: FtpManager.FtpConnectionConfig
        get() = FtpManager.FtpConnectionConfig(
            server = SPManager.getString(SPConstants.KEY_FTP_DEBUG_SERVER, "192.168.10.1").ifEmpty { "192.168.10.1" },
            port = SPManager.getInt(SPConstants.KEY_FTP_DEBUG_PORT, 21),
            username = "bk7258",
            password = "123456"
        )

    /**
     * 从缓存加载设备文件数量，直接触发状态更新
     */
    fun loadDeviceFileCountsFromCache() {
        // Posted to the main looper because LiveData.observeForever must be called on the main
        // thread; the count reads and the first status update run there too.
        Handler(Looper.getMainLooper()).post {
            try {
                // 直接通过GlobalStateManager获取最新缓存数据
                devicePhotoCount = GlobalStateManager.instance.getCurrentPhotoCount()
                deviceVideoCount = GlobalStateManager.instance.getCurrentVideoCount()

                if (!isCurrentlyImporting()) {
                    updateDeviceFileStatus()
                }

                // 首次初始化时，观察缓存数据变化
                if (!hasObservedGlobalState) {
                    // Observers are added only once; after that, cache changes reach this class
                    // through them and a repeated call only re-reads the current values.
                    GlobalStateManager.instance.getPhotoCount().observeForever(photoCountObserver)
                    GlobalStateManager.instance.getVideoCount().observeForever(videoCountObserver)
                    hasObservedGlobalState = true
                }
            } catch (e: Exception) {
                // On any failure the counts drop to zero, so the status text becomes empty rather
                // than showing stale numbers.
                AppLog.e("AlbumViewModel", "加载缓存文件计数失败: ${e.message}")
                // 初始化失败时设置默认值
                devicePhotoCount = 0
                deviceVideoCount = 0
                updateDeviceFileStatus()
            }
        }
    }

    /**
     * 查询设备文件数量
     */
    override fun queryDeviceFileCounts() {
        // 导入进行中跳过查询，避免占用蓝牙
        if (ImportStateCoordinator.isRunning()) {
            // The query goes over Bluetooth, which the running import is using, so it is skipped
            // and the counts stay as they are.
            logD("queryDeviceFileCounts", "导入进行中，跳过以免占用蓝牙")
            return
        }

        // The reply arrives as an AIGlassesBatchExportEvent. Both counts are zeroed first, so a
        // file type missing from infoList reads as 0; entries with a type other than 1 or 2 are
        // ignored, and if one type appears twice the later entry wins.
        val queryCountData = SendData.getQueryAiGlassesBatchExport()

        writeDataWithEvent(
            data = queryCountData,
            eventClass = AIGlassesBatchExportEvent::class.java,
            onSuccess = { event ->
                devicePhotoCount = 0
                deviceVideoCount = 0
                
                event.infoList.forEach { info ->
                    when {
                        // For example infoList [(1, 5), (2, 3)] gives 5 photos and 3 videos, and
                        // infoList [(2, 3)] gives 0 photos and 3 videos.
                        info.fileType == 1 -> devicePhotoCount = info.fileCount
                        info.fileType == 2 -> deviceVideoCount = info.fileCount
                    }
                }

                updateDeviceFileStatus()
                logI("queryDeviceFileCounts", "设备文件数量 - 图片: $devicePhotoCount, 视频: $deviceVideoCount")
            },
            onTimeout = {
                logW("queryDeviceFileCounts", "查询设备文件数量超时")
                onQueryDeviceFileCountsFailed()
                syncDeviceFileCountsFromGlobalAndUpdateUi()
            },
            onError = { error ->
                logE("queryDeviceFileCounts", "查询设备文件数量失败: $error")
                onQueryDeviceFileCountsFailed()
                syncDeviceFileCountsFromGlobalAndUpdateUi()
            }
        )
    }

    /**
     * 用全局缓存的文件数量刷新当前计数并更新UI
     */
    internal fun syncDeviceFileCountsFromGlobalAndUpdateUi() {
        // Fallback used when the live query fails or an import ends: the counts cached in
        // GlobalStateManager replace the local ones and the status text is rebuilt from them.
        devicePhotoCount = GlobalStateManager.instance.getCurrentPhotoCount()
        deviceVideoCount = GlobalStateManager.instance.getCurrentVideoCount()
        updateDeviceFileStatus()
    }

    /**
     * Unlike the cache observers, this does not check for an import itself; updateDeviceFileStatus
     * still skips the text update while one runs.
     */
    fun handlePhotoCountEvent(event: AIGlassesPhotoCountEvent) {
        devicePhotoCount = event.count
        updateDeviceFileStatus()
        logI("handlePhotoCountEvent", "相片数量更新: $devicePhotoCount")
    }

    fun handleVideoCountEvent(event: AIGlassesVideoCountEvent) {
        deviceVideoCount = event.count
        updateDeviceFileStatus()
        logI("handleVideoCountEvent", "视频数量更新: $deviceVideoCount")
    }

    /**
     * 更新设备文件状态显示
     * 直接使用文件数量，不做任何计算
     */
    private fun updateDeviceFileStatus() {
        // 导入进行中不覆盖状态文字
        if (isCurrentlyImporting()) {
            logD("updateDeviceFileStatus", "正在导入中，跳过UI更新")
            return
        }
        // Text is built as tip, space, photo phrase, separator, video phrase, space, closing tip.
        // With 2 photos and 1 video both phrases appear joined by the separator; with 3 photos and
        // 0 videos the video phrase and separator are left out; with no files the status becomes
        // an empty string.
        if (devicePhotoCount + deviceVideoCount > 0) {
            // getQuantityString picks the plural form from the count and also formats the same
            // count into the text, so the number is passed twice.
            val resources = AiGadgetsApp.context.resources
            val statusBuilder = StringBuilder()

            statusBuilder.append(UIHelper.getString(R.string.file_status_tip))
            statusBuilder.append(" ")

            // 添加图片数量
            if (devicePhotoCount > 0) {
                statusBuilder.append(
                    resources.getQuantityString(
                        R.plurals.device_file_status_photos, 
                        devicePhotoCount, 
                        devicePhotoCount
                    )
                )
            }

            // 添加视频数量
            if (deviceVideoCount > 0) {
                if (devicePhotoCount > 0) {
                    statusBuilder.append(UIHelper.getString(R.string.separator))
                }
                statusBuilder.append(
                    resources.getQuantityString(
                        R.plurals.device_file_status_videos, 
                        deviceVideoCount, 
                        deviceVideoCount
                    )
                )
            }
            statusBuilder.append(" ")
            statusBuilder.append(UIHelper.getString(R.string.file_status_tip4))

            // postValue lets this run from the Bluetooth callbacks and worker threads as well as
            // the main thread.
            deviceFileStatus.postValue(statusBuilder.toString())
        } else {
            // 无文件时显示空字符串
            deviceFileStatus.postValue("")
        }
    }

    /**
     * 显示WiFi连接对话框
     */
    fun showWifiConnectDialog(ssid: String, password: String) {
        wifiDialogInfo.postValue(WifiDialogInfo(ssid, password))
    }

    private fun getMimeType(filePath: String): String {
        val extension = filePath.substringAfterLast('.', "").lowercase()
        return when (extension) {
            "jpg", "jpeg", "png", "gif", "webp", "bmp" -> "image/*"
            "mp4", "mov", "avi", "mkv", "3gp" -> "video/*"
            else -> "*/*"
        }
    }

    /**
     * Splits a share selection into videos and images; AVI counts as video, so it takes the
     * single-video share path.
     */
    private fun isVideoFile(fileName: String): Boolean {
        return when (fileName.substringAfterLast('.', "").lowercase()) {
            "mp4", "mov", "avi", "mkv", "3gp" -> true
            else -> false
        }
    }

    /**
     * Returns the lowercase text after the last dot, or "" when there is none. Examples: "A.JPEG"
     * gives "jpeg", "name." gives "", and "dir.v1/file" gives "" because the dot lies before the
     * last separator.
     */
    fun getFileExtension(fileName: String): String {
        if (fileName.isBlank()) return ""
        val dotIndex = fileName.lastIndexOf('.')
        // Ensure dot is after the last path separator and not at the end
        val lastSeparator = maxOf(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'))
        return if (dotIndex > lastSeparator && dotIndex < fileName.length - 1) {
            fileName.substring(dotIndex + 1).lowercase()
        } else {
            ""
        }
    }

    /**
     * 将时间戳格式化为日期分组键
     */
    private fun formatDateToGroupKey(timestamp: Long): String {
        // Files dated today get the localized "today" label; any other day is formatted with a
        // pattern read from resources, so all files of one past day share a key.
        val today = Calendar.getInstance()
        val fileDate = Calendar.getInstance().apply { timeInMillis = timestamp }
        return if (isSameDay(today, fileDate)) {
            UIHelper.getString(R.string.today_label)
        } else {
            SimpleDateFormat(UIHelper.getString(R.string.history_date_label), Locale.getDefault()).format(Date(timestamp))
        }
    }

    /**
     * Compares year and day of year in the default time zone, so two times a minute apart across
     * midnight count as different days.
     */
    private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * 加载本地媒体文件并按日期分组
     */
    fun loadLocalMedia() {
        // Rebuilds the whole album off the main thread and posts the result; several callers run
        // it after each change. Paths are de-duplicated across both lists, so a path returned as
        // both image and video is kept only as an image.
        launchIO {
            val allFiles = mutableListOf<AlbumFile>()
            val seenPaths = mutableSetOf<String>()

            for (file in getLocalImageFiles()) {
                val path = file.absolutePath
                if (!seenPaths.add(path)) continue

                // The optimized flag reflects whether an enhanced copy of this image is already
                // cached.
                val hasEnhancedCache = ImageDetailViewModel.hasEnhancedCache(file)
                allFiles.add(
                    AlbumFile(
                        path,
                        true,
                        false,
                        false,
                        file.lastModified(),
                        isOptimized = hasEnhancedCache
                    )
                )
            }

            for (file in getLocalVideoFiles()) {
                val path = file.absolutePath
                if (!seenPaths.add(path)) continue

                // Each video's duration is parsed here, one file after another, before anything is
                // posted.
                allFiles.add(
                    AlbumFile(
                        path,
                        false,
                        true,
                        false,
                        file.lastModified(),
                        duration = readAlbumVideoDurationMs(file)
                    )
                )
            }

            // Newest first. groupBy keeps keys in first-seen order and items in list order, so
            // groups run newest first too: files from today 10:00, today 09:00 and a day earlier
            // become a today group of two followed by one dated group.
            if (allFiles.size > 1) {
                allFiles.sortByDescending { it.dateAdded }
            }

            val groups = allFiles.groupBy { formatDateToGroupKey(it.dateAdded) }
            val albumGroupsList = groups.map { entry ->
                AlbumGroup(entry.key, entry.value)
            }

            // 更新UI
            showEmptyView.postValue(albumGroupsList.isEmpty())
            // Posted after showEmptyView, so an observer of the empty flag sees it before the new
            // list.
            albumGroups.postValue(albumGroupsList)
        }
    }

    /**
     * Restores the counts text after the user declines the hotspot fallback choice.
     */
    fun onHotspotFallbackCancelled() {
        updateDeviceFileStatus()
    }

    /**
     * Reports a stalled Bluetooth import both as text and as IMPORT_TIMEOUT on ftpException.
     */
    override fun onBluetoothImportStalled() {
        deviceFileStatus.postValue(UIHelper.getString(R.string.import_failed))
        ftpException.postValue(FtpException.IMPORT_TIMEOUT)
    }

    /**
     * After an import timeout, asks the device for its LAN Wi-Fi name and password. Success routes
     * them to onShowWifiDialog so the user can join by hand; a timeout or error of this query is
     * reported to the callback as IMPORT_TIMEOUT.
     */
    override fun onTimeoutShowWifiDialog(callback: ConnectionStatusCallback) {
        logW("onTimeoutShowWifiDialog", "导入超时，尝试获取设备WiFi信息显示手动连接对话框")
        val queryLanWifiData = SendData.getQueryAiGlassesLanWifiInfo()

        writeDataWithEvent(
            data = queryLanWifiData,
            eventClass = AIGlassesLanInfoEvent::class.java,
            onSuccess = { event ->
                logI("onTimeoutShowWifiDialog", "超时后获取到设备WiFi信息: ${event.ssid}")
                callback.onShowWifiDialog(event.ssid, event.password)
            },
            onTimeout = {
                logW("onTimeoutShowWifiDialog", "超时后获取设备WiFi信息失败，显示默认超时消息")
                callback.onConnectionFailed(FtpException.IMPORT_TIMEOUT)
            },
            onError = { error ->
                logE("onTimeoutShowWifiDialog", "超时后获取设备WiFi信息异常: $error")
                callback.onConnectionFailed(FtpException.IMPORT_TIMEOUT)
            }
        )
    }

    /**
     * 关闭设备WiFi
     */
    private fun setDeviceWifi() {
        // Sends the Wi-Fi switch command with value 0; the result is only logged.
        val wifiSwitchData = SendData.getAiGlassesWifiSwitchControl(0.toByte())
        writeData(
            data = wifiSwitchData,
            description = "关闭设备WiFi"
        ) { success, message ->
            if (success) {
                logI("setDeviceWifi", "设备WiFi已关闭")
            } else {
                logE("setDeviceWifi", "关闭设备WiFi失败: $message")
            }
        }
    }

    override fun triggerImportFlow() {
        triggerBatchExport()
    }

    /**
     * Shows the connecting text and marks the import as running before the hotspot flow restarts.
     */
    fun onUserRetryHotspotImport() {
        deviceFileStatus.postValue(UIHelper.getString(R.string.connecting_glasses_wifi))
        setImportingStateImmediately()
        logI("onUserRetryHotspotImport", "用户选择重试连接设备热点")
        retryHotspotConnectionFlow()
    }

    /**
     * hasFallenBackToWifi is set before the Wi-Fi flow starts, so DISCONNECTED notices still
     * arriving from the hotspot flow are ignored by triggerBatchExport's callback.
     */
    fun onUserSwitchToWifiImport() {
        hasFallenBackToWifi = true
        triggerBatchExportViaWifi()
    }

    /**
     * 触发批量导出流程
     */
    fun triggerBatchExport() {
        // Each new import starts on the hotspot path with the fallback flags cleared and the Wi-Fi
        // retry budget back at zero.
        isAttemptingWifiFallback = false
        hasFallenBackToWifi = false
        wifiFallbackRetryCount = 0
        deviceFileStatus.postValue(getInitialImportStatusText())
        // 立即设置导入状态
        setImportingStateImmediately()
        logI("triggerBatchExport", "开始批量导出流程")

        startNewFtpConnectionFlow(object : ConnectionStatusCallback {
            override fun onStatusUpdate(status: String) {
                logI("ConnectionStatusCallback", "连接状态更新: $status")
            }

            // The import state and progress are released before the dialog, so the screen does not
            // stay in the importing state while the user switches networks; the SSID and password
            // are kept for later use.
            override fun onShowWifiDialog(ssid: String, password: String) {
                targetWifiSsid = ssid
                targetWifiPassword = password
                isWaitingForWifiConnection = true
                logI("ConnectionStatusCallback", "需要连接WiFi: $ssid")
                releaseImportState()
                resetImportProgress()
                showWifiConnectDialog(ssid, password)
            }

            // The cancel check comes first: an import cancelled while connecting must not start
            // downloading once the connection arrives.
            override fun onConnectionSuccess() {
                logI("ConnectionStatusCallback", "FTP连接成功，开始下载文件")

                // 先检查是否已取消，如果已取消则不启动下载
                if (isImportCancelled()) {
                    logW("ConnectionStatusCallback", "导入已被取消，不执行下载")
                    return
                }

                // 重置等待WiFi标志
                isWaitingForWifiConnection = false

                downloadDeviceFiles()
            }

            override fun onConnectionFailed(exception: FtpException) {
                // Handling of DISCONNECTED: ignored once the Wi-Fi fallback is running. The first
                // one while the glasses have external Wi-Fi only sets isAttemptingWifiFallback and
                // shows the fallback text, keeping the import state. A later one, with the flag
                // already set, falls through to the general failure handling below.
                if (exception == FtpException.DISCONNECTED) {
                    // WiFi降级已在进行中，忽略后续通知
                    if (hasFallenBackToWifi) {
                        logI("ConnectionStatusCallback", "WiFi降级已启动，忽略此次DISCONNECTED通知")
                        return
                    }
                    if (!isAttemptingWifiFallback && glassesHaveExternalWifi()) {
                        isAttemptingWifiFallback = true
                        logI("ConnectionStatusCallback", "热点连接中途断开，眼镜有外部WiFi，标记为待WiFi降级")

                        // 仅更新状态提示，不启动降级
                        deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
                        refreshDeviceFileCountsOnImportFailed()

                        return
                    }
                }

                // 已有导入任务进行中时不释放导入状态
                if (exception == FtpException.IMPORT_IN_PROGRESS) {
                    // When a photo import is already running, this attempt attaches to its
                    // progress and keeps the import state; any other running import type is
                    // reported as busy, with its progress cleared but the import state left as it
                    // is.
                    if (currentImportType == FtpViewModel.Companion.ImportType.PHOTO) {
                        logW("ConnectionStatusCallback", "已有图片导入任务在进行中，复用当前下载状态")
                        resumeImportProgressFromOngoingDownload()
                        deviceFileStatus.postValue(UIHelper.getString(R.string.importing))
                        return
                    } else {
                        logW("ConnectionStatusCallback", "检测到其他类型导入任务，显示占用提示")

                        resetImportProgress()
                        deviceFileStatus.postValue(
                            UIHelper.getString(R.string.ftp_import_in_progress)
                        )
                        ftpException.postValue(exception)
                        refreshDeviceFileCountsOnImportFailed()
                        return
                    }
                }

                // 连接失败时立即释放导入状态
                releaseImportState()

                // Only failures not handled above reach this point, with the import state already
                // released. Wi-Fi related failures keep isWaitingForWifiConnection true and
                // restore the counts text; DEVICE_BUSY shows its own message; anything else shows
                // the generic failure text and, below, re-reads the counts from the cache.
                val isWifiRelated = exception == FtpException.WIFI_NOT_CONNECTED
                    || exception == FtpException.WIFI_DISABLED
                    || exception == FtpException.WIFI_MISMATCH
                    || exception == FtpException.WAN_SWITCH_DISABLED
                    || exception == FtpException.WIFI_INFO_INCOMPLETE
                    || exception == FtpException.WAN_CONNECTION_FAILED
                resetImportProgress()
                if (isWifiRelated) {
                    isWaitingForWifiConnection = true
                    updateDeviceFileStatus()
                } else if (exception == FtpException.DEVICE_BUSY) {
                    deviceFileStatus.postValue(UIHelper.getString(exception.messageResId))
                } else {
                    deviceFileStatus.postValue(
                        UIHelper.getString(R.string.import_failed)
                    )
                }
                logE("ConnectionStatusCallback", "连接失败: ${UIHelper.getString(exception.messageResId)}")

                if (!isWifiRelated) {
                    isWaitingForWifiConnection = false
                }
                ftpException.postValue(exception)
                refreshDeviceFileCountsOnImportFailed()
                if (!isWifiRelated) {
                    syncDeviceFileCountsFromGlobalAndUpdateUi()
                }
            }

            // An empty SSID keeps the previously stored target network rather than blanking it;
            // the user then picks between retrying the hotspot and switching to Wi-Fi.
            override fun onHotspotConnectExhausted(ssid: String, password: String) {
                // ssid非空时才更新目标WiFi信息
                if (ssid.isNotEmpty()) {
                    targetWifiSsid = ssid
                    targetWifiPassword = password
                }
                logI("ConnectionStatusCallback", "热点连接失败，等待用户选择: ssid=$ssid")
                releaseImportState()
                resetImportProgress()
                showHotspotFallbackChoice(ssid, password)
            }
        })
    }

    /**
     * 通过局域网WiFi降级导入
     */
    internal fun triggerBatchExportViaWifi() {
        // Wi-Fi-only path used after a hotspot failure; it restarts itself on retry, so each
        // attempt posts the fallback text and marks the import as running again.
        deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
        setImportingStateImmediately()
        logI("triggerBatchExportViaWifi", "开始局域网WiFi降级导图流程")

        startFtpConnectionFlowViaWifiOnly(object : ConnectionStatusCallback {
            override fun onStatusUpdate(status: String) {
                logI("triggerBatchExportViaWifi", "WiFi降级状态: $status")
            }

            // Same handling as the hotspot callback: store the target network, release the import
            // state, then show the dialog.
            override fun onShowWifiDialog(ssid: String, password: String) {
                targetWifiSsid = ssid
                targetWifiPassword = password
                isWaitingForWifiConnection = true
                releaseImportState()
                resetImportProgress()
                showWifiConnectDialog(ssid, password)
            }

            override fun onConnectionSuccess() {
                logI("triggerBatchExportViaWifi", "WiFi降级连接成功，开始下载文件")
                if (isImportCancelled()) {
                    return
                }
                isWaitingForWifiConnection = false
                downloadDeviceFiles()
            }

            override fun onConnectionFailed(exception: FtpException) {
                // Only a Wi-Fi mismatch or missing connection is retried, up to two times, which
                // makes three attempts: the counter goes 0 to 1 to 2, and a third failure, or any
                // other exception at once, resets it to 0 and reports the error.
                val isRetryable = exception == FtpException.WIFI_MISMATCH
                    || exception == FtpException.WIFI_NOT_CONNECTED
                if (!isRetryable || wifiFallbackRetryCount >= 2) {
                    wifiFallbackRetryCount = 0
                    releaseImportState()
                    resetImportProgress()
                    deviceFileStatus.postValue(UIHelper.getString(exception.messageResId))
                    logE("triggerBatchExportViaWifi", "WiFi降级失败: ${UIHelper.getString(exception.messageResId)}")
                    ftpException.postValue(exception)
                    refreshDeviceFileCountsOnImportFailed()
                    return
                }

                wifiFallbackRetryCount = wifiFallbackRetryCount + 1
                logW(
                    "triggerBatchExportViaWifi",
                    "WiFi降级遇到${exception.name}，等待2s后重试(第${wifiFallbackRetryCount}次)"
                )
                // The wait runs in a coroutine, so no caller thread is blocked during the two
                // seconds; the retry then calls this method again from that coroutine.
                launchIO {
                    delay(2000L)
                    triggerBatchExportViaWifi()
                }
            }
        })
    }

    /**
     * 下载设备文件
     */
    private fun downloadDeviceFiles() {
        // Lists the remote media, keeps only names whose extension is in imageExtensions or
        // videoExtensions, records the batch and starts the download. currentBatchFiles and
        // completedFileCount are what resumeImport later uses to skip files already done.
        try {
            logI("downloadDeviceFiles", "开始获取文件列表")

            listAllMediaFiles(callback = object : FileListCallback {
                override fun onFileListReady(files: List<FTPFile>) {
                    if (files.isNotEmpty()) {
                        logI("downloadDeviceFiles", "找到 ${files.size} 个文件，开始下载")

                        // 过滤出媒体文件
                        val mediaFiles = files.filter { ftpFile ->
                            val fileName = ftpFile.name
                            val fileExtension = getFileExtension(fileName).lowercase()
                            AppLog.i(TAG, "onFileListReady: $fileExtension")

                            fileExtension in videoExtensions || fileExtension in imageExtensions
                        }

                        currentBatchFiles = mediaFiles
                        
                        completedFileCount = 0
                        
                        // 初始化总进度信息
                        val currentProgress = importProgress.value ?: ImportProgressInfo()
                        // Progress starts at index 0 with the total set to the filtered count, not
                        // the raw listing size.
                        importProgress.postValue(
                            currentProgress.copy(totalFiles = mediaFiles.size, currentFileIndex = 0)
                        )
                        
                        // 显示开始提示
                        deviceFileStatus.postValue(UIHelper.getString(R.string.importing))
                        currentImportState = ImportState.IMPORTING
                        importStateLiveData.postValue(ImportState.IMPORTING)
                        
                        // Progress and completion of each file come back through
                        // DeviceFileDownloadCallback, which holds this view model.
                        downloadFiles(mediaFiles, callback = DeviceFileDownloadCallback(this@AlbumViewModel))
                    } else {
                        resetImportProgress()
                        deviceFileStatus.postValue(UIHelper.getString(R.string.no_files_to_import))
                        logI("downloadDeviceFiles", "设备上没有可导入的文件")
                    }
                }

                // A listing failure clears progress, shows the failure text and refreshes the
                // device counts.
                override fun onFileListError(exception: FtpException) {
                    resetImportProgress()
                    deviceFileStatus.postValue(
                        UIHelper.getString(R.string.import_failed)
                    )
                    logE("downloadDeviceFiles", "获取文件列表失败: ${UIHelper.getString(exception.messageResId)}")
                    
                    refreshDeviceFileCountsOnImportFailed()
                }
            })
        } catch (e: Exception) {
            // Covers exceptions thrown while starting the listing; failures reported later arrive
            // through onFileListError instead.
            resetImportProgress()
            deviceFileStatus.postValue(
                UIHelper.getString(R.string.import_failed)
            )
            logE("downloadDeviceFiles", "下载设备文件异常: ${e.message}")
            
            refreshDeviceFileCountsOnImportFailed()
        }
    }

    /**
     * 继续已暂停的导入
     */
    fun resumeImport() {
        // Acts only when the import is PAUSED. The remaining files are the batch minus the first
        // completedFileCount entries: a batch of 10 with 4 done resumes with 6.
        launchIO {
            if (currentImportState != ImportState.PAUSED) {
                return@launchIO
            }
            val remainingFiles = currentBatchFiles.drop(completedFileCount)
            if (remainingFiles.isEmpty()) {
                resetImportProgress()
                return@launchIO
            }
            currentImportState = ImportState.IMPORTING
            importStateLiveData.postValue(ImportState.IMPORTING)
            val currentProgress = importProgress.value ?: ImportProgressInfo()
            // copy arguments are positional, so they fill the first five constructor parameters of
            // ImportProgressInfo in their declared order, with the third set to the remaining file
            // count.
            importProgress.postValue(currentProgress.copy(true, 0, remainingFiles.size, "", 0.0f))
            downloadFiles(remainingFiles, callback = DeviceFileDownloadCallback(this@AlbumViewModel))
        }
    }

    /**
     * 保存选中的文件到相册
     */
    fun saveSelectedFilesToAlbum(selectedFiles: List<AlbumFile>) {
        // Files are saved one after another on a worker coroutine; success and failure counts are
        // only logged, and the album is reloaded afterwards because image saving may rewrite the
        // source file.
        if (selectedFiles.isEmpty()) {
            saveToAlbumStatus.postValue(UIHelper.getString(R.string.no_files_selected))
            return
        }

        launchIO {
            var successCount = 0
            var errorCount = 0
            for (albumFile in selectedFiles) {
                val saved = if (albumFile.isVideo) {
                    saveVideoToAlbum(albumFile)
                } else {
                    saveImageToAlbum(albumFile)
                }
                if (saved) successCount++ else errorCount++
            }
            logI("saveSelectedFilesToAlbum", "保存到相册完成: 成功=$successCount, 失败=$errorCount")
            loadLocalMedia()
        }
    }

    /**
     * Marks files as favourites by path in the "album_favorite" preferences and on the matching
     * AlbumFile objects in the current albumGroups. A selected path not found in any group counts
     * as an error, and a path already marked counts as already favourite.
     */
    fun addToFavorites(selectedFiles: List<AlbumFile>) {
        if (selectedFiles.isEmpty()) {
            saveToFavorites.postValue(UIHelper.getString(R.string.no_files_selected))
            return
        }

        launchIO {
            try {
                // 显示收藏中状态
                val processingMessage = UIHelper.getString(R.string.updating_favorite_status)
                saveToFavorites.postValue(processingMessage)

                var addedCount = 0
                var alreadyFavoriteCount = 0
                var errorCount = 0
                val sharedPreferences =
                    myApplication.getSharedPreferences("album_favorite", Context.MODE_PRIVATE)

                // 遍历选中的文件并设置收藏状态
                selectedFiles.forEach { selectedFile ->
                    try {
                        // 找到对应的AlbumFile对象
                        var isFound = false
                        // Matching runs against the list last posted to albumGroups, so files
                        // added since the last loadLocalMedia cannot be found.
                        albumGroups.value?.forEach { group ->
                            group.files.forEach { albumFile ->
                                if (albumFile.path == selectedFile.path) {
                                    isFound = true
                                    
                                    // 检查是否已经收藏过
                                    val isAlreadyFavorite = sharedPreferences.getBoolean(albumFile.path, false)
                                    
                                    if (!isAlreadyFavorite) {
                                        // 设置为收藏状态
                                        val editor = sharedPreferences.edit()
                                        editor.putBoolean(albumFile.path, true)
                                        editor.apply()
                                        albumFile.isFavorite = true
                                        addedCount++
                                    } else {
                                        // 文件已收藏，跳过
                                        alreadyFavoriteCount++
                                    }
                                }
                            }
                        }

                        if (!isFound) {
                            errorCount++
                        }
                    } catch (e: Exception) {
                        logE("addToFavorites", "添加收藏失败: ${e.message}")
                        errorCount++
                    }
                }

                // 显示结果
                val resultMessage = when {
                    // Message choice: 3 added with none already marked and no errors gives the
                    // plain success count; 2 added and 1 already marked gives the mixed message;
                    // any error gives added and error counts, leaving the already-marked count
                    // out.
                    errorCount == 0 && alreadyFavoriteCount == 0 ->
                        UIHelper.getString(R.string.favorite_update_success_count, addedCount)

                    errorCount == 0 ->
                        UIHelper.getString(R.string.favorite_added_already_favorite, addedCount, alreadyFavoriteCount)

                    else ->
                        UIHelper.getString(R.string.favorite_update_completed_counts, addedCount, errorCount)
                }

                saveToFavorites.postValue(resultMessage)
                ToastUtils.showShort(resultMessage)

                // 重新加载本地媒体文件列表
                loadLocalMedia()
                Dispatchers.Main
                // Blocks this worker for three seconds so the result stays visible, then clears
                // the favourite status.
                Thread.sleep(3000)
                saveToFavorites.postValue("")
            } catch (e: Exception) {
                logE("addToFavorites", "添加文件到收藏失败: ${e.message}")

                // Failures of the whole batch are reported through saveToAlbumStatus with the
                // exception message.
                saveToAlbumStatus.postValue(
                    UIHelper.getString(
                        R.string.save_failed_with_reason,
                        e.message ?: ""
                    )
                )
            }
        }
    }

    /**
     * 保存收藏状态
     */
    fun saveFavorite(selectedFiles: List<AlbumFile>) {
        // Toggles the stored favourite flag of each selected path and updates the matching
        // AlbumFile. A selected file that matches no group writes nothing but still counts toward
        // successCount.
        if (selectedFiles.isEmpty()) {
            saveToFavorites.postValue(UIHelper.getString(R.string.no_files_selected))
            return
        }

        launchIO {
            try {
                val processingMessage = UIHelper.getString(R.string.updating_favorite_status)
                saveToFavorites.postValue(processingMessage)

                var successCount = 0
                var errorCount = 0
                val sharedPreferences =
                    myApplication.getSharedPreferences("album_favorite", Context.MODE_PRIVATE)

                // 批量修改文件收藏状态（收藏/取消收藏）
                selectedFiles.forEach { selectedFile ->
                    try {
                        // 找到对应的AlbumFile对象
                        albumGroups.value?.forEach { group ->
                            group.files.forEach { albumFile ->
                                if (albumFile.path == selectedFile.path) {
                                    // 直接反转当前状态
                                    val currentFavoriteStatus =
                                        sharedPreferences.getBoolean(albumFile.path, false)
                                    // Reads the stored flag rather than the AlbumFile field, so
                                    // the stored value decides the new state.
                                    val newFavoriteStatus = !currentFavoriteStatus

                                    val editor = sharedPreferences.edit()
                                    editor.putBoolean(albumFile.path, newFavoriteStatus)
                                    editor.apply()
                                    albumFile.isFavorite = newFavoriteStatus
                                }
                            }
                        }
                        successCount++
                    } catch (e: Exception) {
                        logE("saveFavorite", "修改收藏状态失败: ${e.message}")
                        errorCount++
                    }
                }

                val resultMessage = if (errorCount == 0) {
                    UIHelper.getString(R.string.favorite_update_success_count, successCount)
                } else {
                    UIHelper.getString(R.string.favorite_update_completed_counts, successCount, errorCount)
                }

                saveToFavorites.postValue(resultMessage)
                ToastUtils.showShort(resultMessage)

                // 重新加载本地媒体文件列表
                loadLocalMedia()
                Dispatchers.Main
                Thread.sleep(3000)
                saveToFavorites.postValue("")
            } catch (e: Exception) {
                logE("saveFavorite", "修改文件状态失败: ${e.message}")
                saveToAlbumStatus.postValue(
                    UIHelper.getString(
                        R.string.save_failed_with_reason,
                        e.message ?: ""
                    )
                )
            }
        }
    }

    /**
     * 分享选中的图片/视频文件。
     * AVI 在后台转码（复用缓存）；若转码超时，回退分享原 AVI。
     */
    fun shareSelectedFiles(selectedFiles: List<AlbumFile>): Boolean {
        // Returns false when nothing can be shared, true once a share has been started or
        // scheduled. Missing files are dropped first; a video may be shared only on its own;
        // several images are shared together. An AVI is converted to MP4 in the background first,
        // so true is returned before the chooser opens.
        if (selectedFiles.isEmpty()) {
            ToastUtils.showShort(UIHelper.getString(R.string.please_select_files_to_share))
            return false
        }

        val selectedSourceFiles = selectedFiles
            .map { File(it.path) }
            .filter { it.exists() }
        if (selectedSourceFiles.isEmpty()) {
            ToastUtils.showShort(UIHelper.getString(R.string.no_files_available_to_share))
            return false
        }

        val videoFiles = selectedSourceFiles.filter { isVideoFile(it.name) }
        val imagesFiles = selectedSourceFiles.filter { !isVideoFile(it.name) }

        if (videoFiles.isNotEmpty()) {
            if (videoFiles.size > 1 || imagesFiles.isNotEmpty()) {
                ToastUtils.showShort(UIHelper.getString(R.string.share_single_video_only_tip))
                return false
            }

            val videoFile = videoFiles.first()
            // AVI conversion runs on a worker coroutine while isSharingLoading drives a progress
            // indicator.
            if (videoFile.name.endsWith(".avi", true)) {
                // 在 IO 协程中转码
                launchIO {
                    isSharingLoading.postValue(true)
                    try {
                        val shareDir = File(myApplication.cacheDir, "share_video")
                        if (!shareDir.exists()) shareDir.mkdirs()
                        
                        // The share cache name depends only on the base name, e.g. "clip.avi"
                        // becomes "clip_share.mp4", whereas gallery saves use a name that also
                        // carries the source modification time.
                        val shareMp4File = File(shareDir, "${videoFile.nameWithoutExtension}_share.mp4")
                        
                        var finalFile: File? = null
                        
                        // A cached MP4 is reused when it exists, is not empty and is not older
                        // than the source AVI; otherwise it is converted again under the 20 second
                        // limit.
                        if (shareMp4File.exists() && shareMp4File.length() > 0L && shareMp4File.lastModified() >= videoFile.lastModified()) {
                            AppLog.i("AlbumViewModel", "Reusing cached converted share video: ${shareMp4File.absolutePath}")
                            finalFile = shareMp4File
                        } else {
                            AppLog.i("AlbumViewModel", "Starting AVI to MP4 conversion for share: ${videoFile.absolutePath}")
                            finalFile = withTimeoutOrNull(GALLERY_VIDEO_TRANSCODE_TIMEOUT_MS) {
                                AviToMp4Converter.convert(videoFile, shareMp4File)
                            }
                        }
                        
                        // Switches to the main thread for setValue, which LiveData allows only
                        // there. isVideo is true here, so the share is labelled video/mp4 whether
                        // the MP4 or the fallback AVI is sent.
                        withContext(Dispatchers.Main) {
                            isSharingLoading.value = false
                            // 转码失败或超时时回退分享原 AVI
                            launchSystemShare(listOf(finalFile ?: videoFile), true)
                        }
                    } catch (e: Exception) {
                        // A conversion exception only clears the loading flag; no share is
                        // launched in that case.
                        AppLog.e("AlbumViewModel", "Error converting AVI for share: ${e.message}", e)
                        withContext(Dispatchers.Main) {
                            isSharingLoading.value = false
                        }
                    }
                }
                return true
            }

            launchSystemShare(listOf(videoFile), true)
            return true
        }

        launchSystemShare(selectedSourceFiles, false)
        return true
    }

    /**
     * 拉起系统原生的分享菜单
     */
    private fun launchSystemShare(files: List<File>, isVideo: Boolean) {
        // The FileProvider authority is built from the package name and must match a provider
        // declared in the manifest for getUriForFile to succeed. Files that no longer exist are
        // skipped.
        val context: Context = myApplication
        val uris = ArrayList<Uri>()
        for (file in files) {
            if (file.exists()) {
                uris.add(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
            }
        }
        if (uris.isEmpty()) {
            ToastUtils.showShort(UIHelper.getString(R.string.no_files_available_to_share))
            return
        }

        val mimeType = when {
            isVideo -> "video/mp4"
            files.size == 1 -> getMimeType(files[0].path)
            else -> "image/*"
        }

        // One URI uses ACTION_SEND and several use ACTION_SEND_MULTIPLE. The URIs are also put
        // into ClipData because the read-permission flag on an intent applies to the URIs in its
        // ClipData.
        val shareIntent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).apply {
                type = mimeType
                putExtra(Intent.EXTRA_STREAM, uris[0])
                clipData = ClipData.newUri(context.contentResolver, "share", uris[0])
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = mimeType
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                val shareClipData = ClipData.newUri(context.contentResolver, "share", uris[0])
                for (index in 1 until uris.size) {
                    shareClipData.addItem(ClipData.Item(uris[index]))
                }
                clipData = shareClipData
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }

        // The chooser carries the read flag too and needs FLAG_ACTIVITY_NEW_TASK because it may be
        // started from a non-Activity context.
        val chooserIntent = Intent.createChooser(shareIntent, UIHelper.getString(R.string.share_files_title))
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // 为所有可接收分享的应用授予读取权限
        try {
            // Read access is also granted explicitly to every app that can handle the share
            // intent. Android 13 (API 33) and later use the ResolveInfoFlags overload; older
            // versions take plain int flags.
            val resolveInfos: List<ResolveInfo> = if (Build.VERSION.SDK_INT >= 33) {
                context.packageManager.queryIntentActivities(
                    shareIntent,
                    PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
                )
            } else {
                context.packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
            }
            for (resolveInfo in resolveInfos) {
                val packageName = resolveInfo.activityInfo.packageName
                for (uri in uris) {
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }
        } catch (e: Exception) {
            // A failed grant is only logged; the chooser is launched anyway.
            AppLog.e("AlbumViewModel", "grantUriPermission failed: ${e.message}")
        }

        ActivityUtils.startActivity(chooserIntent)
    }

    /**
     * 删除指定的本地文件
     */
    fun deleteSelectedFiles(files: List<AlbumFile>) {
        // Deletes each file on a worker coroutine. A file that is already missing or cannot be
        // deleted counts as an error; after a successful delete the denoise pipeline's side files
        // for that path are removed too.
        if (files.isEmpty()) {
            saveToAlbumStatus.postValue(UIHelper.getString(R.string.no_files_selected))
            return
        }

        launchIO {
            try {
                val processingMessage = UIHelper.getString(R.string.deleting_selected_files)
                saveToAlbumStatus.postValue(processingMessage)

                var successCount = 0
                var errorCount = 0

                // 遍历删除文件
                files.forEach { albumFile ->
                    try {
                        val file = File(albumFile.path)
                        if (file.exists()) {
                            if (file.delete()) {
                                ImageDenoisePipeline.deleteSidecars(albumFile.path)
                                successCount++
                                logI("deleteSelectedFiles", "成功删除文件: ${albumFile.path}")
                            } else {
                                errorCount++
                                logE("deleteSelectedFiles", "删除文件失败: ${albumFile.path}")
                            }
                        } else {
                            errorCount++
                            logE("deleteSelectedFiles", "文件不存在: ${albumFile.path}")
                        }
                    } catch (e: Exception) {
                        logE(
                            "deleteSelectedFiles",
                            "删除文件异常: ${albumFile.path}, 错误: ${e.message}"
                        )
                        errorCount++
                    }
                }

                // 显示结果
                val resultMessage = if (errorCount == 0) {
                    // No errors gives the success count only; any error gives success and error
                    // counts, e.g. 3 and 1.
                    UIHelper.getString(R.string.delete_success_count, successCount)
                } else {
                    UIHelper.getString(R.string.delete_completed_counts, successCount, errorCount)
                }

                saveToAlbumStatus.postValue(resultMessage)
                ToastUtils.showShort(resultMessage)

                // 重新加载本地媒体文件列表
                loadLocalMedia()
                Dispatchers.Main
                Thread.sleep(3000)
                saveToAlbumStatus.postValue("")
            } catch (e: Exception) {
                logE("deleteSelectedFiles", "删除文件失败: ${e.message}")
                saveToAlbumStatus.postValue(
                    UIHelper.getString(
                        R.string.delete_failed_with_reason,
                        e.message ?: ""
                    )
                )
            }
        }
    }

    // 保存图片到系统相册
    private suspend fun saveImageToAlbum(albumFile: AlbumFile): Boolean {
        // Decodes the whole image, optionally upscales and colour-adjusts it, then writes a JPEG
        // into the gallery. Any failure returns false, which saveSelectedFilesToAlbum only counts.
        return try {
            logI("saveImageToAlbum", "开始保存图片: ${albumFile.path}")

            val sourceFile = File(albumFile.path)
            if (!sourceFile.exists()) {
                logE("saveImageToAlbum", "源文件不存在: ${albumFile.path}")
                return false
            }

            // 读取图片
            var bitmap = BitmapFactory.decodeFile(sourceFile.absolutePath)
            if (bitmap == null) {
                logE("saveImageToAlbum", "无法解码图片: ${albumFile.path}")
                return false
            }

            //仅当用户在设置里开启"拍照后处理（超分）"时才走超分链路：
            //mode=NONE 直接走原图；已是 _org 副本也不再超分。
            val currentMac = MySPUtils.getDeviceMac()
            // Post-processing settings are read per device, keyed by the current device MAC.
            val postProcessingMode = PreferenceHelper.getDevicePhotoPostProcessingMode(currentMac)
            val postProcessingTargetPixels = PreferenceHelper.getDevicePhotoPostProcessingTargetPixels(currentMac)
            val currentPixels = bitmap.width * bitmap.height
            // Paths containing "_org." or ending in "_org" are the backups made below, so they are
            // never upscaled again.
            val isOrgVariant = sourceFile.absolutePath.contains("_org.") || sourceFile.absolutePath.endsWith("_org")
            // 调试开关优先级最高：开启后任何本地超分/画质调节均不执行，直接保存原始拍摄图片
            val skipPixelOptimization = DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.SKIP_IMAGE_POST_PROCESSING)
            // Upscaling needs all four: the debug skip switch off, not a backup copy, mode 1, and
            // fewer pixels than the target. For example a 4000x2000 image (8,000,000 pixels) with
            // a 12,000,000 target is upscaled; the same image with an 8,000,000 target is not.
            val shouldUpscale = !skipPixelOptimization &&
                !isOrgVariant &&
                postProcessingMode == 1 &&
                currentPixels < postProcessingTargetPixels
            if (skipPixelOptimization) {
                logI("saveImageToAlbum", "跳过本地超分/画质调节：调试开关「导入图片保持原图」已开启")
            }

            if (shouldUpscale) {
                //超分前备份原图（仅调试开关开启时）
                if (DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.IMAGE_SR_ORIGINAL_BACKUP)) {
                    // The backup name inserts "_org" before the last dot of the path, e.g.
                    // "/x/a.jpg" becomes "/x/a_org.jpg"; with no dot "_org" is appended. An
                    // existing backup is overwritten, and a failed copy does not stop the upscale.
                    try {
                        val srcPath = sourceFile.absolutePath
                        val dotIdx = srcPath.lastIndexOf('.')
                        val backupPath = if (dotIdx > 0) srcPath.substring(0, dotIdx) + "_org" + srcPath.substring(dotIdx) else srcPath + "_org"
                        val backupFile = File(backupPath)
                        sourceFile.copyTo(backupFile, overwrite = true)
                        logI("saveImageToAlbum", "【调试】超分前备份原图成功: ${backupFile.absolutePath}")
                    } catch (e: Exception) {
                        logE("saveImageToAlbum", "【调试】超分前备份原图失败: ${e.message}", e)
                    }
                }

                // The target is given in megapixels: a setting of 12,000,000 pixels becomes 12.0.
                val targetMPixels = if (postProcessingMode == 1 && postProcessingTargetPixels > 0)
                    postProcessingTargetPixels / 1_000_000.0
                else
                    8.0
                logI("saveImageToAlbum", "开始对图片进行后处理/超分放大(mode=$postProcessingMode, originalPixels=$currentPixels, targetPixels=$postProcessingTargetPixels, targetMegapixels=$targetMPixels)...")
                //从设置读取锐度强度
                val sharpenAmount = PreferenceHelper.getEffectiveSharpenAmount(currentMac)

                // A null result means the upscale failed, and the decoded original is saved
                // unchanged.
                val srBitmap = ImageSuperResolutionManager.upscale(Utils.getApp(), bitmap, targetMPixels, sharpenAmount = sharpenAmount)
                if (srBitmap != null) {
                    logI("saveImageToAlbum", "超分放大成功: ${bitmap.width}x${bitmap.height} -> ${srBitmap.width}x${srBitmap.height}, 锐度强度=$sharpenAmount")
                    //初始化处理后的位图引用，默认指向超分后的图片
                    var finalBitmap = srBitmap

                    //从设置读取色彩饱和度调节比例
                    val saturationRatio = PreferenceHelper.getEffectiveSaturationRatio(currentMac)
                    // Each adjustment may return the same bitmap or a new one. When it is new, the
                    // previous intermediate is recycled unless it is srBitmap, and finalBitmap
                    // moves to the new one; a ratio of exactly 1.0 skips that step.
                    if (saturationRatio != 1.0f) {
                        logI("saveImageToAlbum", "应用色彩饱和度设置: 比例=$saturationRatio")
                        val satBitmap = ImageSuperResolutionManager.adjustSaturation(finalBitmap, saturationRatio)
                        if (satBitmap !== finalBitmap) {
                            if (finalBitmap !== srBitmap) {
                                finalBitmap.recycle()
                            }
                            finalBitmap = satBitmap
                        }
                    }

                    //从设置读取亮度调节比例
                    val brightnessRatio = PreferenceHelper.getEffectiveBrightnessRatio(currentMac)
                    if (brightnessRatio != 1.0f) {
                        logI("saveImageToAlbum", "应用亮度设置: 比例=$brightnessRatio")
                        val brightBitmap = ImageSuperResolutionManager.adjustBrightness(finalBitmap, brightnessRatio)
                        if (brightBitmap !== finalBitmap) {
                            if (finalBitmap !== srBitmap) {
                                finalBitmap.recycle()
                            }
                            finalBitmap = brightBitmap
                        }
                    }

                    //从设置读取对比度调节比例
                    val contrastRatio = PreferenceHelper.getEffectiveContrastRatio(currentMac)
                    if (contrastRatio != 1.0f) {
                        logI("saveImageToAlbum", "应用对比度设置: 比例=$contrastRatio")
                        val contBitmap = ImageSuperResolutionManager.adjustContrast(finalBitmap, contrastRatio)
                        if (contBitmap !== finalBitmap) {
                            if (finalBitmap !== srBitmap) {
                                finalBitmap.recycle()
                            }
                            finalBitmap = contBitmap
                        }
                    }

                    //保存到 App 沙盒（覆盖原图）
                    val sandboxFile = ImageSuperResolutionManager.saveBitmapToSandbox(Utils.getApp(), finalBitmap, sourceFile.absolutePath)
                    // The sandbox write outcome is only logged; the gallery save continues either
                    // way. After the decoded original is recycled, bitmap points to finalBitmap,
                    // so the recycle after the gallery write frees the processed image.
                    if (sandboxFile != null) {
                        logI("saveImageToAlbum", "超分放大后的图片已成功保存到沙盒: ${sandboxFile.absolutePath}")
                    } else {
                        logW("saveImageToAlbum", "超分放大后的图片保存到沙盒失败")
                    }
                    //释放内存
                    //bitmap是解码的原图，srBitmap是超分出来的新Bitmap。无论经过多少次饱和度/亮度/对比度调节，
                    //finalBitmap都可能是原始的srBitmap，也可能是被调节函数重新创建出来的新Bitmap。
                    //最终真正用于保存到相册的是finalBitmap，srBitmap只是中间变量。
                    //bitmap在解码成功后就不再使用了。
                    bitmap.recycle() //释放原始低清图片在内存中的占用

                    //将最终处理好的高清图片路由给相册保存接口
                    bitmap = finalBitmap
                } else {
                    logW("saveImageToAlbum", "超分处理失败，回退至原始低分辨率图片")
                }
            }

            // 生成相册中的显示文件名
            val fileName = buildAlbumDisplayName(
                sourceFile = sourceFile,
                targetExtension = sourceFile.extension.ifEmpty { "jpg" }
            )

            // 使用统一的保存逻辑，兼容Android 9及以下版本
            val success = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Android 9及以下使用Legacy方式
                logI("saveImageToAlbum", "使用Legacy方式保存: $fileName")
                // Both writers encode JPEG at quality 100 whatever the display name's extension
                // says; Android 10 (Q) and later go through MediaStore.
                saveImageToAlbumLegacy(bitmap, fileName)
            } else {
                // Android 10+使用Modern方式
                logI("saveImageToAlbum", "使用Modern方式保存: $fileName")
                saveImageToAlbumModern(bitmap, fileName)
            }

            bitmap.recycle()
            logI("saveImageToAlbum", "保存图片结果: $success, 文件: ${sourceFile.name}")
            return success
        } catch (e: Exception) {
            logE("saveImageToAlbum", "保存图片失败: ${albumFile.path}, 错误: ${e.message}")
            false
        }
    }

    /**
     * 目标文件名已存在时，追加序号生成不重复的文件名
     */
    private fun findUniqueAlbumFileName(originalName: String, existsChecker: (String) -> Boolean): String {
        // Adds " (n)" before the extension for n from 1 to 999: with "a.jpg" and "a (1).jpg"
        // taken, the result is "a (2).jpg". When the dot is missing or first, the suffix goes at
        // the end. If all 999 are taken, a millisecond timestamp suffix is used unchecked.
        if (!existsChecker(originalName)) {
            return originalName
        }
        val dotIndex = originalName.lastIndexOf('.')
        val baseName = if (dotIndex > 0) originalName.substring(0, dotIndex) else originalName
        val extension = if (dotIndex > 0) originalName.substring(dotIndex) else ""
        for (index in 1 until 1000) {
            val candidate = "$baseName ($index)$extension"
            if (!existsChecker(candidate)) {
                return candidate
            }
        }
        return "${baseName}_${System.currentTimeMillis()}$extension"
    }

    // Android 9及以下版本保存图片
    private fun saveImageToAlbumLegacy(bitmap: Bitmap, fileName: String): Boolean {
        // Used below Android 10: writes straight into a DCIM subfolder, which needs storage write
        // access on those versions. Any exception, including one from a failed mkdirs, ends in
        // false.
        return try {
            val publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val targetDirectory = File(publicDirectory, "AIGadgets")

            if (!targetDirectory.exists()) {
                targetDirectory.mkdirs()
            }

            val uniqueFileName = findUniqueAlbumFileName(fileName) { candidate ->
                File(targetDirectory, candidate).exists()
            }
            val targetFile = File(targetDirectory, uniqueFileName)
            logI("saveImageToAlbumLegacy", "开始保存图片: ${targetFile.absolutePath}")

            FileOutputStream(targetFile).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.flush()
            }

            // 通知媒体扫描器更新
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetFile))
            Utils.getApp().sendBroadcast(intent)

            return true
        } catch (e: Exception) {
            logE("saveImageToAlbumLegacy", "保存图片失败: ${e.message}")
            false
        }
    }

    // Android 10+版本保存图片
    private fun saveImageToAlbumModern(bitmap: Bitmap, fileName: String): Boolean {
        // The row is inserted with IS_PENDING set to 1, which keeps it hidden from other apps
        // while the bytes are written; it is cleared to 0 afterwards. RELATIVE_PATH carries a
        // trailing slash.
        return try {
            val contentResolver = Utils.getApp().contentResolver

            val relativePath = "${Environment.DIRECTORY_DCIM}/AIGadgets"
            val relativePathWithSlash = "$relativePath/"

            val uniqueFileName = findUniqueAlbumFileName(fileName) { candidate ->
                isModernMediaExists(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    relativePath,
                    candidate
                )
            }
            logI("saveImageToAlbumModern", "开始保存图片: original=$fileName, target=$uniqueFileName, relativePath=$relativePath")

            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, uniqueFileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativePathWithSlash)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }

            val imageUri =
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            logI("saveImageToAlbumModern", "MediaStore.insert 返回 URI: $imageUri")
            if (imageUri == null) {
                logE("saveImageToAlbumModern", "MediaStore.insert 返回 null，保存失败: $uniqueFileName")
                return false
            }

            logI("saveImageToAlbumModern", "开始写入图片数据到 URI: $imageUri")
            try {
                contentResolver.openOutputStream(imageUri)?.use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                } ?: throw IllegalStateException("openOutputStream returned null: $imageUri")
            } catch (e: Exception) {
                // A failed write deletes the inserted row so no empty gallery entry is left before
                // the error reaches the outer catch.
                contentResolver.delete(imageUri, null, null)
                throw e
            }

            contentValues.clear()
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
            // The update count is only logged; a count of 0 still returns true.
            val updateCount = contentResolver.update(imageUri, contentValues, null, null)
            logI("saveImageToAlbumModern", "更新IS_PENDING状态: updateCount=$updateCount")

            logI("saveImageToAlbumModern", "图片保存成功: $uniqueFileName, URI: $imageUri")
            return true
        } catch (e: Exception) {
            logE("saveImageToAlbumModern", "保存图片失败: ${e.message}")
            false
        }
    }

    // 保存视频到系统相册
    private fun saveVideoToAlbum(albumFile: AlbumFile): Boolean {
        // Copies a video into the gallery. An AVI is first converted to MP4 and saved under an
        // .mp4 name, with its duration taken from the AVI source; other videos are copied as they
        // are and passed a duration of 0, so no duration column is written for them.
        return try {
            logI("saveVideoToAlbum", "开始保存视频: ${albumFile.path}")

            val sourceFile = File(albumFile.path)
            if (!sourceFile.exists()) {
                logE("saveVideoToAlbum", "源文件不存在: ${albumFile.path}")
                return false
            }

            val isAviFile = sourceFile.name.endsWith(".avi", true)
            val videoSourceFile = if (isAviFile) {
                // A failed conversion returns false from the whole save.
                transcodeAviForAlbum(sourceFile) ?: return false
            } else {
                sourceFile
            }

            // AVI 已转码为 MP4，扩展名固定为 mp4
            val fileName = buildAlbumDisplayName(
                sourceFile = sourceFile,
                targetExtension = if (isAviFile) "mp4" else sourceFile.extension.ifEmpty { "mp4" }
            )
            val durationMs = if (isAviFile) {
                AviMjpegParser.readDurationMs(sourceFile)
            } else {
                0L
            }

            // 使用统一的保存逻辑，兼容Android 9及以下版本
            val success = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Android 9及以下使用Legacy方式
                logI("saveVideoToAlbum", "使用Legacy方式保存: $fileName")
                saveVideoToAlbumLegacy(videoSourceFile, fileName)
            } else {
                // Android 10+使用Modern方式
                logI("saveVideoToAlbum", "使用Modern方式保存: $fileName durationMs=$durationMs")
                saveVideoToAlbumModern(videoSourceFile, fileName, durationMs)
            }

            logI("saveVideoToAlbum", "保存视频结果: $success, 文件: ${sourceFile.name}")
            return success
        } catch (e: Exception) {
            logE("saveVideoToAlbum", "保存视频失败: ${albumFile.path}, 错误: ${e.message}")
            false
        }
    }

    /**
     * 将 AVI 转码为 MP4 并缓存，已有缓存时直接复用
     */
    private fun transcodeAviForAlbum(sourceAvi: File): File? {
        // Gallery saves cache conversions in the same folder as shares but name them with the
        // source's modification time, e.g. "clip_<lastModified>_share.mp4", so a changed source
        // gets a fresh file. Any existing non-empty output is reused without checking its age.
        val cacheDir = File(myApplication.cacheDir, "share_video")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        val outputFile = File(cacheDir, "${sourceAvi.nameWithoutExtension}_${sourceAvi.lastModified()}_share.mp4")
        if (outputFile.exists() && outputFile.length() > 0L) {
            return outputFile
        }
        return AviToMp4Converter.convert(sourceAvi, outputFile)
    }

    // Android 9及以下版本保存视频
    private fun saveVideoToAlbumLegacy(
        sourceFile: File,
        displayName: String = sourceFile.name
    ): Boolean {
        // Below Android 10: copies the file byte for byte in 1 KB chunks into the DCIM subfolder,
        // then requests a media scan so it shows up in the gallery.
        return try {
            val publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val targetDirectory = File(publicDirectory, "AIGadgets")

            if (!targetDirectory.exists()) {
                targetDirectory.mkdirs()
            }

            val uniqueFileName = findUniqueAlbumFileName(displayName) { candidate ->
                File(targetDirectory, candidate).exists()
            }
            val targetFile = File(targetDirectory, uniqueFileName)
            logI("saveVideoToAlbumLegacy", "开始保存视频: ${targetFile.absolutePath}")

            // 复制文件
            FileInputStream(sourceFile).use { inputStream ->
                FileOutputStream(targetFile).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                    outputStream.flush()
                }
            }

            // 通知媒体扫描器更新
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetFile))
            Utils.getApp().sendBroadcast(intent)

            return true
        } catch (e: Exception) {
            logE("saveVideoToAlbumLegacy", "保存视频失败: ${e.message}")
            false
        }
    }

    // Android 10+版本保存视频
    private fun saveVideoToAlbumModern(
        sourceFile: File,
        displayName: String = sourceFile.name,
        durationMs: Long = 0L
    ): Boolean {
        // Same pending-row pattern as saveImageToAlbumModern. The MIME type follows the final
        // name, so an .avi name is stored as video/x-msvideo and anything else as video/mp4; a
        // positive duration is written both at insert and when pending is cleared.
        return try {
            val contentResolver = Utils.getApp().contentResolver

            val relativePath = "${Environment.DIRECTORY_DCIM}/AIGadgets"
            val relativePathWithSlash = "$relativePath/"

            val uniqueFileName = findUniqueAlbumFileName(displayName) { candidate ->
                isModernMediaExists(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    relativePath,
                    candidate
                )
            }
            logI("saveVideoToAlbumModern", "开始保存视频: original=$displayName, target=$uniqueFileName, relativePath=$relativePath")

            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, uniqueFileName)
                put(
                    MediaStore.MediaColumns.MIME_TYPE,
                    if (uniqueFileName.endsWith(".avi", ignoreCase = true)) "video/x-msvideo" else "video/mp4"
                )
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativePathWithSlash)
                if (durationMs > 0L) {
                    put(MediaStore.Video.Media.DURATION, durationMs)
                }
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }

            val videoUri =
                contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
            logI("saveVideoToAlbumModern", "MediaStore.insert 返回 URI: $videoUri")
            if (videoUri == null) {
                logE("saveVideoToAlbumModern", "MediaStore.insert 返回 null，保存失败: $displayName")
                return false
            }

            // 复制文件内容
            val fileSize = sourceFile.length()
            // The byte total is logged after the copy so it can be compared with the source size
            // logged here.
            logI("saveVideoToAlbumModern", "开始写入视频数据到 URI: $videoUri, 源文件大小: $fileSize bytes")
            try {
                contentResolver.openOutputStream(videoUri)?.use { outputStream ->
                    sourceFile.inputStream().use { inputStream ->
                        val buffer = ByteArray(1024)
                        var bytesRead: Int
                        var totalBytesWritten = 0L
                        while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                            outputStream.write(buffer, 0, bytesRead)
                            totalBytesWritten += bytesRead
                        }
                        logI("saveVideoToAlbumModern", "视频数据写入完成: 共写入 $totalBytesWritten bytes")
                    }
                } ?: throw IllegalStateException("openOutputStream returned null: $videoUri")
            } catch (e: Exception) {
                contentResolver.delete(videoUri, null, null)
                throw e
            }

            contentValues.clear()
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
            if (durationMs > 0L) {
                contentValues.put(MediaStore.Video.Media.DURATION, durationMs)
            }
            val updateCount = contentResolver.update(videoUri, contentValues, null, null)
            logI("saveVideoToAlbumModern", "更新IS_PENDING状态: updateCount=$updateCount")

            logI("saveVideoToAlbumModern", "视频保存成功: $displayName, URI: $videoUri")
            return true
        } catch (e: Exception) {
            logE("saveVideoToAlbumModern", "保存视频失败: ${e.message}")
            false
        }
    }

    /**
     * A name counts as taken when a file with it already sits in the DCIM subfolder on disk, or
     * when MediaStore holds a row with that display name under the relative path written with or
     * without its trailing slash. Errors in either check count as not taken.
     */
    private fun isModernMediaExists(contentUri: Uri, relativePath: String, fileName: String): Boolean {
        try {
            val legacyDcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val legacyTarget = File(File(legacyDcim, "AIGadgets"), fileName)
            if (legacyTarget.exists()) {
                return true
            }
        } catch (_: Exception) {
        }

        val selection =
            "${MediaStore.MediaColumns.DISPLAY_NAME} = ? AND (${MediaStore.MediaColumns.RELATIVE_PATH} = ? OR ${MediaStore.MediaColumns.RELATIVE_PATH} = ?)"
        val selectionArgs = arrayOf(fileName, relativePath, "$relativePath/")

        return try {
            Utils.getApp().contentResolver.query(
                contentUri,
                arrayOf(MediaStore.MediaColumns._ID),
                selection,
                selectionArgs,
                null
            )?.use { cursor ->
                cursor.count > 0
            } ?: false
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Thin wrapper that builds AlbumFile entries with the file-level function below.
     */
    private fun buildAlbumFilesFromPaths(paths: List<String>): List<AlbumFile> {
        return buildAlbumFilesForImportedPaths(paths)
    }

    fun syncOngoingImportUi() {
        syncOngoingImportStatus(UIHelper.getString(R.string.importing))
    }

    /**
     * Runs only when auto-save is enabled for the current device and there are paths; audio
     * entries are dropped, leaving photos and videos for the gallery save.
     */
    fun applyAutoSaveAfterFullDeviceImport(paths: List<String>) {
        val mac = MySPUtils.getDeviceMac()
        if (!PreferenceHelper.getDeviceAutoSave(mac) || paths.isEmpty()) return
        val toSave = buildAlbumFilesFromPaths(paths).filter { it.isPhotos || it.isVideo }
        if (toSave.isNotEmpty()) {
            saveSelectedFilesToAlbum(toSave)
        }
    }

    /**
     * The success count used is the larger of the reported one and completedFileCount: a report of
     * 3 with 5 files completed counts 5. The cached counts are settled and shown first, then a
     * full success replaces that text with the completed message.
     */
    override fun onImportComplete(successCount: Int, failCount: Int, downloadedPaths: List<String>?) {
        isWaitingForWifiConnection = false
        val effectiveSuccess = max(successCount, completedFileCount)
        val fullImportSuccess = isFullImportSuccess(effectiveSuccess, failCount)
        settleDeviceFileCountsAfterImport(effectiveSuccess)
        syncDeviceFileCountsFromGlobalAndUpdateUi()
        loadLocalMedia()
        if (fullImportSuccess) {
            deviceFileStatus.postValue(UIHelper.getString(R.string.import_completed))
        } else {
            logW(
                "onImportComplete",
                "非完整成功 success=$effectiveSuccess fail=$failCount expected=$lastBatchExpectedFileCount，展示剩余数量"
            )
        }

        // Auto-save runs whether or not the import fully succeeded, using the paths passed in or,
        // when null, the last recorded downloaded paths.
        val paths = downloadedPaths ?: lastDownloadedFilePaths
        applyAutoSaveAfterFullDeviceImport(paths)
    }

    /**
     * Reloads after each file so the album grows while a batch downloads.
     */
    override fun onSingleFileDownloaded(fileName: String, filePath: String) {
        super.onSingleFileDownloaded(fileName, filePath)
        loadLocalMedia()
    }

    /**
     * observeForever holds these observers until they are removed, so they are taken off here
     * before the view model goes away; removing an observer that was never added does nothing.
     */
    override fun onCleared() {
        GlobalStateManager.instance.getPhotoCount().removeObserver(photoCountObserver)
        GlobalStateManager.instance.getVideoCount().removeObserver(videoCountObserver)
        super.onCleared()
    }
}

/**
 * Classifies each path by the lowercase text after its last dot using wider sets than the class
 * fields: "x/V.AVI" is a video, "a.wav" is audio, and an unknown extension leaves all three flags
 * false. A missing file gets the current time as its date and no duration.
 */
fun buildAlbumFilesForImportedPaths(paths: List<String>): List<AlbumFile> {
    if (paths.isEmpty()) return emptyList()
    val videoExtensions = setOf("mp4", "avi", "mov", "3gp", "mkv")
    val imageExtensions = setOf("jpg", "jpeg", "png", "bmp", "gif", "webp")
    val audioExtensions = setOf("wav", "mp3", "aac", "m4a", "flac")

    return paths.map { path ->
        val file = File(path)
        val ext = path.substringAfterLast('.', "").lowercase()
        val isVideoFile = ext in videoExtensions
        val isPhotoFile = ext in imageExtensions
        val isAudioFile = ext in audioExtensions
        val durationMs = if (isVideoFile && file.exists()) {
            readAlbumVideoDurationMs(file)
        } else {
            0L
        }

        AlbumFile(
            path = path,
            isPhotos = isPhotoFile,
            isVideo = isVideoFile,
            isAudio = isAudioFile,
            dateAdded = if (file.exists()) file.lastModified() else System.currentTimeMillis(),
            duration = durationMs
        )
    }
}

/**
 * Names that already start with a timestamp, eight digits, underscore and six digits or fourteen
 * digits in a row, keep their base name; others get the file's modification time (or now, if
 * missing) appended as "_yyyyMMdd_HHmmss". Leading dots of the extension are trimmed, so ".mp4"
 * and "mp4" give the same result.
 */
fun buildAlbumDisplayName(sourceFile: File, targetExtension: String): String {
    val sourceBaseName = sourceFile.nameWithoutExtension
    val ext = targetExtension.trimStart('.')
    if (sourceBaseName.matches(Regex("^(\\d{8}_\\d{6}|\\d{14}).*"))) {
        return "$sourceBaseName.$ext"
    }
    val timestamp = if (sourceFile.exists()) sourceFile.lastModified() else System.currentTimeMillis()
    val timeStr = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date(timestamp))
    return "${sourceBaseName}_${timeStr}.$ext"
}

/**
 * Tries the fast container parsers first, AVI for ".avi" and the MP4 parser for ".mp4" and ".mov";
 * a result of 0 or less, or another extension, falls back to MediaMetadataRetriever. Missing
 * metadata, an unparseable value or any exception yields 0, and the retriever is released in every
 * case.
 */
fun readAlbumVideoDurationMs(file: File): Long {
    val fileName = file.name
    val parsedDuration = when {
        fileName.endsWith(".avi", ignoreCase = true) -> AviMjpegParser.readDurationMs(file)
        fileName.endsWith(".mp4", ignoreCase = true) ||
            fileName.endsWith(".mov", ignoreCase = true) -> Mp4FastDurationParser.readDurationMs(file)
        else -> 0L
    }
    if (parsedDuration > 0L) return parsedDuration

    return try {
        MediaMetadataRetriever().run {
            try {
                setDataSource(file.absolutePath)
                extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull()
            } finally {
                release()
            }
        } ?: 0L
    } catch (_: Exception) {
        0L
    }
}
