/*
 * Keeps one FTP session to a device for the whole app and downloads batches of files from it in
 * the background. connect binds the process to a matching Wi-Fi or hotspot network, builds an
 * FTPClient whose sockets follow that network, logs in and publishes state through LiveData.
 * Listing methods probe with NOOP and mark the session down on failure, while downloadFiles hands
 * each file to FtpClientDownloadManager inside a job launched in scope. A progress timer,
 * restarted by each progress report, detects stalls, retries the remaining files once, then
 * reports an error and disconnects. disconnect is the common teardown that resets all shared
 * flags, and init must run before any connection or download.
 */
package com.fenrozo.smartwatch.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import java.io.IOException
import java.time.Duration
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile
import org.apache.commons.net.ftp.FTPReply

/**
 * Private constructor: the only instance comes from getInstance, so every caller shares the same
 * client, flags, LiveData and coroutine scope.
 */
class FtpManager private constructor() {
    
    /**
     * Posted to downloadProgressData. currentFileIndex is 1-based (index + 1) and totalFiles is
     * the batch size. The empty name with all-zero values is what cancelDownload posts to clear
     * the display.
     */
    data class DownloadProgress(
        val fileName: String, 
        val progress: Float, 
        val totalSize: Long,
        val currentFileIndex: Int = 0,
        val totalFiles: Int = 0
    )
    
    /**
     * Stored only after a successful login and cleared by disconnect. isSameServer compares server
     * and port against it, and listAllMediaFiles reuses all four fields to reconnect.
     */
    data class FtpConnectionConfig(
        val server: String,
        val port: Int,
        val username: String,
        val password: String
    )
    
    /**
     * connect invokes these on the main thread. Success comes either after a fresh login or once
     * for a reused connection. Failure always carries CONNECTION_FAILED and a localized message
     * chosen from the exception text.
     */
    interface ConnectionCallback {
        fun onConnectionSuccess()
        fun onConnectionFailed(state: ConnectionState, error: String)
    }
    
    interface ConnectionStatusCallback {
        fun onStatusUpdate(status: String)
        fun onShowWifiDialog(ssid: String, password: String)
        fun onConnectionSuccess()
        fun onConnectionFailed(error: String)
    }
    
    /**
     * All three are called on the main thread. onSingleFileDownloaded fires only for files that
     * were saved and passed the size check, and onDownloadComplete fires after the whole batch.
     * onDownloadError fires when no client is connected or when the progress timeout finally gives
     * up.
     */
    interface DownloadCallback {
        fun onSingleFileDownloaded(fileName: String, filePath: String)
        fun onDownloadComplete(successCount: Int, failCount: Int)
        fun onDownloadError(error: String)
    }
    
    /**
     * Receives the filtered listing on the main thread, right after the same list is written to
     * the matching LiveData.
     */
    interface FileListCallback {
        fun onFileListReady(files: List<FTPFile>)
        fun onFileListError(error: String)
    }
    
    companion object {
        /**
         * Suppressed because the singleton keeps the Context passed to init. Volatile lets the
         * lock-free read in getInstance see a fully published instance.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: FtpManager? = null

        /**
         * 根据文件大小计算进度超时时长（ms）。
         * 基础 1 分钟 + 1ms/KB，下限 2 分钟，上限 5 分钟。
         */
        fun progressTimeoutForFileSize(fileSizeBytes: Long): Long {
            // Worked numbers: 10 MB gives 60000 + 10240 = 70240 ms, which is raised to the 120000
            // floor. 100 MB gives 60000 + 102400 = 162400 ms. 500 MB gives 572000 ms, which is cut
            // to the 300000 ceiling. Zero or negative sizes take the floor directly.
            if (fileSizeBytes <= 0) return 2 * 60 * 1000L // 未知文件大小：取 2 分钟
            val calculated = 60 * 1000L + (fileSizeBytes / 1024)
            return calculated.coerceIn(2 * 60 * 1000L, 5 * 60 * 1000L)
        }


        // 单例获取
        fun getInstance(): FtpManager {
            // Fast path without locking. The second null check inside synchronized makes sure two
            // threads racing here still create only one instance.
            instance?.let { return it }
            return synchronized(this) {
                instance ?: FtpManager().also { instance = it }
            }
        }
    }
    
    // 进度超时监控
    private var progressTimeoutJob: Job? = null

    /**
     * Wall-clock time of the last progress report, with 0 meaning no timer is tracking. The timer
     * coroutines compare the elapsed time against progressTimeoutMs instead of trusting the delay
     * alone.
     */
    private var lastProgressUpdateTime: Long = 0
    /**
     * Set by startProgressTimeout and cleared by stopProgressTimeout, disconnect and
     * failDownloadTimeout. resetProgressTimeout schedules a new timer only while this is non-null,
     * and soft recovery reads it to relaunch with the same callback.
     */
    private var downloadCallback: DownloadCallback? = null

    // 进度超时恢复状态
    internal var downloadJob: Job? = null
    /**
     * Counts soft recoveries in the current round. A fresh downloadFiles call resets it to 0, and
     * a soft relaunch keeps it, so at most one recovery happens per round.
     */
    internal var recoverAttempt: Int = 0
    /**
     * True from the start of a soft recovery until it relaunches or gives up. While it is true,
     * resetProgressTimeout ignores progress from the job being torn down.
     */
    @Volatile internal var softRecovering: Boolean = false
    /**
     * Tells the next downloadFiles call that it is a relaunch. That call then keeps pendingFiles,
     * remotePath, recoverAttempt and the downloaded paths instead of starting a new round.
     */
    @Volatile private var softRecoverRelaunch: Boolean = false
    /**
     * True only while disconnect runs. The download loop and soft recovery check it so they start
     * no new work, and the finally block of disconnect sets it back to false.
     */
    @Volatile private var disconnectRequested: Boolean = false
    /** 下载被中断的标志，每次 downloadFiles 开始时重置。 */
    @Volatile internal var downloadAborted: Boolean = false
    /**
     * The network that createFtpClient binds sockets to. When it is null, the system picks the
     * route from the destination address.
     */
    @Volatile private var activeNetwork: Network? = null

    
    /**
     * 解析当前应绑定到 FTP 的 [Network]。
     *
     * 优先级（第一个命中的生效）：
     * 1. 进程已绑定的网络：直接复用
     * 2. 包含 [matchedPhoneIp] 的 Network
     * 3. 任意 WiFi 传输（包括热点）
     *
     * 绑定后会写入 [activeNetwork]；FTP 客户端的 SocketFactory 也用它。
     *
     * 特殊情况：匹配IP是局域网IP但未找到对应 Network 时视为热点，不绑定，交给系统按目标 IP 自动选路。
     */
    private fun bindToActiveNetwork(matchedPhoneIp: String?): ConnectivityManager? {
        // Without init there is no Context, so nothing is bound. The caller gets null, which also
        // makes its later unbind a no-op.
        val ctx = context ?: return null
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        
        // 进程已绑定网络 → 直接复用（此时不返回 ConnectivityManager，调用方不会解绑）
        val forcedBound = cm.boundNetworkForProcess
        // Returning null here keeps connect from undoing a binding the process already had.
        if (forcedBound != null) {
            logInfo("bindToActiveNetwork", "进程当前已绑定网络: $forcedBound, 直接复用并设为 activeNetwork")
            activeNetwork = forcedBound
            downloadManager?.setActiveNetwork(forcedBound)
            return null
        }
        
        val allNetworks = cm.allNetworks
        logDebug("bindToActiveNetwork", "开始查找WiFi网络，共有${allNetworks.size}个网络, 匹配IP: $matchedPhoneIp")
        
        var chosenNetwork: Network? = null
        var isHotspot = false

        // 1. 优先通过匹配IP查找
        if (!matchedPhoneIp.isNullOrEmpty()) {
            logDebug("bindToActiveNetwork", "开始通过匹配IP($matchedPhoneIp)查找网络")
            for (network in allNetworks) {
                try {
                    // Networks without link properties are skipped. An exception on one network is
                    // logged and the scan continues with the next.
                    val linkProps = cm.getLinkProperties(network) ?: continue
                    val networkCaps = cm.getNetworkCapabilities(network)
                    val addrs = linkProps.linkAddresses.map { it.address.hostAddress ?: "" }
                    logDebug("bindToActiveNetwork", "检查网络，IP地址列表: ${addrs.joinToString(", ")}, 传输类型: ${getTransportName(networkCaps)}")
                    if (linkProps.linkAddresses.any { it.address.hostAddress == matchedPhoneIp }) {
                        chosenNetwork = network
                        logInfo("bindToActiveNetwork", "找到包含匹配IP($matchedPhoneIp)的网络(${getTransportName(networkCaps)})，绑定到该网络")
                        break
                    }
                } catch (e: Exception) {
                    logWarn("bindToActiveNetwork", "获取网络LinkProperties失败: ${e.message}")
                }
            }
            
            // 匹配IP未命中：
            //  a) 匹配IP是局域网IP（192.168.*/10.*/172.16-31.*/169.254.*）⇒ 视为热点，不绑定网络
            //  b) 其它 IP ⇒ 继续查找 WiFi 网络
            if (chosenNetwork == null) {
                logWarn("bindToActiveNetwork", "未通过匹配IP($matchedPhoneIp)找到网络")
                val isPrivateLan = matchedPhoneIp.let {
                    it.startsWith("192.168.") || it.startsWith("10.") ||
                        it.startsWith("172.").let { starts ->
                            if (!starts) false
                            else {
                                val second = it.split(".").getOrNull(1)?.toIntOrNull()
                                second != null && second in 16..31
                            }
                        } ||
                        it.startsWith("169.254.")
                }
                // A private address with no matching network is handled as the hotspot case. The
                // Wi-Fi fallback is skipped and the process stays unbound.
                if (isPrivateLan) {
                    logInfo("bindToActiveNetwork", "匹配IP($matchedPhoneIp)是局域网IP但不在Network的LinkProperties中，可能是热点网络")
                    logInfo("bindToActiveNetwork", "跳过WiFi网络查找，解绑网络绑定，让系统根据目标IP自动选择正确的网络路由")
                    isHotspot = true
                } else {
                    logWarn("bindToActiveNetwork", "匹配IP($matchedPhoneIp)不是局域网IP，尝试查找WiFi网络")
                }
            }
        }
        
        // 2. 如果匹配IP未找到且不是热点场景，查找任意WiFi网络
        if (chosenNetwork == null && !isHotspot) {
            // Fallback: the first network with Wi-Fi transport wins, whether or not it reports
            // internet access. The capability flags are only logged.
            for (network in allNetworks) {
                val caps = cm.getNetworkCapabilities(network) ?: continue
                val transports = mutableListOf<String>()
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) transports += "WiFi"
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) transports += "Cellular"
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) transports += "Ethernet"
                logDebug("bindToActiveNetwork", "网络传输类型: ${transports.joinToString(", ")}, " +
                    "hasInternet: ${caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)}, " +
                    "notRestricted: ${caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)}")
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    chosenNetwork = network
                    logInfo("bindToActiveNetwork", "找到WiFi网络（包括热点），绑定到WiFi网络进行FTP连接")
                    break
                }
            }
        }
        
        if (chosenNetwork != null) {
            // Binding the whole process makes new sockets, including the control connection, use
            // this network until connect calls unbindNetwork.
            cm.bindProcessToNetwork(chosenNetwork)
            logInfo("bindToActiveNetwork", "已绑定到网络进行FTP连接")
            activeNetwork = chosenNetwork
            downloadManager?.setActiveNetwork(chosenNetwork)
        } else {
            if (isHotspot) {
                logInfo("bindToActiveNetwork", "热点网络场景：解绑网络绑定，让系统根据目标FTP IP自动选择正确的网络路由")
            } else if (!matchedPhoneIp.isNullOrEmpty()) {
                logInfo("bindToActiveNetwork", "未找到包含匹配IP($matchedPhoneIp)的网络，解绑网络绑定，让系统自动选择正确的路由")
            } else {
                logWarn("bindToActiveNetwork", "未找到WiFi网络，解绑网络绑定，让系统自动选择网络")
            }
            // The process was found unbound above, so this call keeps it unbound. activeNetwork is
            // cleared, which lets createFtpClient use the default socket factory.
            cm.bindProcessToNetwork(null)
            activeNetwork = null
            downloadManager?.setActiveNetwork(null)
        }
        // Returned so that connect can undo the binding once the client has connected or failed.
        return cm
    }
    
    // 过滤出还没有本地文件的项目（避免重试时重复下载同名文件或同前缀同扩展名文件）
    private fun filterPendingFiles(): List<FTPFile> {
        // Names are copied under the same lock the download job uses when it adds paths, so the
        // filter works on a stable snapshot.
        val existingNames = synchronized(downloadedFilePaths) {
            downloadedFilePaths.map { java.io.File(it).name }.toList()
        }
        // Works on pendingFiles, the full list of the current round, not only on the files of the
        // last relaunch. Entries with a null name are always kept.
        return pendingFiles.filter { file ->
            val name = file.name ?: return@filter true
            // 1. 完全相同的文件名已存在 → 跳过
            if (existingNames.any { it == name }) return@filter false
            // 2. 已存在文件以同一前缀开头且扩展名相同 → 跳过
            val baseName = name.substringBeforeLast('.', name)
            // Example: pending IMG_001.jpg with an existing IMG_001(1).jpg gives base IMG_001 and
            // ext jpg, so the file is skipped. A name without a dot keeps the whole name as its
            // base and an empty ext, so any existing name that starts with it is enough to skip
            // it.
            val ext = name.substringAfterLast('.', "")
            if (existingNames.any { existingName ->
                existingName.startsWith(baseName) && (ext.isEmpty() || existingName.endsWith(".$ext"))
            }) return@filter false
            true
        }
    }
    
    // 创建 FTPClient，设置超时值与 SocketFactory
    private fun createFtpClient(): FTPClient {
        // Connect and default timeouts are 30000 ms. The data timeout is converted to whole
        // seconds, so 60000 ms becomes 60 s.
        val client = FTPClient().apply {
            controlEncoding = "UTF-8"
            connectTimeout = connectTimeoutMs.toInt()
            setDataTimeout(Duration.of(dataTimeoutMs / 1000, ChronoUnit.SECONDS))
            defaultTimeout = connectTimeoutMs.toInt()
        }
        // 绑定到活动网络后，把 SocketFactory 也指向它
        activeNetwork?.let { net ->
            logInfo("createFtpClient", "绑定 FTP 客户端的 SocketFactory 到活动网络: $net")
            // Sockets made by Network.socketFactory stay bound to that network. The control and
            // data connections therefore keep using it after connect removes the process binding.
            client.setSocketFactory(net.socketFactory)
        }
        return client
    }
    
    /**
     * Checks WiFi, then Cellular, then Ethernet, and returns the first match. Null capabilities
     * give Unknown. The result is used only in log text.
     */
    private fun getTransportName(capabilities: NetworkCapabilities?): String {
        return when {
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "WiFi"
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "Cellular"
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> "Ethernet"
            else -> "Unknown"
        }
    }

    // 统一在日志前加 [tag]
    private fun logInfo(tag: String, message: String) = AppLog.i("FtpManager", "[$tag] $message")
    private fun logWarn(tag: String, message: String) = AppLog.w("FtpManager", "[$tag] $message")
    private fun logError(tag: String, message: String, throwable: Throwable? = null) = AppLog.e("FtpManager", "[$tag] $message", throwable)
    private fun logDebug(tag: String, message: String) = AppLog.d("FtpManager", "[$tag] $message")
    
    /**
     * Keeps the whole log as one string, with each message prefixed by a newline. The full text is
     * posted every time, so observers always receive the complete history.
     */
    private fun appendLog(message: String) {
        logBuffer += "\n$message"
        logOutputData.postValue(logBuffer)
    }
    
    /**
     * 重置进度超时：每次收到新进度时调用，更新 lastProgressUpdateTime 并重新排计时 Job。
     * 计时到期仍未更新 ⇒ `handleProgressTimeout`。
     */
    internal fun resetProgressTimeout() {
        // 已经不在下载中，就不需要启动定时器
        if (!downloading) {
            logDebug("resetDownloadProgressTimeout", "已不在下载中，跳过重置定时器")
            return
        }
        // 正在软恢复中时不启动新 Job
        if (softRecovering) {
            logDebug("resetDownloadProgressTimeout", "软恢复进行中，跳过重置定时器")
            return
        }
        // Updated before the old timer is cancelled, so a timer waking up at the same moment sees
        // the fresh time and does not fire.
        lastProgressUpdateTime = System.currentTimeMillis()

        progressTimeoutJob?.cancel()
        progressTimeoutJob = null

        // A new timer is scheduled only while startProgressTimeout has registered a callback. With
        // a null callback, the old timer is cancelled and nothing replaces it.
        if (downloadCallback != null) {
            progressTimeoutJob = scope.launch {
                try {
                    delay(progressTimeoutMs)
                    // Both checks are repeated after the delay, because downloading may have ended
                    // or newer progress may have arrived while the timer slept.
                    if (downloading && System.currentTimeMillis() - lastProgressUpdateTime >= progressTimeoutMs) {
                        handleProgressTimeout("resetDownloadProgressTimeout")
                    }
                } catch (e: Exception) {
                    if (e !is CancellationException) {
                        logError("resetDownloadProgressTimeout", "下载进度超时监控异常", e)
                    }
                }
            }
        }
        logDebug("resetDownloadProgressTimeout", "下载进度更新，重置超时定时器 timeoutMs=${progressTimeoutMs}")
    }

    /** 首次启动进度超时定时器。 */
    internal fun startProgressTimeout(callback: DownloadCallback?) {
        // Called once at the start of each download job. This timer fires at most once, and later
        // progress reports replace it through resetProgressTimeout.
        downloadCallback = callback
        lastProgressUpdateTime = System.currentTimeMillis()

        progressTimeoutJob?.cancel()
        progressTimeoutJob = scope.launch {
            try {
                logDebug("startDownloadProgressTimeout", "启动下载进度超时监控: ${progressTimeoutMs}ms")
                delay(progressTimeoutMs)
                if (downloading) {
                    val elapsed = System.currentTimeMillis() - lastProgressUpdateTime
                    if (elapsed >= progressTimeoutMs) {
                        handleProgressTimeout("startDownloadProgressTimeout")
                    } else {
                        logDebug("startDownloadProgressTimeout", "定时器触发但未超时（距离上次进度更新${elapsed}ms），继续监控")
                    }
                } else {
                    logDebug("startDownloadProgressTimeout", "下载已完成，停止超时监控")
                }
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    logError("startDownloadProgressTimeout", "下载进度超时监控异常", e)
                }
            }
        }
    }

    /** 停止计时 Job，清空上下文。 */
    private suspend fun stopProgressTimeout() {
        // Also drops downloadCallback. That is why downloadFiles calls this before launching, and
        // why the new job registers its callback again through startProgressTimeout.
        progressTimeoutJob?.cancel()
        progressTimeoutJob = null
        lastProgressUpdateTime = 0
        downloadCallback = null
        logDebug("stopDownloadProgressTimeout", "已停止下载进度超时监控")
    }

    /**
     * A null manager, returned when the process was already bound or no Context existed, leaves
     * the current binding untouched.
     */
    private fun unbindNetwork(connectivityManager: ConnectivityManager?) {
        connectivityManager?.bindProcessToNetwork(null)
    }
    
    // 取消下载任务
    suspend fun cancelDownload() {
        withContext(Dispatchers.IO) {
            logDebug("cancelDownload", "取消下载请求")
            
            // 取消下载协程并等待其结束
            downloadJob?.apply {
                // abortActiveDownload interrupts blocking I/O in the download manager. The
                // cancelled job can then reach a suspension point, and join returns instead of
                // waiting for a socket timeout.
                if (isActive) {
                    cancel()
                    downloadManager?.abortActiveDownload()
                    try {
                        join()
                        logDebug("cancelDownload", "下载协程已取消")
                    } catch (e: kotlinx.coroutines.CancellationException) {
                        logDebug("cancelDownload", "下载协程取消完成")
                    }
                }
            }
            // Unlike disconnect, this keeps the FTP session open. Only the job, the timer and the
            // progress display are reset, and downloading is cleared last.
            downloadJob = null
            
            // 停止进度超时监控
            stopProgressTimeout()
            
            // 重置进度显示
            withContext(Dispatchers.Main) {
                // setValue must run on the main thread, hence the switch. The empty, all-zero
                // value clears the progress display.
                downloadProgressData.value = DownloadProgress("", 0f, 0L, 0, 0)
            }
            
            downloading = false
        }
    }
    
    fun cleanup() {
        // disconnect is launched in a separate scope because scope is cancelled on the next line
        // and would otherwise cancel it.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            disconnect()
        }
        scope.cancel()  // 取消 SupervisorJob，清理所有协程
        logDebug("cleanup", "FTP管理器资源已清理")
    }

    suspend fun connect(
        server: String,
        port: Int,
        username: String,
        password: String,
        matchedPhoneIp: String? = null,
        callback: ConnectionCallback? = null
    ) = withContext(Dispatchers.IO) {
        // 每次 connect 调用重置回调标志，保证复用分支的成功回调只调用一次
        connectInvoked.set(false)
        
        // A second call made during a connection attempt returns at once and never calls its
        // callback.
        if (connecting.get()) {
            logWarn("connect", "FTP连接已在进行中，跳过重复连接请求")
            return@withContext
        }
        
        // 如果已经连接到相同服务器，验证连接是否真正可用
        if (connected.get() && isSameServer(server, port)) {
            logDebug("connect", "FTP已连接到相同服务器，验证连接状态")
            
            try {
                val client = ftpClient
                if (client != null && client.isConnected && client.isAvailable) {
                    val replyCode = client.noop()
                    // Any 2xx reply counts as alive. 500 and 502 are also accepted, since a server
                    // that rejects NOOP still answered on the control connection.
                    if (FTPReply.isPositiveCompletion(replyCode) || replyCode == 500 || replyCode == 502) {
                        logDebug("connect", "FTP连接验证成功，复用连接")
                        // connectInvoked was reset at the top of this call, so within one call the
                        // reuse success is reported only once.
                        if (connectInvoked.compareAndSet(false, true)) {
                            withContext(Dispatchers.Main) {
                                callback?.onConnectionSuccess()
                            }
                            logDebug("connect", "连接复用成功，已返回，不会继续执行新连接逻辑")
                        } else {
                            logWarn("connect", "连接复用成功回调已被调用过，跳过重复调用")
                        }
                        return@withContext
                    } else {
                        logWarn("connect", "FTP连接验证失败，需要重新连接")
                        // The stale client is logged out and closed and the flags are cleared, so
                        // the code below opens a new client.
                        runCatching { client.logout() }
                        runCatching { client.disconnect() }
                        connected.set(false)
                        ftpClient = null
                    }
                } else {
                    logWarn("connect", "FTP连接状态异常，需要重新连接")
                    connected.set(false)
                    ftpClient = null
                }
            } catch (e: Exception) {
                logWarn("connect", "FTP连接验证异常，需要重新连接: ${e.message}")
                connected.set(false)
                ftpClient = null
            }
        }
        
        // 如果连接到不同服务器，先断开当前连接
        if (connected.get()) {
            // Still connected at this point only when the server or port differs, because a failed
            // reuse check above has already cleared the flag.
            logInfo("connect", "检测到不同服务器，先断开当前连接")
            disconnect()
        }
        
        // Set before binding so that a concurrent connect sees the flag and returns early.
        connecting.set(true)
        withContext(Dispatchers.Main) {
            connectionStateData.value = ConnectionState.CONNECTING
        }
        
        // 绑定到 WiFi/热点网络（连接前）
        val cm = bindToActiveNetwork(matchedPhoneIp)
        // Created after bindToActiveNetwork because it reads activeNetwork to choose its socket
        // factory.
        val client = createFtpClient()
        // 无论连接成功还是失败，都确保解绑
        try {
            try {
                withContext(Dispatchers.Main) { appendLog(UIHelper.getString(R.string.ftp_connecting_via_client, server, port)) }
                // A non-2xx reply after connect becomes an IOException, so it goes through the
                // same failure handling as network errors.
                client.connect(server, port)
                val reply = client.replyCode
                if (!FTPReply.isPositiveCompletion(reply)) {
                    throw IOException("FTP服务器拒绝连接: $reply, ${client.replyString}")
                }

                if (!client.login(username, password)) {
                    throw IOException("FTP登录失败: ${client.replyString}")
                }

                // 尝试开启 UTF-8（服务器支持则生效）
                runCatching { client.sendCommand("OPTS UTF8 ON") }

                // Passive mode has the client open data connections to the server, and binary type
                // keeps file bytes unchanged. Both settings apply to every later LIST and download
                // on this client.
                client.enterLocalPassiveMode()
                client.setFileType(FTPClient.BINARY_FILE_TYPE)

                // 验证连接：NOOP 未确认时以 PWD 兜底；验证失败只再试一次 PWD，不中断连接
                val verifyResult = runCatching {
                    // Verification never fails the connection. A non-2xx NOOP other than 500/502
                    // falls back to PWD, and if PWD throws, runCatching catches the IOException.
                    // One more PWD follows, and its result is ignored.
                    val noopCode = client.noop()
                    if (!FTPReply.isPositiveCompletion(noopCode) && noopCode != 500 && noopCode != 502) {
                        if (runCatching { client.printWorkingDirectory() }.exceptionOrNull() != null) {
                            throw IOException("FTP验证失败, code=$noopCode, ${client.replyString}")
                        }
                    }
                }
                if (verifyResult.exceptionOrNull() != null) {
                    runCatching { client.printWorkingDirectory() }
                }

                // 保存客户端/配置并标记已连接
                ftpClient = client
                // State is saved only after login and verification, so a failure above leaves
                // ftpClient, connected and connectionConfig untouched by this attempt.
                connected.set(true)
                connectionConfig = FtpConnectionConfig(server, port, username, password)
                currentServerIp = server
                withContext(Dispatchers.Main) {
                    connectionStateData.value = ConnectionState.CONNECTED
                    appendLog(UIHelper.getString(R.string.ftp_connected_to_server, server, port))
                    appendLog(UIHelper.getString(R.string.ftp_login_success, username))
                    callback?.onConnectionSuccess()
                }

            } catch (e: Exception) {
                // disconnect resets all shared state and posts DISCONNECTED. CONNECTION_FAILED is
                // posted afterwards on the main thread, so it is the state observers end with.
                logError("connect", "FTP连接异常:" + e)
                runCatching { client.disconnect() }
                runCatching { disconnect() }
                
                val errorMsg = e.message
                // The text is chosen by substrings of the exception message, and the first match
                // wins. The two IOExceptions thrown above are recognised by their own message
                // prefixes. Any other message is shown raw, with an empty string when it is null.
                val errorText = when {
                    errorMsg != null && errorMsg.contains("ENONET") ->
                        UIHelper.getString(R.string.ftp_network_unavailable)
                    errorMsg != null && errorMsg.contains("timeout") ->
                        UIHelper.getString(R.string.ftp_connection_timeout)
                    errorMsg != null && errorMsg.contains("refused") ->
                        UIHelper.getString(R.string.ftp_connection_refused)
                    errorMsg != null && errorMsg.contains("FTP服务器拒绝连接") ->
                        UIHelper.getString(R.string.ftp_connection_refused)
                    errorMsg != null && errorMsg.contains("FTP登录失败") ->
                        UIHelper.getString(R.string.ftp_connection_failed, errorMsg)
                    else ->
                        UIHelper.getString(R.string.ftp_connection_exception, errorMsg ?: "")
                }
                
                withContext(Dispatchers.Main) {
                    connectionStateData.value = ConnectionState.CONNECTION_FAILED
                    appendLog(errorText)
                    callback?.onConnectionFailed(ConnectionState.CONNECTION_FAILED, errorText)
                }
            }
            
            // Reached after both success and handled failure. The outer catch repeats these two
            // steps for anything rethrown, including cancellation, before passing it on.
            unbindNetwork(cm)
            connecting.set(false)
            
        } catch (e: Throwable) {
            // 确保在任何异常情况下都解绑网络
            unbindNetwork(cm)
            connecting.set(false)
            throw e
        }
    }

    // 断开FTP连接
    suspend fun disconnect() = withContext(Dispatchers.IO) {
        // Set first so that the download loop and any pending soft recovery start no new work
        // during teardown. Both recovery flags are dropped for the same reason.
        disconnectRequested = true
        softRecovering = false
        softRecoverRelaunch = false
        try {
            // 停止进度超时监控
            progressTimeoutJob?.cancel()
            progressTimeoutJob = null
            downloadCallback = null

            if (downloading) {
                downloadJob?.cancel(CancellationException("FTP disconnect / pause"))
                logDebug("disconnect", "已触发下载取消")
            }

            // 中断阻塞 I/O，避免等待超时
            downloadManager?.abortActiveDownload()
            try {
                // logout and disconnect are wrapped separately, so a dead control connection still
                // gets closed.
                ftpClient?.let { client ->
                    if (client.isConnected) {
                        runCatching { client.logout() }
                        runCatching { client.disconnect() }
                        logDebug("disconnect", "FTP控制连接物理断开操作完成")
                    }
                }
            } catch (e: Throwable) {
                // 忽略收尾异常
            }

            // 等待下载协程退出（最多 5 秒）
            downloadJob?.takeIf { it.isActive }?.let { job ->
                val completed = withTimeoutOrNull(5000) { job.join() }
                // A null result from withTimeoutOrNull means the job did not finish within 5000
                // ms. Teardown then continues without waiting for it.
                if (completed != null) {
                    logDebug("disconnect", "下载协程已完全结束")
                } else {
                    logWarn("disconnect", "等待下载协程结束超时(5s)，继续清理（暂停不再长时间卡住）")
                    job.cancel(CancellationException("FTP disconnect join timeout"))
                }
            }

        } catch (e: Exception) {
            logError("disconnect", "断开FTP连接异常", e)
        } finally {
            // Runs even if the steps above throw. Every session, download and recovery field
            // returns to its idle value, including disconnectRequested, so a later download is not
            // blocked.
            ftpClient = null
            connected.set(false)
            connectionConfig = null
            currentServerIp = null
            activeNetwork = null
            downloadManager?.setActiveNetwork(null)
            downloading = false
            downloadJob = null
            softRecovering = false
            softRecoverRelaunch = false
            disconnectRequested = false

            downloadManager?.clearDownloadingFiles()
            // DISCONNECTED is posted here on every path, including when connect calls disconnect
            // from its failure branch.
            withContext(Dispatchers.Main) {
                connectionStateData.value = ConnectionState.DISCONNECTED
                appendLog(UIHelper.getString(R.string.ftp_disconnected))
            }
        }
    }
    
    // 批量下载文件 - 后台下载
    suspend fun downloadFiles(
        files: List<FTPFile>, 
        remotePath: String = "", 
        callback: DownloadCallback? = null
    ) {
        // 使用下载互斥锁，防止并发下载导致文件错乱
        if (downloadMutex.isLocked) {
            logWarn("downloadFiles", "检测到有下载任务正在执行，等待锁释放...")
        }
        // The lock covers only the checks, the replacement of the old job and the launch. It is
        // released as soon as the job starts, so it orders setups, not the downloads themselves.
        downloadMutex.withLock {
            logInfo("downloadFiles", "获得下载互斥锁，开始下载 ${files.size} 个文件")
            
            val client = ftpClient
            // With no connected client, the callback gets onDownloadError, and no job is started
            // or replaced.
            if (client == null || !client.isConnected) {
                val errorMsg = UIHelper.getString(R.string.ftp_not_connected_error)
                withContext(Dispatchers.Main) {
                    callback?.onDownloadError(errorMsg)
                }
                logWarn("downloadFiles", "释放下载互斥锁（FTP未连接）")
                return@withLock
            }
            
            if (downloading) {
                logWarn("downloadFiles", "检测到重复下载请求，取消之前的下载任务")
            }
            // The previous job is cancelled and awaited (at most 5 s, as in disconnect), so the new
            // job starts only after the old one has wound down.
            downloadJob?.takeIf { it.isActive }?.let { oldJob ->
                oldJob.cancel()
                downloadManager?.abortActiveDownload()
                withTimeoutOrNull(5000) { oldJob.join() }
            }
            // Clears the old timer and callback. The new job registers its callback again in
            // startProgressTimeout.
            stopProgressTimeout()
            
            // Set before the launch so that progress reports from the new job restart the timer.
            downloading = true
            downloadAborted = false
            disconnectRequested = false
            logDebug("downloadFiles", "下载状态已设置为true softRecoverRelaunch=$softRecoverRelaunch")
            // A fresh round resets the timeout to 120000 ms, the recovery count and the downloaded
            // paths. A soft relaunch only clears its flag, so files saved earlier in the round
            // stay excluded by filterPendingFiles.
            if (!softRecoverRelaunch) {
                pendingFiles = files.toList()
                this.remotePath = remotePath
                recoverAttempt = 0
                progressTimeoutMs = 120000L
                // 新下载轮次，清空上一轮的已下载记录
                synchronized(downloadedFilePaths) { downloadedFilePaths.clear() }
            } else {
                // 软恢复重入：保留 recoverAttempt 与已下载记录
                logWarn("downloadFiles", "进度超时软恢复重入：剩余 ${files.size} 个文件，recoverAttempt=$recoverAttempt")
                softRecoverRelaunch = false
            }
            
            // 在后台启动下载，不阻塞调用
            downloadJob = scope.launch {
                // The counts cover only the files passed to this call. On a soft relaunch, files
                // saved before the stall are not counted again.
                val totalFiles = files.size
                var successCount = 0
                var failCount = 0

                startProgressTimeout(callback)

                try {
                    for ((index, file) in files.withIndex()) {
                        // 用户断开连接后不再启动新文件下载
                        if (disconnectRequested || !connected.get()) {
                            // Returns without calling onDownloadComplete. disconnect has already
                            // cleared the timer and the download state.
                            logWarn("downloadFiles", "用户已断开连接，跳过剩余 ${files.size - index} 个文件，已完成 ${index} 个")
                            return@launch
                        }

                        val fileName = file.name
                        val totalSize = file.size
                        // The stall limit follows each file's listed size, so the timer restarted
                        // by this file's progress uses a limit scaled to it.
                        progressTimeoutMs = progressTimeoutForFileSize(totalSize)

                        val manager = downloadManager
                        // Without init there is no download manager, so each file counts as failed
                        // and the loop moves on.
                        if (manager == null) {
                            failCount++
                            withContext(Dispatchers.Main) {
                                appendLog(UIHelper.getString(R.string.ftp_download_file_failed, fileName))
                            }
                            continue
                        }

                        withContext(Dispatchers.Main) {
                            downloadProgressData.value = DownloadProgress(fileName, 0f, totalSize, index + 1, totalFiles)
                        }

                        // An empty savedFile means the download failed. Files reported as skipped
                        // are only logged and count as neither success nor failure.
                        val (_, savedFile, isSkipped) = manager.downloadFile(
                            fileName = fileName,
                            remotePath = remotePath,
                            callback = callback,
                            index = index,
                            onProgress = { progress, _, total ->
                                downloadProgressData.postValue(
                                    DownloadProgress(fileName, progress, total, index + 1, totalFiles)
                                )
                                resetProgressTimeout()
                            }
                        )

                        if (savedFile.isNotEmpty() && !isSkipped) {
                            // 文件大小校验失败则删除本地文件
                            val localFileSize = File(savedFile).length()
                            // Example: a listed size of 1048576 with 1040000 bytes on disk deletes
                            // the local copy and counts a failure. A listed size of 0 skips the
                            // check entirely.
                            if (totalSize > 0 && localFileSize != totalSize) {
                                logWarn("downloadFiles", "文件大小不匹配: $fileName 本地=${localFileSize} LIST=${totalSize}")
                                deleteLocalFile(File(savedFile).name)
                                failCount++
                                withContext(Dispatchers.Main) {
                                    appendLog(UIHelper.getString(R.string.ftp_download_file_failed, fileName))
                                }
                                continue
                            }

                            // The path is recorded only after the size check, so
                            // filterPendingFiles skips this file if a soft recovery follows.
                            successCount++
                            synchronized(downloadedFilePaths) { downloadedFilePaths.add(savedFile) }
                            withContext(Dispatchers.Main) {
                                callback?.onSingleFileDownloaded(fileName, savedFile)
                            }

                            // The remote file is removed only after it passed the size check and
                            // the callback ran. deleteRemoteFile reports its own errors to the log
                            // and does not change the counts.
                            if (deleteAfterDownload) {
                                deleteRemoteFile(fileName, remotePath)
                                withContext(Dispatchers.Main) {
                                    appendLog(UIHelper.getString(R.string.ftp_delete_file_after_download, fileName))
                                }
                            }
                        } else if (isSkipped) {
                            withContext(Dispatchers.Main) {
                                appendLog(UIHelper.getString(R.string.ftp_file_already_exists_skip, fileName))
                            }
                        } else {
                            failCount++
                            withContext(Dispatchers.Main) {
                                appendLog(UIHelper.getString(R.string.ftp_download_file_failed, fileName))
                            }
                        }
                    }

                    // Reached only when the loop finishes. Example: five files with three saved,
                    // one skipped and one failed report onDownloadComplete(3, 1).
                    stopProgressTimeout()
                    downloading = false
                    withContext(Dispatchers.Main) {
                        appendLog(UIHelper.getString(R.string.ftp_download_complete, successCount, failCount))
                        callback?.onDownloadComplete(successCount, failCount)
                    }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // Cancellation is rethrown so the job ends as cancelled. Resetting the timer,
                    // the callback and the downloading flag is left to whoever cancelled the job.
                    logInfo("downloadFiles", "下载任务被取消: ${e.message}")
                    throw e
                }
            }
            logInfo("downloadFiles", "下载任务已启动，释放下载互斥锁，下载任务在后台继续")
        }
    }

    
    // 列出远程文件
    suspend fun listFiles(path: String = "."): Array<FTPFile> {
        return withContext(Dispatchers.IO) {
            // Thrown before the try block, so these IllegalStateExceptions are not wrapped into
            // the IOException below.
            val client = ftpClient ?: throw IllegalStateException("FTP未连接")
            
            if (!client.isConnected) {
                throw IllegalStateException("FTP连接已断开")
            }
            
            try {
                // 检查连接是否仍然活跃
                val replyCode = client.noop()
                // Same liveness rule as connect: any 2xx reply, or 500/502, counts as alive.
                if (!FTPReply.isPositiveCompletion(replyCode) && replyCode != 500 && replyCode != 502) {
                    throw IOException("FTP连接已断开，无法获取文件列表")
                }

                return@withContext client.listFiles(path)
                
            } catch (e: Exception) {
                logWarn("listFiles", "获取文件列表失败，可能是连接已断开: ${e.message}")
                withContext(Dispatchers.Main) {
                    connectionStateData.value = ConnectionState.DISCONNECTED
                }
                // ftpClient is kept but its control connection is closed, and connected is
                // cleared, which lets a later connect skip the reuse check and open a new client.
                runCatching { client.disconnect() }
                connected.set(false)
                // The message starts with the text that listAllMediaFiles looks for when it
                // decides whether to reconnect.
                throw IOException("FTP连接已断开: ${e.message}", e)
            }
        }
    }
    
    suspend fun listAllMediaFiles(path: String = "", callback: FileListCallback? = null) {
        try {
            // Without a client, this reports an error and leaves fileListData unchanged.
            val client = ftpClient ?: run {
                val errorMsg = UIHelper.getString(R.string.ftp_not_connected_error)
                withContext(Dispatchers.Main) {
                    appendLog(errorMsg)
                    callback?.onFileListError(errorMsg)
                }
                return
            }
            
            if (!client.isConnected) {
                val errorMsg = UIHelper.getString(R.string.ftp_not_connected_error)
                withContext(Dispatchers.Main) {
                    appendLog(errorMsg)
                    callback?.onFileListError(errorMsg)
                }
                return
            }
            
            val files = listFiles(path)
            // Keeps only non-directory entries that the download manager recognises as media. With
            // no manager, nothing is kept.
            val mediaFiles = files.filter { file ->
                !file.isDirectory && isMediaFile(file.name)
            }
            
            withContext(Dispatchers.Main) {
                fileListData.value = mediaFiles
                callback?.onFileListReady(mediaFiles)
            }
            
        } catch (e: IOException) {
            // 如果因为连接断开导致的错误，尝试重新连接并重试
            if (e.message?.contains("FTP连接已断开") == true || e.message?.contains("Broken pipe") == true) {
                // A failed listFiles clears only connected, so connectionConfig still holds the
                // saved settings. connect then skips the reuse check and opens a new client.
                logWarn("listAllMediaFiles", "检测到连接断开，尝试自动重连")
                try {
                    val config = connectionConfig
                    if (config != null) {
                        // Called with no matchedPhoneIp and no callback, so the rebind falls back
                        // to the first Wi-Fi network and a failed connect reports only through
                        // connectionState. After such a failure ftpClient is null, so the second
                        // listFiles throws and the generic error below is sent.
                        connect(config.server, config.port, config.username, config.password)
                        
                        // 重连后重试 LIST
                        val files = listFiles(path)
                        val mediaFiles = files.filter { file ->
                            !file.isDirectory && isMediaFile(file.name)
                        }
                        
                        withContext(Dispatchers.Main) {
                            fileListData.value = mediaFiles
                            callback?.onFileListReady(mediaFiles)
                        }
                        return
                    }
                } catch (retryException: Exception) {
                    logError("listAllMediaFiles", "自动重连失败", retryException)
                }
            }
            
            // 重试失败，返回错误
            val errorMsg = UIHelper.getString(R.string.ftp_get_media_list_failed, e.message ?: "")
            // Unlike listAudioFiles, a failure here also clears fileListData to an empty list.
            withContext(Dispatchers.Main) {
                fileListData.value = emptyList()
                callback?.onFileListError(errorMsg)
            }
        }
    }
    
    // 列出音频文件
    suspend fun listAudioFiles(path: String = "", callback: FileListCallback? = null) {
        try {
            val client = ftpClient
            if (client != null && client.isConnected) {
                val files = listFiles(path)
                // Extensions come from the download manager and are compared in lower case.
                // Without a manager the set is empty, so no file is kept.
                val audioFiles = files.filter { file ->
                    if (file.isDirectory) return@filter false
                    val audioExtensions = downloadManager?.getAudioExtensions() ?: emptySet()
                    val extension = downloadManager?.getFileExtension(file.name)?.lowercase(Locale.ROOT)
                    audioExtensions.contains(extension)
                }
                withContext(Dispatchers.Main) {
                    audioListData.value = audioFiles
                    callback?.onFileListReady(audioFiles)
                }
                return
            }

            val errorMsg = UIHelper.getString(R.string.ftp_not_connected_error)
            withContext(Dispatchers.Main) {
                appendLog(errorMsg)
                callback?.onFileListError(errorMsg)
            }
        } catch (e: IOException) {
            // Only IOException is handled here. No reconnect is tried, and audioListData keeps its
            // previous value.
            val errorMsg = UIHelper.getString(R.string.ftp_get_audio_list_failed, e.message ?: "")
            withContext(Dispatchers.Main) {
                callback?.onFileListError(errorMsg)
            }
        }
    }

    // 检查连接是否仍然可用（NOOP 探活）
    suspend fun isConnected(): Boolean = withContext(Dispatchers.IO) {
        try {
            val client = ftpClient
            // A missing or closed client returns false without touching connected or the LiveData.
            if (client == null || !client.isConnected || !client.isAvailable) {
                return@withContext false
            }
            try {
                val replyCode = client.noop()
                // A failed probe marks the session down but keeps ftpClient, the same as listFiles
                // does.
                if (FTPReply.isPositiveCompletion(replyCode) || replyCode == 500 || replyCode == 502) {
                    return@withContext true
                }
                withContext(Dispatchers.Main) {
                    connectionStateData.value = ConnectionState.DISCONNECTED
                }
                connected.set(false)
                false
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    connectionStateData.value = ConnectionState.DISCONNECTED
                }
                connected.set(false)
                false
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                connectionStateData.value = ConnectionState.DISCONNECTED
            }
            connected.set(false)
            false
        }
    }
    
    /**
     * Returns false until init has created the download manager.
     */
    private fun isMediaFile(fileName: String): Boolean {
        // 委托给 FtpClientDownloadManager 的方法
        return downloadManager?.isMediaFile(fileName) ?: false
    }

    /**
     * The extension is the text after the last dot, in lower case, so Photo.JPG matches and a name
     * without a dot never does. These three checks only choose the folder in deleteLocalFile.
     */
    private fun isImageFile(fileName: String): Boolean {
        val extension = fileName.substringAfterLast(".", "").lowercase(Locale.ROOT)
        return setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "svg", "ico", "tiff", "tif").contains(extension)
    }

    private fun isAudioFile(fileName: String): Boolean {
        val extension = fileName.substringAfterLast(".", "").lowercase(Locale.ROOT)
        return setOf("mp3", "wav", "flac", "aac", "ogg", "wma", "m4a", "opus", "amr", "mid", "midi", "3ga").contains(extension)
    }

    private fun isVideoFile(fileName: String): Boolean {
        val extension = fileName.substringAfterLast(".", "").lowercase(Locale.ROOT)
        return setOf("mp4", "avi", "mkv", "mov", "wmv", "flv", "webm", "m4v", "3gp", "rmvb", "ts", "mts").contains(extension)
    }
    
    // 判断是否与当前连接为同一服务器
    private fun isSameServer(server: String, port: Int): Boolean {
        // Username and password are not compared, so the same host and port with other credentials
        // still takes the reuse path in connect.
        val config = connectionConfig ?: return false
        return config.server == server && config.port == port
    }

    // 连接状态数据
    private val connectionStateData = MutableLiveData(ConnectionState.DISCONNECTED)
    
    // LiveData 获取方法
    val connectionState: MutableLiveData<ConnectionState> get() = connectionStateData
    val ftpStatus: MutableLiveData<String> get() = ftpStatusData
    val logOutput: MutableLiveData<String> get() = logOutputData
    val fileList: MutableLiveData<List<FTPFile>> get() = fileListData
    val imageList: MutableLiveData<List<FTPFile>> get() = imageListData
    val audioList: MutableLiveData<List<FTPFile>> get() = audioListData
    val videoList: MutableLiveData<List<FTPFile>> get() = videoListData
    val downloadProgress: MutableLiveData<DownloadProgress> get() = downloadProgressData
    /**
     * Both return values from the last successful connect and become null after disconnect.
     */
    fun getCurrentConnectionConfig(): FtpConnectionConfig? = connectionConfig
    fun getCurrentFtpServerIp(): String? = currentServerIp
    
    // 获取已下载文件的本地文件路径（用于重试时避免重复下载）
    fun getLastDownloadedFilePaths(): List<String> = synchronized(downloadedFilePaths) { downloadedFilePaths.toList() }
    
    /**
     * Must run before connect. Without it, bindToActiveNetwork binds nothing and every download
     * counts as failed. Calling it again replaces the download manager.
     */
    fun init(context: Context) {
        this.context = context
        this.downloadManager = FtpClientDownloadManager(context)
        logDebug("init", "FTP管理器初始化完成")
    }
    private var context: Context? = null
    private var ftpClient: FTPClient? = null
    private var downloadManager: FtpClientDownloadManager? = null
    /**
     * Volatile because timer coroutines, the download job and callers on other threads all read
     * and write it.
     */
    @Volatile private var downloading = false
    private var connectionConfig: FtpConnectionConfig? = null
    private var currentServerIp: String? = null
    
    private val ftpStatusData = MutableLiveData<String>()
    private val logOutputData = MutableLiveData<String>()
    private val fileListData = MutableLiveData<List<FTPFile>>()
    private val imageListData = MutableLiveData<List<FTPFile>>()
    private val audioListData = MutableLiveData<List<FTPFile>>()
    private val videoListData = MutableLiveData<List<FTPFile>>()
    private val downloadProgressData = MutableLiveData<DownloadProgress>()
    
    /**
     * Holds the full log text that appendLog posts to logOutputData.
     */
    private var logBuffer = ""
    
    /**
     * connect and the listing methods set DISCONNECTED, CONNECTING, CONNECTED and
     * CONNECTION_FAILED, and disconnect ends by setting DISCONNECTED.
     */
    enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        LOGIN_FAILED,
        CONNECTION_FAILED,
        CONNECTION_ERROR
    }
    
    // 连接状态管理
    private val connecting = AtomicBoolean(false)
    /**
     * Cleared by disconnect and by failed probes in listFiles and isConnected. The download loop
     * starts no new file once it is false.
     */
    private val connected = AtomicBoolean(false)
    // 连接复用分支的成功回调标志，每次 connect() 开头重置
    private val connectInvoked = AtomicBoolean(false)

    // 无新进度即触发超时的时长（ms）
    private var progressTimeoutMs = 120000L

    /**
     * In milliseconds. createFtpClient reads it each time it builds a client.
     */
    private var connectTimeoutMs = 30_000L
    private var dataTimeoutMs = 60_000L
    private var maxRetries = 3                 // 最大重试次数
    private var retryDelayMs = 2000L           // 重试延迟（毫秒）
    private var deleteAfterDownload = true  // 下载后是否删除文件，默认启用
    // 记录当前一轮下载已成功落盘的本地文件路径
    private val downloadedFilePaths = mutableListOf<String>()

    /**
     * The download job reads this after each saved file, so a change also applies to the remaining
     * files of a running batch.
     */
    fun setDeleteAfterDownload(delete: Boolean) {
        deleteAfterDownload = delete
    }

    /**
     * Reflects only the flag. resetDownloadState and the timeout path can clear it while a job is
     * still winding down.
     */
    fun isDownloading(): Boolean = downloading
    
    /**
     * 重置下载状态
     * 注意：此方法不会取消活跃的下载任务，只重置状态标志
     */
    fun resetDownloadState() {
        // Uses the same monitor that failDownloadTimeout uses when it clears the flag and the job.
        synchronized(this) {
            val isDownloadingJob = downloadJob?.isActive ?: false
            if (isDownloadingJob) {
                logWarn("resetDownloadState", "检测到活跃的下载任务（isActive=$isDownloadingJob），只重置isDownloading标志，保留downloadJob引用")
                downloading = false
                // 不重置downloadJob，以便可以通过downloadJob?.cancel()来取消任务
            } else {
                downloading = false
                downloadJob = null
                logDebug("resetDownloadState", "已完全重置下载状态: isDownloading=false, downloadJob=null")
            }
        }
    }

    // 使用 SupervisorJob 确保子协程失败不会影响其他协程
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // 待下载文件列表 & remotePath，用于软恢复时跳过已下载成功的文件
    private var pendingFiles: List<FTPFile> = emptyList()
    /**
     * Set only at the start of a fresh round. A soft relaunch passes this value back into
     * downloadFiles.
     */
    private var remotePath = ""

    
    // 下载互斥锁：确保同一时间只有一个下载任务执行
    private val downloadMutex = Mutex()
    
    /**
     * Looks for the file in a folder chosen by its extension, below the base directory picked
     * below. Example: clip.MP4 maps to video, giving base/video/clip.MP4. Does nothing before
     * init, and failures are only logged.
     */
    internal suspend fun deleteLocalFile(fileName: String) {
        try {
            val mediaType = when {
                isImageFile(fileName) -> "images"
                isAudioFile(fileName) -> "FileAudio"
                isVideoFile(fileName) -> "video"
                else -> "other"
            }
            
            if (downloadManager != null) {
                // The external files dir is used only when external storage is mounted and the dir
                // is non-null. Otherwise the internal files dir is used.
                val baseDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    Utils.getApp().getExternalFilesDir(null)?.absolutePath
                        ?: Utils.getApp().filesDir.absolutePath
                } else {
                    Utils.getApp().filesDir.absolutePath
                }

                val localFile = File(baseDir, "$mediaType/$fileName")

                if (localFile.exists()) {
                    val deleted = localFile.delete()
                    withContext(Dispatchers.Main) {
                        logDebug("deleteLocalFile", "删除本地文件 $fileName: $deleted")
                    }
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                logError("deleteLocalFile", "删除本地文件异常", e)
            }
        }
    }

    /**
     * 删除远程文件，最多尝试 3 种方式。
     * 只在所有尝试都失败后才提示错误。
     */
    private suspend fun deleteRemoteFile(fileName: String, remotePath: String) {
            // Logs and returns when no client is connected. Each attempt below turns its own
            // exceptions into a false result, so only an IOException from the surrounding steps
            // reaches the outer catch.
            try {
                val client = ftpClient ?: run {
                    withContext(Dispatchers.Main) {
                        appendLog(UIHelper.getString(R.string.ftp_cannot_delete_file))
                    }
                    return
                }

            if (!client.isConnected) {
                withContext(Dispatchers.Main) {
                    appendLog(UIHelper.getString(R.string.ftp_cannot_delete_file))
                }
                return
            }
            
                // 设置FTP编码为UTF-8
                try {
                    // Resent before every delete. A failure is ignored, because the attempts below
                    // still differ in how they name the file.
                    client.controlEncoding = "UTF-8"
                    client.sendCommand("OPTS UTF8", "ON")
                } catch (e: Exception) {
                    // 继续尝试，不抛出异常
                }
                
                // Example: remotePath /DCIM/ trims to DCIM, which gives dirPath /DCIM and pathname
                // /DCIM/a.jpg. An empty or / remotePath gives just a.jpg, resolved against the
                // current directory.
                val trimmed = remotePath.trim('/')
                val dirPath = if (trimmed.isEmpty()) "" else "/$trimmed"
                
                // 使用正斜杠构建完整路径
                val utf8Pathname = if (dirPath.isNotEmpty()) "$dirPath/$fileName" else fileName
                
                try {
                    // Blocks the IO thread for 150 ms before the first attempt.
                    Thread.sleep(150)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
                
                // 只要有一次成功就返回，只有所有尝试都失败才显示错误提示
                val maxRetries = 3
                var deleted = false
                
                // Stops at the first success. Each failure logs the reply and waits 200 ms,
                // including after the third attempt.
                for (retryAttempt in 1..maxRetries) {
                    deleted = try {
                        when (retryAttempt) {
                            1 -> {    // 第1次：标准DELE命令（UTF-8编码）
                                client.deleteFile(utf8Pathname)
                            }
                            2 -> {    // 第2次：先chdir后删除
                                // Leaves the client in this directory afterwards, so later
                                // relative paths on the same client resolve against it.
                                val workingDir = if (dirPath.isEmpty()) "/" else dirPath
                                val cwdSuccess = try {
                                    client.changeWorkingDirectory(workingDir)
                                } catch (e: Exception) {
                                    false
                                }
                                if (cwdSuccess) {
                                    client.deleteFile(fileName)
                                } else {
                                    false
                                }
                            }
                            else -> {    // 第3次：UTF-8 字节按 ISO-8859-1 重新编码
                                // Reinterprets the UTF-8 bytes one per char as ISO-8859-1. For
                                // pure ASCII names this gives the same string as attempt 1.
                                val iso8859Bytes = fileName.toByteArray(Charsets.UTF_8)
                                val encodedFileName = String(iso8859Bytes, Charsets.ISO_8859_1)
                                val encodedPath = if (dirPath.isNotEmpty()) "$dirPath/$encodedFileName" else encodedFileName
                                client.deleteFile(encodedPath)
                            }
                        }
                    } catch (e: Exception) {
                        false
                    }
                    
                    if (deleted) {
                        break  // 删除成功，退出重试循环
                    }
                    
                    // 获取详细错误信息
                    val replyCode = try {
                        client.replyCode
                    } catch (e: Exception) {
                        -1
                    }
                    val replyString = try {
                        client.replyString
                    } catch (e: Exception) {
                        null
                    }
                    
                    // The log always shows the UTF-8 form of the path, whichever attempt failed.
                    withContext(Dispatchers.Main) {
                        logWarn("deleteRemoteFile", "删除失败 attempt=$retryAttempt code=$replyCode reply=$replyString path=$utf8Pathname")
                    }

                    try {
                        Thread.sleep(200)
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
                
                withContext(Dispatchers.Main) {
                    // The error line appears only when all three attempts failed.
                    if (!deleted) {
                        appendLog(UIHelper.getString(R.string.ftp_delete_failed_after_retries, fileName))
                    }
                }
                
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    appendLog(UIHelper.getString(R.string.ftp_delete_error_with_reason, fileName, e.message ?: ""))
                }
            }
    }

    // ==================== 进度超时软恢复 ====================

    /**
     * 统一处理「进度超时」触发的逻辑。
     *
     * - 首次超时先软恢复（最多 1 次）：取消当前下载 → 等待退出 → 重新下载剩余文件
     * - 软恢复耗尽或无法继续时走 failDownloadTimeout
     */
    private fun handleProgressTimeout(tag: String) {
        // Captured before the fields are reset below, so the logs and the final error refer to the
        // stalled file.
        val snapElapsed = System.currentTimeMillis() - lastProgressUpdateTime
        val snapFile = downloadProgressData.value?.fileName ?: ""
        val snapSize = downloadProgressData.value?.totalSize ?: 0L
        val snapCallback = downloadCallback
        logWarn(tag, "下载进度长时间未更新（${snapElapsed}ms），触发下载超时 timeoutMs=${progressTimeoutMs} file=$snapFile size=$snapSize recoverAttempt=$recoverAttempt")
        // 重置定时器：避免重复触发
        progressTimeoutJob = null
        // The timer job is dropped, not cancelled, since this usually runs inside it. A value of 0
        // marks that no timer is tracking.
        lastProgressUpdateTime = 0L
        // A disconnect in progress owns the teardown, so neither recovery nor failure is started.
        if (disconnectRequested) {
            logWarn(tag, "已请求断开/暂停，跳过进度超时软恢复 file=$snapFile")
            return
        }
        // Only a fresh downloadFiles resets recoverAttempt. The first stall of a round therefore
        // recovers, and the second goes to failDownloadTimeout.
        if (recoverAttempt < 1) {
            recoverAttempt++
            softRecovering = true
            logWarn(tag, "进度超时软恢复开始 recoverAttempt=$recoverAttempt file=$snapFile size=$snapSize keepHotspot=true")
            val staleJob = downloadJob
            // Cancelling the job and aborting its I/O lets the stale job end. Meanwhile
            // softRecovering stops its last progress reports from restarting the timer.
            if (staleJob != null && staleJob.isActive) {
                staleJob.cancel(CancellationException("Download progress timeout soft recover"))
            }
            downloadManager?.abortActiveDownload()
            scope.launch {
                try {
                    try {
                        withTimeoutOrNull(5000) { staleJob?.join() }
                    } catch (_: Exception) { /* cancel 结束 */ }
                    // Waits up to 5000 ms for the stale job, then another 1500 ms, before checking
                    // whether the session is still up.
                    delay(1500)
                    if (disconnectRequested || !connected.get()) {
                        softRecovering = false
                        logWarn(tag, "进度超时软恢复中止：已断开或暂停中")
                        return@launch
                    }
                    // 跳过已下载成功的文件
                    val retryFiles = filterPendingFiles()
                    // The cancelled job does not clear downloadCallback, so this still holds the
                    // callback of the stalled round. Example: a batch of 5 with 2 saved leaves 3
                    // files, logged as 3/5.
                    val retryCallback = downloadCallback
                    logWarn(tag, "进度超时软恢复：剩余文件=${retryFiles.size}/${pendingFiles.size} ftpConnected=${connected.get()} callback=${retryCallback != null}")
                    softRecovering = false
                    if (retryCallback == null || retryFiles.isEmpty() || !connected.get() || disconnectRequested) {
                        logWarn(tag, "进度超时软恢复无法继续，走失败收尾")
                        failDownloadTimeout(retryCallback, snapFile, snapSize)
                        return@launch
                    }
                    // Set just before downloadFiles so that call keeps the round state.
                    // downloading is cleared so the stale job's progress cannot restart the timer
                    // in between.
                    softRecoverRelaunch = true
                    downloading = false
                    // downloadFiles takes the mutex, waits for any still-active job and launches a
                    // new one. This coroutine ends as soon as that call returns.
                    downloadFiles(retryFiles, remotePath, retryCallback)
                } catch (e: Exception) {
                    softRecovering = false
                    if (e !is CancellationException) {
                        logError(tag, "进度超时软恢复异常", e)
                        failDownloadTimeout(downloadCallback, snapFile, snapSize)
                    }
                }
            }
            return
        }
        // Reached on the second stall of a round.
        failDownloadTimeout(snapCallback, snapFile, snapSize)
    }

    private fun failDownloadTimeout(callback: DownloadCallback?, fileName: String, totalSize: Long) {
        logWarn("failDownloadProgressTimeout", "下载超时最终失败 file=$fileName size=$totalSize recoverAttempt=$recoverAttempt")
        // The flag is cleared and the job cancelled at once, before the error callback, so no
        // further progress restarts the timer.
        downloading = false
        val job = downloadJob
        if (job != null && job.isActive) {
            job.cancel(CancellationException("Download progress timeout"))
        }
        downloadCallback = null
        softRecovering = false
        // Runs outside scope, so it is not a child of the timer or recovery coroutine that called
        // it.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            try {
                withContext(Dispatchers.Main) {
                    val msg = UIHelper.getString(R.string.smb_download_timeout_exceeded)
                    callback?.onDownloadError(msg)
                }
                // Cleared again on the monitor shared with resetDownloadState, just before
                // disconnect tears down the session.
                synchronized(this@FtpManager) {
                    downloading = false
                    downloadJob = null
                }
                // disconnect closes the FTP session and posts DISCONNECTED, so the caller must
                // connect again before the next download.
                disconnect()
                logDebug("failDownloadProgressTimeout", "已断开FTP连接")
            } catch (e: Exception) {
                if (e is CancellationException) return@launch
                logError("failDownloadProgressTimeout", "执行超时回调或断开连接异常", e)
            }
        }
    }
}
