/*
 * Drives media import from the glasses over FTP or Bluetooth by wrapping the shared FtpManager,
 * re-exposing its LiveData and adding import bookkeeping on top. A flow starts in
 * startNewFtpConnectionFlow, which stops on a capture conflict, takes the process-wide lock in
 * ImportStateCoordinator, stores the flow callback in currentConnectionCallback and then runs
 * runPreConnectionChecks on an IO coroutine. downloadFiles marks the download phase and forwards
 * results only while this instance still owns the lock, ending in the subclass hooks
 * onImportComplete and onSingleFileDownloaded. Connection-state and progress observers plus the
 * Bluetooth and WAN event handlers turn passive drops into onConnectionFailed on the stored
 * callback. pauseImport, releaseImportState and onCleared give the lock back and resync
 * DeviceImportSession.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.sp.SPConstants
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.repository.AIGlassesWanWifiListInfoRepository
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.manager.DeviceImportSession
import com.fenrozo.smartwatch.app.manager.filetransfer.BluetoothImportTransport
import com.fenrozo.smartwatch.app.manager.filetransfer.FtpConnectionOrchestrator
import com.fenrozo.smartwatch.app.manager.filetransfer.FtpImportTransport
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportTransport
import com.fenrozo.smartwatch.app.service.AiVoiceManager
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.app.ui.activities.home.HomeGlassesSettingsGlassesWifiActivity
import com.fenrozo.smartwatch.app.ui.activities.home.ManualAddWifiActivity
import com.fenrozo.smartwatch.app.utils.DeviceCaptureConflictHelper
import com.fenrozo.smartwatch.app.utils.FtpClientDownloadManager
import com.fenrozo.smartwatch.app.utils.FtpManager
import com.fenrozo.smartwatch.app.utils.UIHelper
import com.fenrozo.smartwatch.app.utils.WifiManagerHelper
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController
import com.fenrozo.smartwatch.app.utils.wifi.NetworkSegmentUtils

import java.io.File

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.apache.commons.net.ftp.FTPFile

/**
 * FTP ViewModel 基类
 * 封装了 FTP 连接、文件列表查询、文件下载和导入流程管理的通用逻辑
 */
abstract class FtpViewModel : AiGlassesBaseViewModel() {
    /**
     * Holds the check other code uses to see whether the whole-device import holds the shared
     * lock, and the import type enum that the lock records.
     */
    companion object {
        /**
         * 首页全量导入独占：持锁且为首页导入 VM 期间为 true。
         *
         * @return 是否由 [HomeDeviceImportViewModel] 持有全局导入锁
         */
        fun isHomeFullImportOwnerLocked(): Boolean {
            // One snapshot is read so that running and owner come from the same state; both must
            // hold, so an owner recorded while running is false still gives false.
            val snap = ImportStateCoordinator.snapshot()
            return snap.running && snap.owner is HomeDeviceImportViewModel
        }

        /**
         * Kind of import recorded in the coordinator; selfImportType maps AlbumViewModel,
         * RecordingViewModel and HomeDeviceImportViewModel onto these three values.
         */
        enum class ImportType {
            PHOTO, // 图片导入
            AUDIO, // 录音导入
            ALL    // 全量导入
        }
    }

    /**
     * Taken from FtpManager.getInstance(); the LiveData properties below are read once from it
     * here, so they refer to the manager's objects and posting to one of them posts on the
     * manager.
     */
    internal val ftpManager = FtpManager.getInstance()

    internal val wifiListRepository = AIGlassesWanWifiListInfoRepository.getInstance()

    // 代理 FtpManager 的 LiveData
    val ftpStatus = ftpManager.ftpStatus
    val fileList = ftpManager.fileList
    val logOutput = ftpManager.logOutput
    val imageList = ftpManager.imageList
    val audioList = ftpManager.audioList
    val videoList = ftpManager.videoList
    /**
     * Source for the progress bridge and for the transfer test in the Bluetooth handler; the
     * bridge treats a null value as the end of the import.
     */
    val downloadProgress = ftpManager.downloadProgress
    /**
     * Observed forever through setupConnectionStateObserver; isConnected and
     * handleConnectionStateChange read its current value.
     */
    val connectionState = ftpManager.connectionState

    // 导入进度状态
    data class ImportProgressInfo(
        val isImporting: Boolean = false,
        val currentFileIndex: Int = 0,
        val totalFiles: Int = 0,
        val currentFileName: String = "",
        val currentFileProgress: Float = 0f
    )

    /**
     * UI-facing progress written from background threads, hence postValue everywhere; it starts
     * with no value, which the bridge covers by falling back to a default ImportProgressInfo.
     */
    val importProgress = MutableLiveData<ImportProgressInfo>()

    /** 将 FTP 文件下载进度桥接到导入进度（供卡片等 UI 展示） */
    private val ftpDownloadProgressBridgeObserver = Observer<FtpManager.DownloadProgress?> { ftpProgress ->
        if (ftpProgress != null && isCurrentImportOwner()) {
            // Only the lock owner mirrors the manager's progress, so another instance never shows
            // a download it did not start. copy keeps isImporting as it was, so incoming progress
            // alone never switches the card on.
            val current = importProgress.value ?: ImportProgressInfo()
            importProgress.postValue(
                current.copy(
                    currentFileIndex = ftpProgress.currentFileIndex,
                    totalFiles = ftpProgress.totalFiles,
                    currentFileName = ftpProgress.fileName,
                    currentFileProgress = ftpProgress.progress
                )
            )
        } else if (ftpProgress == null && isCurrentImportOwner()) {
            // A null progress seen by the owner resets the card to not importing and drops the
            // file index, name and fraction.
            importProgress.postValue(ImportProgressInfo(isImporting = false))
        }
    }

    /**
     * Registration is posted to the main looper, so it happens on a later main-loop turn and
     * progress emitted before that turn is not bridged; onCleared removes this same observer
     * instance.
     */
    init {
        // 添加 FTP 下载进度观察者，与导入进度同步；observeForever 须在主线程调用
        Handler(Looper.getMainLooper()).post {
            downloadProgress.observeForever(ftpDownloadProgressBridgeObserver)
        }
    }

    // 设备文件状态（独立于图片/音频列表）
    val deviceFileStatus = MutableLiveData<String>()

    // 暂停弹窗状态
    data class PauseDialogState(
        val isShowing: Boolean = false,
        val message: String = "",
        val isLongWait: Boolean = false
    )

    /**
     * Driven by pauseImport: shown with the pausing text, switched to the long-wait text after 10
     * seconds, and hidden again in its finally block.
     */
    val pauseDialogState = MutableLiveData<PauseDialogState>()

    /**
     * 导入状态枚举
     */
    enum class ImportState {
        /** 空闲状态，未开始导入 */
        IDLE,
        /** 正在导入中（首次开始或重试中） */
        IMPORTING,
        /** 已暂停 */
        PAUSED
    }

    /** 当前导入状态 */
    protected var currentImportState: ImportState = ImportState.IDLE

    /** 导入状态 LiveData（用于外部观察） */
    val importStateLiveData = MutableLiveData<ImportState>(currentImportState)

    /** 用于存储一次导入批次的文件列表（供重试使用） */
    protected var currentBatchFiles: List<FTPFile> = emptyList()

    /** 下载完成后是否删除设备上的源文件 */
    private var deleteAfterDownload: Boolean = true

    /**
     * Filled by initFolderPaths during init, so it is empty only before initContext has run.
     */
    internal var baseDir: String = ""

    /** 导入超时时长（毫秒），默认120秒 */
    private var importTimeoutMs: Long = 120000L

    /** 是否启用导入超时流程（默认启用） */
    private var isImportTimeoutEnabled: Boolean = true

    /** 连接阶段控制器 */
    private val connectionOrchestrator: FtpConnectionOrchestrator by lazy {
        // Built on first use rather than at construction; the host wrapper gives the orchestrator
        // access to this ViewModel.
        FtpConnectionOrchestrator(ConnectionOrchestratorHost(this))
    }

    internal val ftpImportTransport: ImportTransport by lazy {
        FtpImportTransport(connectionOrchestrator)
    }

    /**
     * Lazy like the FTP transport; pauseImport calls cancel on it, which creates it if this flow
     * never used Bluetooth.
     */
    internal val bluetoothImportTransport: ImportTransport by lazy {
        BluetoothImportTransport(BluetoothImportHost(this))
    }

    /** WiFi 连接成功后开始导入前的等待时长（毫秒） */
    private val wifiConnectionDelayMs: Long = 1000L

    /** Application 级别的 Context 引用（用于 FTP 下载管理、服务绑定等） */
    internal lateinit var appContext: Context

    /** 下载管理器 */
    private lateinit var downloadManager: FtpClientDownloadManager

    /** 标识用户是否主动触发暂停，暂停导致的连接断开应被忽略 */
    internal var isIntentionalPause: Boolean = false

    /** 标识是否在等待WiFi连接，用于自动重新开始导入 */
    internal var isWaitingForWifiConnection = false

    /** 目标WiFi SSID，用于检测WiFi切换 */
    var targetWifiSsid: String? = null

    /** 目标 WiFi 密码 */
    internal var targetWifiPassword: String? = null

    /** 批次已完成文件数（供重试继续） */
    internal var completedFileCount: Int = 0

    /** 导入前各类型文件数量基线（用于下载完成后估算剩余数量） */
    private var fileCountBaselinePhoto: Int = 0
    /**
     * The three baselines are written together by captureFileCountBaseline and read only by
     * applyLocalRemainingFileCounts.
     */
    private var fileCountBaselineVideo: Int = 0
    private var fileCountBaselineAudio: Int = 0

    /** 本批次预期文件数与最近一次导入成功数（用于本地估算剩余数量） */
    protected var lastBatchExpectedFileCount: Int = 0
    /**
     * Written by applyLocalRemainingFileCounts and settleDeviceFileCountsAfterImport and reset to
     * 0 by captureFileCountBaseline; onQueryDeviceFileCountsFailed reapplies it only when
     * positive.
     */
    protected var lastImportSuccessCountForEstimate: Int = 0

    internal var hasFallenBackToWifi: Boolean = false
    internal var isAttemptingWifiFallback: Boolean = false
    internal var wifiFallbackRetryCount: Int = 0

    /** 导入流程是否已超时 */
    private var isImportTimedOut: Boolean = false

    /** 保存当前的连接状态回调 */
    internal var currentConnectionCallback: ConnectionStatusCallback? = null

    /** 连接状态变化观察者 */
    private var connectionStateObserver: Observer<FtpManager.ConnectionState>? = null

    /** 热点流程控制器实例（懒加载） */
    private var glassesHotspotController: GlassesHotspotController? = null

    /**
     * Runs after the property initializers declared above it, so downloadProgress, connectionState
     * and connectionStateObserver are already set when initContext attaches the observer;
     * initContext can be called again later with another Context.
     */
    init {
        // 初始化 FTP 管理器
        initContext(Utils.getApp())
    }

    /** 无外网时 AP 下载失败后的用户选择 */
    data class HotspotFallbackChoice(
        val ssid: String,
        val password: String,
        val hotspotOnlyMode: Boolean = false
    )

    /**
     * Posted by showHotspotFallbackChoice for the UI to offer the hotspot route after an AP
     * download fails.
     */
    val hotspotFallbackChoice = MutableLiveData<HotspotFallbackChoice>()

    /**
     * 连接状态回调接口
     */
    interface ConnectionCallback {
        /**
         * Used by connect(); a failure carries both the manager state and the mapped exception,
         * and an exception thrown by FtpManager.connect arrives as CONNECTION_ERROR in both
         * arguments.
         */
        fun onConnectionFailed(state: FtpManager.ConnectionState, exception: FtpException)
        fun onConnectionSuccess()
    }

    /**
     * Callback for the whole import flow; it is kept in currentConnectionCallback and reused by
     * the Bluetooth, FTP-state and WAN handlers and by retryHotspotConnectionFlow, so it can fire
     * long after the flow started.
     */
    interface ConnectionStatusCallback {
        fun onConnectionSuccess()
        fun onConnectionFailed(exception: FtpException)
        fun onStatusUpdate(status: String)
        fun onShowWifiDialog(ssid: String, password: String)

        /** 热点连接重试用尽时回调，默认空实现 */
        fun onHotspotConnectExhausted(ssid: String, password: String) {}
    }

    /**
     * 下载回调接口
     */
    interface DownloadCallback {
        /**
         * In downloadFiles these are forwarded only while this instance owns the import lock, and
         * onDownloadComplete is followed by onImportComplete.
         */
        fun onDownloadComplete(successCount: Int, failCount: Int)
        fun onDownloadError(exception: FtpException)
        /** 单个文件下载完成（每下载一个文件调用一次） */
        fun onSingleFileDownloaded(fileName: String, filePath: String)
    }

    /**
     * 文件列表查询回调
     */
    interface FileListCallback {
        /**
         * Forwarded unchanged by listAllMediaFiles and listAudioFiles through
         * FileListCallbackAdapter.
         */
        fun onFileListReady(files: List<FTPFile>)
        fun onFileListError(exception: FtpException)
    }

    /**
     * 外部触发新 FTP 连接流程的入口：重置重试状态，并检测当前是否正在下载。
     */
    fun startNewFtpConnectionFlow(callback: ConnectionStatusCallback) {
        // Public entry point: retry counters are always reset, and the shared manager is asked
        // whether it is already downloading, with the answer passed to acquireForFlow.
        startNewFtpConnectionFlow(
            callback = callback,
            resetRetryState = true,
            checkDownloading = true
        )
    }

    /**
     * 启动新的FTP连接流程核心代码。
     * 流程：冲突检查 → 导入状态获取 → [performPreConnectionChecks]。
     *
     * @param callback 连接状态回调
     * @param resetRetryState 是否重置重试状态
     * @param checkDownloading 是否检查 FTP 正在下载
     * @param isRetry 是否为重试模式；非重试时回调会被包装一层
     */
    internal fun startNewFtpConnectionFlow(
        callback: ConnectionStatusCallback,
        resetRetryState: Boolean,
        checkDownloading: Boolean = false,
        isRetry: Boolean = false
    ) {
        // The capture conflict is checked before the lock is touched, so a blocked start leaves
        // the coordinator and currentConnectionCallback as they were.
        val conflict = DeviceCaptureConflictHelper.checkImportConflict()
        if (conflict != null) {
            logW("startNewFtpConnectionFlow", "设备处于${conflict.type}中，阻止导入流程启动")
            callback.onConnectionFailed(conflict.ftpException)
            return
        }
        // Short-circuit: with checkDownloading false the manager is not asked at all, which is how
        // retries and startFtpConnectionFlowViaWifiOnly pass during an ongoing download.
        val isDownloading = checkDownloading && ftpManager.isDownloading()

        // This snapshot feeds the log lines only; whether the flow may proceed is decided by
        // acquireForFlow below.
        val snapshot = ImportStateCoordinator.snapshot()
        val isAlreadySetByThis = snapshot.running && snapshot.owner == this
        // The transport preference is read on every start and passed to the coordinator.
        val isBluetoothTransfer = CurrentDevicePreferenceHelper.getUseBluetoothForTransfer()

        logW(
            "startNewFtpConnectionFlow", "导入状态检查详情 - " +
                "isRetry: $isRetry, " +
                "isAlreadySetByThis: $isAlreadySetByThis, " +
                "isImportRunning: ${snapshot.running}, " +
                "isBluetooth: $isBluetoothTransfer, " +
                "checkDownloading: $checkDownloading, " +
                "isDownloading: $isDownloading, " +
                "importingViewModel: ${(snapshot.owner as? FtpViewModel)?.javaClass?.simpleName}, " +
                "currentViewModel: ${this@FtpViewModel.javaClass.simpleName}, " +
                "currentImportType: ${snapshot.importType}, " +
                "isActuallyImporting: ${snapshot.actuallyImporting}"
        )

        // Possible outcomes are Rejected (another flow keeps the lock), Acquired (newly taken) and
        // AlreadyOwned (this VM already held it). On rejection the current owner is told so its
        // own UI shows the import; a new acquisition drops this VM's previous callback.
        val acquireOutcome = ImportStateCoordinator.acquireForFlow(
            this,
            isRetry,
            isDownloading,
            startNewImportTypeProvider,
            isBluetoothTransfer
        )

        when (acquireOutcome) {
            // The current owner's card is forced to importing and its status text set, so the
            // screen that owns the import shows it; this instance only gets IMPORT_IN_PROGRESS and
            // keeps its previous callback.
            ImportStateCoordinator.AcquireOutcome.Rejected -> {
                (ImportStateCoordinator.currentOwner() as? FtpViewModel)?.let { owner ->
                    owner.logW(
                        "startNewFtpConnectionFlow",
                        "正在导入，阻止${owner.javaClass.simpleName}开始新导入流程"
                    )
                    owner.importProgress.postValue(ImportProgressInfo(isImporting = true))
                    owner.deviceFileStatus.postValue(
                        UIHelper.getString(R.string.importing_please_wait)
                    )
                }
                logW(
                    "startNewFtpConnectionFlow",
                    "检测到正在导入，拒绝当前导入请求 - 拒绝原因: isRetry=$isRetry, " +
                        "isAlreadySetByThis=$isAlreadySetByThis, " +
                        "isImportRunning=${snapshot.running}, isDownloading=$isDownloading"
                )
                callback.onConnectionFailed(FtpException.IMPORT_IN_PROGRESS)
                return
            }
            ImportStateCoordinator.AcquireOutcome.Acquired -> {
                // Clears the callback left from an earlier flow, so events arriving before the new
                // callback is stored below find no callback at all.
                currentConnectionCallback = null
                logD(
                    "startNewFtpConnectionFlow",
                    "设置导入状态 - 导入类型: ${ImportStateCoordinator.currentImportType()}, " +
                        "重试模式: $isRetry"
                )
            }
            // The previous callback stays in place until the assignment below replaces it.
            ImportStateCoordinator.AcquireOutcome.AlreadyOwned -> {
                logD(
                    "startNewFtpConnectionFlow",
                    "导入状态已设置，导入类型: ${ImportStateCoordinator.currentImportType()}, " +
                        "重试模式: $isRetry"
                )
            }
        }

        // 同步全局导入锁
        DeviceImportSession.syncWithGlobalImportLock()

        // 非重试时包装回调
        val flowCallback = if (isRetry) {
            callback
        } else {
            // A new object forwards every method, including the defaulted
            // onHotspotConnectExhausted, so a caller overriding it still receives it; the stored
            // callback is therefore a different instance from the caller's.
            object : ConnectionStatusCallback {
                override fun onConnectionSuccess() = callback.onConnectionSuccess()
                override fun onConnectionFailed(exception: FtpException) = callback.onConnectionFailed(exception)
                override fun onStatusUpdate(status: String) = callback.onStatusUpdate(status)
                override fun onShowWifiDialog(ssid: String, password: String) =
                    callback.onShowWifiDialog(ssid, password)
                override fun onHotspotConnectExhausted(ssid: String, password: String) =
                    callback.onHotspotConnectExhausted(ssid, password)
            }
        }

        // 设置当前回调
        currentConnectionCallback = flowCallback

        // Retries pass false so the orchestrator keeps counting across attempts;
        // handleConnectionStateChange treats ftpRetryCount above 0 as a retry still running.
        if (resetRetryState) {
            connectionOrchestrator.resetRetryState()
        }

        // 开始连接流程
        performPreConnectionChecks(flowCallback)
    }

    /**
     * 重置导入超时状态
     */
    internal fun cancelImportTimeout() {
        // Only clears the flag; no timer or job is cancelled here.
        isImportTimedOut = false
        logD("cancelImportTimeout", "重置导入超时状态")
    }

    /**
     * 获取当前实例的导入类型
     */
    internal val selfImportType: ImportType?
        get() = when (this) {
            is AlbumViewModel -> ImportType.PHOTO
            is RecordingViewModel -> ImportType.AUDIO
            is HomeDeviceImportViewModel -> ImportType.ALL
            else -> null
        }

    /**
     * 处理蓝牙连接状态变化事件：仅在本 ViewModel 发起的导入进行中时处理断开。
     *
     * @param isConnected 当前蓝牙是否已连接
     */
    private fun handleBluetoothConnectionStatusChange(isConnected: Boolean) {
        // Called from onDeviceConnectionChanged; a disconnect fails the flow only when this
        // instance owns a running import and no FTP transfer is visibly in flight.
        logI("handleBluetoothConnectionStatusChange", "蓝牙连接状态变化: isConnected=$isConnected")
        // 只处理断开事件
        if (!isConnected) {
            // 只处理本ViewModel发起的导入
            val snapshot = ImportStateCoordinator.snapshot()
            // Ownership is checked before the running state, so an instance that never took the
            // lock ignores the event even while another screen's import runs.
            if (snapshot.owner != this) {
                logI("handleBluetoothConnectionStatusChange", "蓝牙断开但当前ViewModel未发起导入，忽略蓝牙断开事件")
                return
            }
            // 必须处于导入态
            if (!snapshot.running) {
                logI("handleBluetoothConnectionStatusChange", "蓝牙断开但未处于导入状态，忽略蓝牙断开事件")
                return
            }
            // FTP 正在传输时忽略蓝牙断开
            val isTransferring = isConnected() && (downloadProgress.value?.let { it.progress > 0f && it.totalSize > 0L } == true)
            // A transfer counts only when FTP is connected and progress has both a positive
            // fraction and a known total; for example, progress 0.4 with totalSize 0 still lets
            // the disconnect fail the flow.
            if (isTransferring) {
                logW("handleBluetoothConnectionStatusChange", "蓝牙断开但FTP正在传输，忽略蓝牙断开事件")
                return
            }
            val importType = snapshot.importType
            val typeName = when (importType) {
                ImportType.PHOTO -> "图片导入"
                ImportType.AUDIO -> "音频导入"
                ImportType.ALL -> "全量导入"
                null -> "未知类型导入"
            }
            logW("handleBluetoothConnectionStatusChange", "${typeName}过程中蓝牙断开，通知连接失败")
            // Goes to the stored flow callback, not to a DownloadCallback; with no stored callback
            // the event is dropped.
            currentConnectionCallback?.onConnectionFailed(FtpException.BLUETOOTH_DISCONNECTED)
        } else {
            logI("handleBluetoothConnectionStatusChange", "蓝牙连接已建立")
        }
    }

    /**
     * 处理 FTP 连接状态变化事件：仅在下载阶段的被动断开时触发失败回调
     */
    private fun handleConnectionStateChange(newState: FtpManager.ConnectionState) {
        // Filters run in order: intentional pause, active retry, reconnect in progress, ownership
        // and running state, download started; only DISCONNECTED or CONNECTION_ERROR passing all
        // of them reaches the callback.
        logD("handleConnectionStateChange", "FTP连接状态变化: $newState")

        // 只处理连接失败和断开事件
        if (newState == FtpManager.ConnectionState.DISCONNECTED ||
            newState == FtpManager.ConnectionState.CONNECTION_ERROR
        ) {

            // 检测主动暂停，忽略断开事件
            if (isIntentionalPause) {
                logI("handleConnectionStateChange", "检测到主动暂停，忽略FTP断开事件: $newState")
                return
            }

            logW("handleConnectionStateChange", "FTP被动断开: $newState")

            // 正在重试时不触发失败回调
            if (connectionOrchestrator.ftpRetryCount > 0) {
                logD("handleConnectionStateChange", "FTP正在重试中（重试次数: ${connectionOrchestrator.ftpRetryCount}），等待重试完成，不触发失败回调")
                return
            }

            // 检查当前连接状态，如果正在连接中，可能是重连过程，等待连接完成
            if (connectionState.value == FtpManager.ConnectionState.CONNECTING) {
                logD("handleConnectionStateChange", "FTP正在连接中，可能是重连过程，等待连接完成，不触发失败回调")
                return
            }

            // 必须由本VM持有且处于导入态
            val snapshot = ImportStateCoordinator.snapshot()
            val isCurrentVm = snapshot.owner == this
            val isImportRunning = snapshot.running
            if (isCurrentVm && isImportRunning) {
                // 获取导入类型描述（用于日志）
                val importType = snapshot.importType
                val typeName = when (importType) {
                    ImportType.PHOTO -> "图片导入"
                    ImportType.AUDIO -> "音频导入"
                    ImportType.ALL -> "全量导入"
                    null -> "未知类型导入"
                }

                // 未开始下载时不立即触发失败回调（等待重连）
                val isActuallyImporting = snapshot.actuallyImporting
                logW("handleConnectionStateChange", "${typeName}过程中FTP被动断开: $newState, isActuallyImporting=$isActuallyImporting")

                // Until downloadFiles calls markActuallyImporting, a drop is left to the
                // orchestrator's reconnect; from the first download call onwards the same drop
                // ends the flow.
                if (!snapshot.actuallyImporting) {
                    logD(
                        "handleConnectionStateChange",
                        "FTP断开发生在连接阶段（未开始下载），不触发失败回调，等待重连"
                    )
                    return
                }

                // The outer filter makes the else branch unreachable, but a when used as an
                // expression must cover every ConnectionState value.
                val exception = when (newState) {
                    FtpManager.ConnectionState.DISCONNECTED -> FtpException.DISCONNECTED
                    FtpManager.ConnectionState.CONNECTION_ERROR -> FtpException.CONNECTION_ERROR
                    else -> FtpException.UNKNOWN_ERROR
                }
                logW("handleConnectionStateChange", "FTP断开发生在下载阶段，触发失败回调: $exception")
                currentConnectionCallback?.onConnectionFailed(exception)
            }
        }
    }

    /**
     * 初始化文件夹路径（优先使用外部存储）
     */
    internal fun initFolderPaths() {
        // Prefers the app-specific external directory when storage is mounted; getExternalFilesDir
        // can still return null, so internal filesDir is the fallback in both branches.
        baseDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            appContext.getExternalFilesDir(null)?.absolutePath ?: appContext.filesDir.absolutePath
        } else {
            appContext.filesDir.absolutePath
        }
    }

    /**
     * 按本次导入成功数和导入前基线，本地估算并更新剩余文件数量
     */
    protected fun applyLocalRemainingFileCounts(successCount: Int) {
        // Imports are charged to categories in a fixed order, photos first, then videos, then
        // audio. For ALL with baselines photo 3, video 2, audio 4 and 6 imported: photoImported 3,
        // afterPhoto 3, videoImported 2, audio 4 - min(4, 1) = 3, so counts become 0, 0 and 3.
        val imported = successCount.coerceAtLeast(0)
        // Zero or negative counts leave both the global counts and the stored estimate untouched.
        if (imported <= 0) {
            return
        }
        lastImportSuccessCountForEstimate = imported
        when (selfImportType) {
            // Photo imports cover photos, then videos, and leave audio alone; baselines of 2
            // photos and 5 videos with 4 imported give photos 0 and videos 5 - min(5, 2) = 3.
            ImportType.PHOTO -> {
                val photo = fileCountBaselinePhoto
                val video = fileCountBaselineVideo
                val photoImported = Math.min(photo, imported)
                val remainingVideo = (video - Math.min(video, imported - photoImported)).coerceAtLeast(0)
                GlobalStateManager.getInstance().updatePhotoCount(photo - photoImported)
                GlobalStateManager.getInstance().updateVideoCount(remainingVideo)
            }
            ImportType.AUDIO -> {
                // coerceAtLeast keeps the count at 0 when more files were imported than the audio
                // baseline, e.g. baseline 2 and 5 imported.
                val remainingAudio = (fileCountBaselineAudio - imported).coerceAtLeast(0)
                GlobalStateManager.getInstance().updateAudioCount(remainingAudio)
            }
            // null, from a subclass that selfImportType does not list, is settled the same way as
            // a full import.
            ImportType.ALL, null -> {
                val photo = fileCountBaselinePhoto
                val video = fileCountBaselineVideo
                val audio = fileCountBaselineAudio
                val photoImported = Math.min(photo, imported)
                val afterPhoto = imported - photoImported
                val videoImported = Math.min(video, afterPhoto)
                val remainingAudio = (audio - Math.min(audio, afterPhoto - videoImported)).coerceAtLeast(0)
                GlobalStateManager.getInstance()
                    .updateAllFileCounts(photo - photoImported, video - videoImported, remainingAudio)
            }
        }
        logI(
            "applyLocalRemainingFileCounts",
            "successCount=$imported type=$selfImportType -> total=${GlobalStateManager.getInstance().getCurrentTotalFileCount()}"
        )
    }

    /**
     * 取消当前 FTP 下载
     */
    suspend fun cancelCurrentDownload() {
        // Suspends until the manager's cancel returns; unlike pauseImport it does not release the
        // lock or reset progress.
        ftpManager.cancelDownload()
    }

    /**
     * 记录导入前各类型文件数量基线
     */
    protected fun captureFileCountBaseline() {
        // Called from setImportingStateImmediately, so the baseline holds the global counts at the
        // moment the state switches to IMPORTING.
        val instance = GlobalStateManager.getInstance()
        fileCountBaselinePhoto = instance.getCurrentPhotoCount()
        fileCountBaselineVideo = instance.getCurrentVideoCount()
        fileCountBaselineAudio = instance.getCurrentAudioCount()
        // Clears the previous estimate so onQueryDeviceFileCountsFailed cannot reapply an earlier
        // batch's count.
        lastImportSuccessCountForEstimate = 0
        logD(
            "captureFileCountBaseline",
            "photo=$fileCountBaselinePhoto video=$fileCountBaselineVideo audio=$fileCountBaselineAudio"
        )
    }

    /**
     * 检查WiFi连接状态并自动重新下载
     * 此方法应该在WiFi断开重连后被调用
     */
    fun checkWifiAndAutoRetry() {
        // Does nothing unless a flow set isWaitingForWifiConnection; every restart path clears the
        // flag before its delay, so a later call made after that returns early.
        if (!isWaitingForWifiConnection) {
            return
        }

        launchIO {
            try {
                // 检查手机是否处于热点模式
                if (NetworkSegmentUtils.isPhoneInHotspotMode(appContext)) {
                    logI("checkWifiAndAutoRetry", "检测到手机处于热点模式，查询AI眼镜广域网连接状态")
                    // The query answers through a callback, so the restart runs in a new IO
                    // coroutine; a null or false answer keeps waiting.
                    aiGlassesService.queryWanConnectionStatus { isWanConnected ->
                        launchIO {
                            if (isWanConnected == true && isWaitingForWifiConnection) {
                                isWaitingForWifiConnection = false
                                deviceFileStatus.postValue("")
                                delay(wifiConnectionDelayMs)
                                triggerImportFlow()
                            }
                        }
                    }
                    return@launchIO
                }
                // With no target SSID stored, the phone's WiFi only needs to be switched on, and
                // then the same WAN query decides.
                if (targetWifiSsid.isNullOrEmpty()) {
                    // 检查WiFi是否已打开
                    val isWifiEnabled = WifiManagerHelper(appContext).isWifiEnabled()
                    if (!isWifiEnabled) {
                        logD(
                            "checkWifiAndAutoRetry",
                            "手机WiFi仍未打开，继续等待"
                        )
                        return@launchIO
                    }

                    // WiFi已打开，检查AI眼镜广域网连接状态
                    logI(
                        "checkWifiAndAutoRetry",
                        "手机WiFi已打开，检查AI眼镜广域网连接状态"
                    )
                    aiGlassesService.queryWanConnectionStatus { isWanConnected ->
                        launchIO {
                            if (isWanConnected == true && isWaitingForWifiConnection) {
                                isWaitingForWifiConnection = false
                                deviceFileStatus.postValue("")
                                delay(wifiConnectionDelayMs)
                                triggerImportFlow()
                            }
                        }
                    }
                    return@launchIO
                }

                // 检测手机WiFi是否已连接到目标WiFi
                val currentWifiInfo = WifiManagerHelper(appContext).getCurrentWifiInfo()
                // Compared as raw strings against getCurrentWifiInfo; any difference, including a
                // null current value, keeps waiting.
                if (currentWifiInfo != targetWifiSsid) {
                    logD(
                        "checkWifiAndAutoRetry",
                        "当前WiFi(${currentWifiInfo})与目标WiFi(${targetWifiSsid})不匹配，继续等待"
                    )
                    return@launchIO
                }
                // WiFi已连接，自动重新开始导入
                logI(
                    "checkWifiAndAutoRetry",
                    "检测到WiFi已连接(${currentWifiInfo})，自动重新开始导入"
                )
                isWaitingForWifiConnection = false
                deviceFileStatus.postValue("")

                // 延迟一下再开始，确保连接稳定
                delay(wifiConnectionDelayMs)

                triggerImportFlow()
            } catch (e: Exception) {
                // Failures are only logged; if the error happens before the flag is cleared, it
                // stays set and a later call can try again.
                logE("checkWifiAndAutoRetry", "检测WiFi连接状态失败: ${e.message}", e)
            }
        }
    }

    /**
     * 连接到 FTP 服务器
     * @param server 服务器地址
     * @param port 端口
     * @param user 用户名
     * @param pass 密码
     * @param matchedPhoneIp 匹配的手机 IP
     * @param callback 连接结果回调
     */
    fun connect(
        server: String,
        port: Int,
        user: String,
        pass: String,
        matchedPhoneIp: String? = null,
        callback: ConnectionCallback? = null
    ) {
        // Runs on an IO coroutine, so connect returns at once and the result arrives only through
        // the callback.
        launchIO {
            try {
                // ConnectCallbackAdapter maps a reported failure state to its FtpException; a thrown
                // exception becomes CONNECTION_ERROR. The callback runs off the main thread.
                ftpManager.connect(server, port, user, pass, matchedPhoneIp, ConnectCallbackAdapter(callback))
            } catch (e: Exception) {
                // The callback is optional, so with none given a thrown failure is only absorbed
                // here.
                callback?.onConnectionFailed(FtpManager.ConnectionState.CONNECTION_ERROR, FtpException.CONNECTION_ERROR)
            }
        }
    }

    /**
     * 断开 FTP 连接
     */
    fun disconnect() {
        // Does not wait for the link to close; disconnectAndWait suspends until it has.
        launchIO {
            ftpManager.disconnect()
        }
    }

    /**
     * 断开 FTP 连接并等待完成（suspend 版本）
     */
    suspend fun disconnectAndWait() {
        ftpManager.disconnect()
    }

    /**
     * 下载指定的文件列表
     * @param files 要下载的文件列表
     * @param remotePath 远程路径，默认为根目录
     * @param callback 下载结果回调（可选）
     */
    fun downloadFiles(
        files: List<FTPFile>,
        remotePath: String = "",
        callback: DownloadCallback? = null
    ) {
        // markActuallyImporting is set before the download begins, which switches
        // handleConnectionStateChange and the WAN handler from tolerating drops to failing the
        // flow.
        launchIO {
            ImportStateCoordinator.markActuallyImporting()
            // Stores files.size for isFullImportSuccess; for example, 10 expected and 8 successes
            // with no failures is not a full success.
            noteExpectedBatchSize(files.size)
            logD(
                "downloadFiles",
                "开始真正的导入（下载文件），设置isActuallyImporting=true, batchSize=${files.size}"
            )
            // 配置删除源文件开关
            ftpManager.setDeleteAfterDownload(deleteAfterDownload)
            // deleteAfterDownload is private and keeps its initial true in this class, so every
            // batch asks the manager to delete source files after download.
            ftpManager.downloadFiles(
                files,
                remotePath,
                DownloadCallbackAdapter(object : DownloadCallback {
                    override fun onDownloadComplete(successCount: Int, failCount: Int) {
                        // Ownership is checked when each callback arrives, so a batch that
                        // outlives a pause or release no longer reaches this screen or the
                        // subclass hooks.
                        if (!isCurrentImportOwner()) {
                            return
                        }
                        callback?.onDownloadComplete(successCount, failCount)
                        // lastDownloadedFilePaths is read from the manager at the moment
                        // completion arrives.
                        onImportComplete(successCount, failCount, lastDownloadedFilePaths)
                    }

                    override fun onDownloadError(exception: FtpException) {
                        if (!isCurrentImportOwner()) {
                            return
                        }
                        callback?.onDownloadError(exception)
                    }

                    override fun onSingleFileDownloaded(fileName: String, filePath: String) {
                        if (!isCurrentImportOwner()) {
                            return
                        }
                        // The subclass hook runs before the caller's own callback.
                        this@FtpViewModel.onSingleFileDownloaded(fileName, filePath)
                        callback?.onSingleFileDownloaded(fileName, filePath)
                    }
                }, this@FtpViewModel)
            )
        }
    }

    /**
     * 获取音频文件夹路径
     */
    fun getAudioFolderPath(): String {
        // downloadManager is lateinit but set by the init block through initContext, so the path
        // and local-file getters work once construction finishes.
        return downloadManager.getAudioFolderPath()
    }

    /**
     * 获取当前连接的 FTP 服务器 IP
     *
     * @return 当前连接的 FTP 服务器 IP 地址，如果未连接则返回 null
     */
    fun getCurrentFtpServerIp(): String? = ftpManager.getCurrentFtpServerIp()

    /** 当前全局导入类型 */
    val currentImportType: ImportType?
        get() = ImportStateCoordinator.currentImportType()

    /**
     * Rebuilt from preferences on each read: the stored server falls back to the default address
     * both when missing and when stored empty, and the port defaults to 21, the standard FTP
     * control port; subclasses may override it.
     */
    protected open val ftpConnectionConfig: FtpManager.FtpConnectionConfig
        get() = FtpManager.FtpConnectionConfig(SPManager.getString(SPConstants.KEY_FTP_DEBUG_SERVER, "192.168.10.1").ifEmpty { "192.168.10.1" }, SPManager.getInt(SPConstants.KEY_FTP_DEBUG_PORT, 21), "bk7258", "<ftp-password>")

    /**
     * 获取热点控制器（首次调用时创建）
     */
    @Synchronized
    internal fun getHotspotController(): GlassesHotspotController {
        // @Synchronized stops two threads from building two controllers; other members read the
        // field with safe calls and simply see null until this has run once.
        return glassesHotspotController ?: GlassesHotspotController(appContext, aiGlassesService).also {
            glassesHotspotController = it
        }
    }

    /**
     * 获取图片文件夹路径
     */
    fun getImagesFolderPath(): String {
        return downloadManager.getImagesFolderPath()
    }

    /** 获取初始化导入状态文本（根据传输模式显示不同提示） */
    protected fun getInitialImportStatusText(): String {
        // The !! requires UIHelper.getString to return non-null for both resource ids.
        val isBluetoothTransfer = CurrentDevicePreferenceHelper.getUseBluetoothForTransfer()
        return if (isBluetoothTransfer) {
            UIHelper.getString(R.string.importing_please_wait)!!
        } else {
            UIHelper.getString(R.string.connecting_glasses_wifi)!!
        }
    }

    val lastDownloadedFilePaths: List<String>
        get() {
            // Computed on every read from the manager, with no copy kept here.
            return ftpManager.getLastDownloadedFilePaths()
        }

    /**
     * 获取本地音频文件列表
     */
    fun getLocalAudioFiles(): List<File> {
        return downloadManager.getLocalAudioFiles()
    }

    /**
     * 根据文件夹名称获取本地文件列表
     */
    fun getLocalFilesInFolder(folderName: String): List<File> {
        return downloadManager.getLocalFilesInFolder(folderName)
    }

    /**
     * 获取本地图片文件列表
     */
    fun getLocalImageFiles(): List<File> {
        return downloadManager.getLocalImageFiles()
    }

    /**
     * 获取本地视频文件列表
     */
    fun getLocalVideoFiles(): List<File> {
        return downloadManager.getLocalVideoFiles()
    }

    /**
     * 获取视频文件夹路径
     */
    fun getVideoFolderPath(): String {
        return downloadManager.getVideoFolderPath()
    }

    /** 眼镜是否已连接外网 WiFi */
    internal fun glassesHaveExternalWifi(): Boolean =
        GlobalStateManager.getInstance().getWifiConnectionStatus() == AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTED

    /**
     * AI 眼镜广域网 WiFi 连接断开：仅当本 VM 正在占有导入且已开始下载时，通知连接失败；
     * 若当前处于热点 AP 模式，WAN 断开为正常状态，不中断导入。
     */
    override fun handleAIGlassesWanStatusEvent(event: AIGlassesWanStatusEvent) {
        // The base handler runs first; failure is raised only for NOT_CONNECTED or
        // CONNECTION_FAILED, for a running import owned by this instance, after the download
        // started and outside a hotspot session.
        super.handleAIGlassesWanStatusEvent(event)
        if (event.status == AIGlassesWanStatusEvent.WanConnectionStatus.NOT_CONNECTED ||
            event.status == AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTION_FAILED
        ) {
            val snapshot = ImportStateCoordinator.snapshot()
            val isCurrentVm = snapshot.owner == this
            val isImportRunning = snapshot.running
            if (isCurrentVm && isImportRunning) {
                val importType = snapshot.importType
                val typeName = when (importType) {
                    ImportType.PHOTO -> "图片导入"
                    ImportType.AUDIO -> "音频导入"
                    ImportType.ALL -> "全量导入"
                    null -> "未知类型导入"
                }
                logW("handleAIGlassesWanStatusEvent", "${typeName}过程中AI眼镜WiFi断开，通知连接失败（isActuallyImporting=${snapshot.actuallyImporting}）")
                // Before the download phase, a WAN drop is only logged.
                if (snapshot.actuallyImporting) {
                    // 热点 AP 模式下 WAN 断开属正常状态
                    if (glassesHotspotController?.isInHotspotSession == true) {
                        logI("handleAIGlassesWanStatusEvent", "当前处于热点AP模式，WAN断开事件为正常状态，忽略（不中断导图）")
                        return
                    }
                    currentConnectionCallback?.onConnectionFailed(FtpException.WIFI_DISCONNECTED)
                }
            }
        }
    }

    /**
     * 初始化 Context 引用
     * 传入 Application 级别的 Context
     */
    fun initContext(context: Context) {
        // Order matters: appContext must be set before initFolderPaths reads it, and the manager
        // is initialised before the observer is attached. Calling again rebuilds the download
        // manager and swaps the observer instead of adding a second one.
        this.appContext = context
        // 初始化下载管理器
        downloadManager = FtpClientDownloadManager(context)
        // 初始化 FTP 管理器
        ftpManager.init(context)
        // 初始化文件夹路径
        initFolderPaths()
        // 设置连接状态观察者
        setupConnectionStateObserver()
    }

    /**
     * 检查是否已连接
     */
    fun isConnected(): Boolean {
        // Reads the LiveData's current value, which does not reflect a background postValue until
        // the main thread has delivered it.
        return connectionState.value == FtpManager.ConnectionState.CONNECTED
    }

    /**
     * Checked by the progress bridge and every download callback before anything reaches the UI.
     */
    protected fun isCurrentImportOwner(): Boolean =
        ImportStateCoordinator.isOwner(this)

    /**
     * 判断当前ViewModel是否正在导入
     * 检查多个状态源：导入状态、导入进度
     */
    protected fun isCurrentlyImporting(): Boolean {
        // Either signal is enough: a running lock held by this instance, or progress still marked
        // importing, which can outlast the lock until resetImportProgress posts.
        val snapshot = ImportStateCoordinator.snapshot()
        val isSessionImport = snapshot.running && snapshot.owner == this

        val hasImportProgress = importProgress.value?.isImporting == true

        return isSessionImport || hasImportProgress
    }

    protected fun isFtpConnected(): Boolean {
        return ftpManager.connectionState.value == FtpManager.ConnectionState.CONNECTED
    }

    /**
     * Any failure or zero successes fails; an expected count of 0 skips the size test, so success
     * 5, fail 0, expected 0 counts as full.
     */
    protected fun isFullImportSuccess(successCount: Int, failCount: Int): Boolean {
        if (failCount > 0) return false
        if (successCount <= 0) return false
        if (lastBatchExpectedFileCount > 0 && successCount < lastBatchExpectedFileCount) {
            return false
        }
        return true
    }

    /**
     * 判断当前导入流程是否已取消（本ViewModel）
     */
    internal fun isImportCancelled(): Boolean {
        // True when the lock belongs elsewhere or neither import signal is set; pauseImport uses
        // it as its guard.
        return !isCurrentImportOwner() || !isCurrentlyImporting()
    }

    fun isInHotspotSession(): Boolean {
        return glassesHotspotController?.isInHotspotSession == true
    }

    /**
     * 列出所有媒体文件
     * @param path 远程路径，默认为根目录
     * @param callback 文件列表查询结果回调（可选）
     */
    fun listAllMediaFiles(path: String = "", callback: FileListCallback? = null) {
        // Listing runs on IO and, unlike downloadFiles, does not check the import lock.
        launchIO {
            ftpManager.listAllMediaFiles(path, FileListCallbackAdapter(object : FileListCallback {

                override fun onFileListReady(files: List<FTPFile>) {
                    callback?.onFileListReady(files)
                }

                override fun onFileListError(exception: FtpException) {
                    callback?.onFileListError(exception)
                }
            }, this@FtpViewModel))
        }
    }

    /**
     * 列出所有音频文件
     * @param path 远程路径，默认为根目录
     * @param callback 文件列表查询结果回调（可选）
     */
    fun listAudioFiles(path: String = "", callback: FileListCallback? = null) {
        launchIO {
            ftpManager.listAudioFiles(path, FileListCallbackAdapter(object : FileListCallback {
                override fun onFileListReady(files: List<FTPFile>) {
                    callback?.onFileListReady(files)
                }

                override fun onFileListError(exception: FtpException) {
                    callback?.onFileListError(exception)
                }
            }, this@FtpViewModel))
        }
    }

    /** 记录本批次预期下载的文件数 */
    fun noteExpectedBatchSize(size: Int) {
        // Negative sizes are stored as 0, which makes isFullImportSuccess skip the size test.
        lastBatchExpectedFileCount = size.coerceAtLeast(0)
    }

    /** 蓝牙导入停滞时回调，由子类实现 */
    internal open fun onBluetoothImportStalled() {}

    /**
     * Teardown order: progress bridge, base cleanup, timeout flag, connection observer, forced
     * lock release, session sync, hotspot controller.
     */
    override fun onCleared() {
        // The bridge is removed first so a progress post during teardown no longer touches this
        // instance's LiveData.
        downloadProgress.removeObserver(ftpDownloadProgressBridgeObserver)
        super.onCleared()

        cancelImportTimeout()

        // 移除连接状态观察者
        connectionStateObserver?.let {
            connectionState.removeObserver(it)
        }
        // The observer is detached before the lock is released below, so state changes that follow
        // are not handled by this cleared ViewModel.
        connectionStateObserver = null

        // ViewModel销毁时，强制释放导入状态（防止状态残留）
        if (ImportStateCoordinator.release(this, false)) {
            logW("onCleared", "ViewModel被销毁时检测到正在导入，强制释放导入状态")
        }

        // 释放导入状态后，再次同步全局导入锁
        DeviceImportSession.syncWithGlobalImportLock()

        // 释放热点控制器资源
        glassesHotspotController?.release()
    }

    override fun onDeviceConnectionChanged(isConnected: Boolean) {
        super.onDeviceConnectionChanged(isConnected)
        // Base handling runs first, then the import-specific disconnect logic.
        handleBluetoothConnectionStatusChange(isConnected)
    }

    /**
     * 导入完成回调，由子类实现具体的UI更新逻辑
     * @param successCount 成功下载的文件数量
     * @param failCount 失败的文件数量
     * @param downloadedPaths 已下载文件的本地路径
     */
    internal open fun onImportComplete(
        successCount: Int,
        failCount: Int,
        downloadedPaths: List<String>? = null
    ) {
    }

    /** BLE 查询文件总数失败时，回退为本地估算 */
    protected fun onQueryDeviceFileCountsFailed() {
        // Reapplies the last settled success count only if one was recorded since the last
        // baseline.
        if (lastImportSuccessCountForEstimate > 0) {
            logW(
                "onQueryDeviceFileCountsFailed",
                "BLE查询失败，回退本地估算 successCount=$lastImportSuccessCountForEstimate"
            )
            applyLocalRemainingFileCounts(lastImportSuccessCountForEstimate)
        }
    }

    /**
     * 单个文件下载完成回调，由子类实现具体逻辑
     * @param fileName 文件名
     * @param filePath 文件路径
     */
    internal open fun onSingleFileDownloaded(fileName: String, filePath: String) {
        // 由子类实现具体的逻辑
    }

    /**
     * 导入超时时回调连接失败
     * @param callback 连接状态回调，由调用方传递
     */
    protected open fun onTimeoutShowWifiDialog(callback: ConnectionStatusCallback) {
        // Open, so subclasses can replace this; the default simply ends the flow with
        // IMPORT_TIMEOUT on the given callback.
        logW("onTimeoutShowWifiDialog", "导入超时，连接失败")
        callback.onConnectionFailed(FtpException.IMPORT_TIMEOUT)
    }

    /**
     * Order: guard, flag the pause so the FTP observer ignores the coming disconnect, show the
     * dialog, disconnect FTP and wait, stop Bluetooth, then turn off the device FTP service and
     * WiFi, reset progress, refresh counts and release the lock.
     */
    open fun pauseImport() {
        // Runs on IO so the suspending disconnect does not block the caller.
        launchIO {
            if (isImportCancelled()) {
                logW(TAG, "pauseImport: 权限检查失败")
                return@launchIO
            }

            // Declared outside try so finally can cancel it when disconnect throws before the
            // normal cancel is reached.
            var timeoutJob: Job? = null
            try {
                isIntentionalPause = true
                pauseDialogState.postValue(
                    PauseDialogState(
                        isShowing = true,
                        message = UIHelper.getString(R.string.pausing),
                        isLongWait = false
                    )
                )

                // 超时兜底：断开迟迟未完成时提示长时间等待
                timeoutJob = viewModelScope.launch {
                    // Fires only when disconnect and the Bluetooth stop together take longer than
                    // 10 seconds.
                    delay(10000L)
                    pauseDialogState.postValue(
                        PauseDialogState(
                            isShowing = true,
                            message = UIHelper.getString(R.string.pause_stalled_recommend_cancel),
                            isLongWait = true
                        )
                    )
                }

                logI(TAG, "pauseImport: 开始暂停导入，等待断开连接完成")
                // Suspends until the manager has finished disconnecting.
                ftpManager.disconnect()
                logI(TAG, "pauseImport: FTP连接已断开")

                // 停止蓝牙传输
                try {
                    // Errors from either Bluetooth stop are logged and the pause continues with
                    // the device-side steps.
                    bluetoothImportTransport.cancel()
                    AiVoiceManager.protocol.cancelTransfer()
                } catch (e: Exception) {
                    logW(TAG, "pauseImport 停止蓝牙传输异常: ${e.message}")
                }

                // 取消超时兜底任务
                timeoutJob.cancel()

                aiGlassesService.disableFtpService()
                logI("pauseImport", "准备断开WiFi连接")
                aiGlassesService.disconnectWifi()
                resetImportProgress()
                // Counts are refreshed while the lock is still held, before releaseImportState.
                queryDeviceFileCounts()
                releaseImportState()
                deviceFileStatus.postValue(UIHelper.getString(R.string.loadding_data))
                logI(TAG, "pauseImport: 暂停完成")
            } catch (e: Exception) {
                // On failure the device FTP and WiFi steps may be skipped, but progress and the
                // lock are still cleared.
                logE(TAG, "pauseImport失败: ${e.message}")
                resetImportProgress()
                releaseImportState()
            } finally {
                // 统一关闭弹窗（正常与异常流程都要）
                timeoutJob?.cancel()
                pauseDialogState.postValue(PauseDialogState(isShowing = false))
                // The pause flag is cleared last, on both the normal and the failing path.
                isIntentionalPause = false
            }
        }
    }

    /**
     * Implemented by subclasses; settleDeviceFileCountsAfterImport calls it twice and pauseImport
     * once.
     */
    abstract fun queryDeviceFileCounts()

    /** 导入失败后：按本次成功数做本地剩余结算并刷新设备文件数量 */
    internal fun refreshDeviceFileCountsOnImportFailed(successCount: Int = completedFileCount) {
        // Defaults to completedFileCount, the batch count kept for retries, which
        // resetImportProgress sets back to 0.
        settleDeviceFileCountsAfterImport(successCount)
    }

    /**
     * 释放导入状态（取消导入）
     * 只有当前ViewModel是导入流程的拥有者时才会释放，并重置下载状态
     */
    fun releaseImportState() {
        // Can be called when another instance owns the lock: release then reports false, and only
        // the hotspot controller release and the session sync still run.
        val snapshot = ImportStateCoordinator.snapshot()
        val importingViewModelName = (snapshot.owner as? FtpViewModel)?.javaClass?.simpleName
        val currentViewModelName = this::class.java.simpleName

        logD("releaseImportState", "开始释放导入状态 - " +
            "当前拥有者: $importingViewModelName, 本实例: $currentViewModelName, " +
            "isImportRunning: ${snapshot.running}, " +
            "currentImportType: ${snapshot.importType}")

        // The block given to release resets the shared manager's download state; onCleared calls
        // release with false instead of a block.
        val released = ImportStateCoordinator.release(this) {
            FtpManager.getInstance().resetDownloadState()
        }

        if (released) {
            logD("releaseImportState", "✓ 已成功释放导入状态并重置下载状态")
        } else {
            logW("releaseImportState", "✗ 尝试释放导入状态失败 - 当前拥有者: $importingViewModelName, 本实例: $currentViewModelName")
        }

        // 确保释放热点控制器资源
        glassesHotspotController?.release()

        // 释放导入状态时，再次同步全局导入锁
        DeviceImportSession.syncWithGlobalImportLock()
    }

    /**
     * 重置导入进度状态
     */
    internal open fun resetImportProgress() {
        // Clears progress, state and the retry batch but not the lock; pauseImport follows it with
        // releaseImportState.
        importProgress.postValue(ImportProgressInfo())
        // The field changes at once while importStateLiveData is only posted, so observers see
        // IDLE slightly later than this class does.
        currentImportState = ImportState.IDLE
        importStateLiveData.postValue(ImportState.IDLE)
        currentBatchFiles = emptyList()
        completedFileCount = 0
        glassesHotspotController?.release()
    }

    /**
     * 重置导入进度相关的 UI 状态
     */
    internal fun resetImportProgressUI() {
        // Also posts null to the manager's shared downloadProgress, which the owning instance's
        // bridge turns into a not-importing progress.
        importProgress.postValue(ImportProgressInfo(isImporting = false))
        deviceFileStatus.postValue("")
        downloadProgress.postValue(null)
    }

    /**
     * 从正在进行的FTP下载中恢复导入进度状态
     * 用于BLE重连后或页面重新进入时，继续显示正在导入的状态
     */
    protected fun resumeImportProgressFromOngoingDownload() {
        // Uses the last delivered manager progress; with none, the card is still shown as
        // importing with zero counts.
        val currentProgress = downloadProgress.value
        if (currentProgress != null) {
            // 从FTP下载进度恢复状态
            importProgress.postValue(
                ImportProgressInfo(
                    isImporting = true,
                    currentFileIndex = currentProgress.currentFileIndex,
                    totalFiles = currentProgress.totalFiles,
                    currentFileName = currentProgress.fileName,
                    currentFileProgress = currentProgress.progress
                )
            )
        } else {
            // 下载进度为null时，至少设置isImporting=true
            importProgress.postValue(ImportProgressInfo(isImporting = true))
        }
    }

    /**
     * 仅走热点连接的重试流程（不优先 WiFi 传输模式）
     */
    protected fun retryHotspotConnectionFlow() {
        // Without a stored callback there is no one to report to, so the retry is skipped.
        val callback = currentConnectionCallback ?: return
        // A static flag on the orchestrator class, so it stays false for later flows until
        // something sets it again.
        FtpConnectionOrchestrator.preferWifiTransferMode = false
        // Acquires as a retry, without the download check and with the Bluetooth flag false
        // regardless of the stored preference.
        val outcome = ImportStateCoordinator.acquireForFlow(
            this,
            true,
            false,
            retryHotspotImportTypeProvider,
            false
        )
        if (outcome == ImportStateCoordinator.AcquireOutcome.Rejected) {
            (ImportStateCoordinator.currentOwner() as? FtpViewModel)?.let { owner ->
                owner.importProgress.postValue(ImportProgressInfo(isImporting = true))
                owner.deviceFileStatus.postValue(UIHelper.getString(R.string.importing_please_wait))
            }
            callback.onConnectionFailed(FtpException.IMPORT_IN_PROGRESS)
            return
        }
        DeviceImportSession.syncWithGlobalImportLock()
        // Unlike startNewFtpConnectionFlow there is no conflict check, no callback replacement and
        // no retry reset; the orchestrator goes straight to the hotspot path.
        connectionOrchestrator.startHotspotConnectionOnly(callback)
    }

    /**
     * 立即进入导入中状态
     */
    protected fun setImportingStateImmediately() {
        // The baseline is captured first so a later settlement subtracts from the counts as they
        // were before this import.
        captureFileCountBaseline()
        currentImportState = ImportState.IMPORTING
        importStateLiveData.postValue(currentImportState)
        importProgress.postValue(ImportProgressInfo(isImporting = true))
    }

    /**
     * 导入结束时的本地剩余结算，随后立即及 2 秒后各查询一次设备文件数量。
     *
     * @param successCount 本次导入成功文件数
     */
    protected fun settleDeviceFileCountsAfterImport(successCount: Int) {
        // For example, a successCount of -2 is stored as 0 and no local estimate runs, but the
        // device is still queried twice.
        val imported = successCount.coerceAtLeast(0)
        lastImportSuccessCountForEstimate = imported
        if (imported > 0) {
            applyLocalRemainingFileCounts(imported)
        }
        queryDeviceFileCounts()
        // The second query runs 2 seconds later on IO whatever the first one returned.
        launchIO {
            delay(2000L)
            queryDeviceFileCounts()
        }
    }

    /**
     * 设置连接状态观察者
     */
    private fun setupConnectionStateObserver() {
        // 先移除之前的观察者（如果存在）
        connectionStateObserver?.let { connectionState.removeObserver(it) }

        // 创建新的观察者
        connectionStateObserver = Observer<FtpManager.ConnectionState> { newState ->
            handleConnectionStateChange(newState)
        }

        // 使用 observeForever 添加观察者
        connectionState.observeForever(connectionStateObserver!!)
    }

    /**
     * 通知界面展示热点兜底选择
     */
    protected fun showHotspotFallbackChoice(ssid: String, password: String) {
        // The debug setting is read on each call; only an Int equal to 1 enables hotspot-only
        // mode, any other type or value leaves it off.
        val hotspotOnlyMode =
            (DebugManager.getDebugData(DebugManager.DebugFeature.MAP_TRANSFER_MODE) as? Int) == 1
        hotspotFallbackChoice.postValue(HotspotFallbackChoice(ssid, password, hotspotOnlyMode))
    }

    /**
     * 显示手动添加WiFi页面
     * @param ssid 要添加的WiFi SSID
     */
    fun showManualAddWifiPage(ssid: String) {
        try {
            // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; the SSID
            // travels in the wifi_ssid extra.
            val intent = Intent(appContext, ManualAddWifiActivity::class.java)
            intent.putExtra("wifi_ssid", ssid)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appContext.startActivity(intent)
            logI("showManualAddWifiPage", "Successfully launched ManualAddWifiActivity with SSID: $ssid")
        } catch (e: Exception) {
            logE("showManualAddWifiPage", "Failed to launch ManualAddWifiActivity: ${e.message}", e)
        }
    }

    /**
     * 跳转到眼镜 WiFi 设置页面
     */
    internal open fun showWifiSettingsDialog() {
        try {
            // Failures are only logged, and nothing is reported to the flow callback.
            ActivityUtils.startActivity(HomeGlassesSettingsGlassesWifiActivity::class.java)
        } catch (e: Exception) {
            logE("showWifiSettingsDialog", "跳转WiFi设置页面失败", e)
        }
    }

    /**
     * 以不重置重试状态、不检查下载的方式启动连接流程
     */
    protected fun startFtpConnectionFlowViaWifiOnly(callback: ConnectionStatusCallback) {
        // resetRetryState false keeps the orchestrator's counters; isRetry stays false, so the
        // callback is wrapped and the download check is skipped.
        startNewFtpConnectionFlow(
            callback = callback,
            resetRetryState = false,
            checkDownloading = false
        )
    }

    /**
     * FTP 正在下载且属于本流程时，恢复导入进度并同步状态文案
     */
    protected fun syncOngoingImportStatus(statusMessage: String = UIHelper.getString(R.string.importing)) {
        val snapshot = ImportStateCoordinator.snapshot()
        // && binds tighter than ||, so either this instance owns a running import or the lock's
        // type equals this screen's type, letting another instance of the same type also show the
        // ongoing download.
        if (ftpManager.isDownloading() &&
            (snapshot.running && snapshot.owner == this || snapshot.importType == selfImportType)
        ) {
            resumeImportProgressFromOngoingDownload()
            deviceFileStatus.postValue(statusMessage)
        }
    }

    /**
     * 连接前检查，按传输方式选择蓝牙或 FTP 导入通道
     */
    private fun performPreConnectionChecks(callback: ConnectionStatusCallback) {
        // The checks and the transport choice (read from the preference when each flow starts, so
        // a change takes effect on the next start) are in runPreConnectionChecks.
        launchIO { runPreConnectionChecks(callback) }
    }

    /**
     * Called by checkWifiAndAutoRetry from an IO coroutine once the network condition it waits for
     * is met.
     */
    protected abstract fun triggerImportFlow()
}
