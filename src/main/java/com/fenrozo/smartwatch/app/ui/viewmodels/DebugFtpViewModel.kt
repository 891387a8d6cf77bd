/*
 * Backs a debug screen that talks to a device's FTP server over two independent clients and
 * reports every step as LiveData plus a shared text log. One client is a single Apache Commons Net
 * FTPClient. connect opens and logs it in. The listing, delete and disconnect methods then reuse
 * that session. Batch downloads go through FtpClientDownloadManager using the credentials from
 * getFtpConnectionConfig. The other client is AndroidFtpClient, tracked by the
 * isAndroidFtpConnected flag, which backs the list, transfer and OTA upload methods named after
 * it. Most work is handed to launchIO, and results are switched to Dispatchers.Main before
 * LiveData or callbacks are touched. A WiFi pre-check chain built from overridable hooks can lead
 * into connect, and an MQTT section only updates status LiveData.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.utils.AndroidFtpClient
import com.fenrozo.smartwatch.app.utils.FtpClientDownloadManager
import com.fenrozo.smartwatch.app.utils.WifiManagerHelper
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile
import org.apache.commons.net.ftp.FTPReply

/**
 * 调试FTP功能ViewModel
 */
class DebugFtpViewModel : BaseViewModel() {
    
    /**
     * The one Commons Net session that connect logs into; listFiles, listAllMediaFiles, the media
     * list methods, deleteFtpFile, disconnect and onCleared all act on this same instance, and
     * downloadFile/downloadFiles only check its isConnected before handing off to downloadManager.
     */
    private val ftpClient = FTPClient()
    /**
     * Assigned in initContext, which init calls, so it is set before any public method can run; it
     * supplies the batch download, the file-size formatting and the extension checks used by the
     * media filters.
     */
    private lateinit var downloadManager: FtpClientDownloadManager
    /**
     * Also assigned in initContext; it is a separate connection from ftpClient, so connecting one
     * says nothing about the other.
     */
    private lateinit var androidFtpClient: AndroidFtpClient
    /**
     * Stored by connectMqtt so that disconnectMqtt, which takes no callback parameter, can report
     * to the same listener.
     */
    private var mqttCallback: MqttCallback? = null
    /**
     * Set to true only after androidFtpClient.connect returns without throwing, and cleared by
     * disconnectAndroidFtpClient and onCleared; every AndroidFtpClient operation here checks this
     * flag instead of asking the client.
     */
    private var isAndroidFtpConnected = false // 标记AndroidFtpClient连接状态
    
    /**
     * 连接状态枚举
     */
    enum class ConnectionState {
        DISCONNECTED,    // 未连接
        CONNECTING,      // 连接中
        CONNECTED,       // 已连接
        /**
         * connect sets CONNECTION_FAILED when the server's greeting reply is not a 2xx code,
         * LOGIN_FAILED when login returns false, and CONNECTION_ERROR when an IOException is
         * thrown; connectWithAndroidFtpClient uses CONNECTION_ERROR for any exception.
         */
        LOGIN_FAILED,    // 登录失败
        CONNECTION_FAILED, // 连接失败
        CONNECTION_ERROR   // 连接错误
    }
    
    // LiveData for UI updates
    val ftpStatus = MutableLiveData<String>()
    /**
     * Filled both by listFiles (ftpClient) and by listFilesWithAndroidFtpClient, so it shows
     * whichever listing finished last.
     */
    val fileList = MutableLiveData<List<FTPFile>>()
    /**
     * Always carries the whole accumulated log, not just the newest line, because appendLog posts
     * logText after each append.
     */
    val logOutput = MutableLiveData<String>()
    val mqttStatus = MutableLiveData<String>()
    /**
     * subscribeMqttTopic and publishMqttMessage refuse to run unless this is exactly true; a null
     * value counts as not connected.
     */
    val mqttConnected = MutableLiveData<Boolean>(false)
    /**
     * imageList, audioList and videoList are filled by listImageFiles, listAudioFiles and
     * listVideoFiles respectively, each from a fresh ftpClient listing.
     */
    val imageList = MutableLiveData<List<FTPFile>>()
    val audioList = MutableLiveData<List<FTPFile>>()
    val videoList = MutableLiveData<List<FTPFile>>()
    val downloadProgress = MutableLiveData<DownloadProgress>() // 下载进度
    val imagesFolderPath = MutableLiveData<String>() // 本地图片文件夹路径
    val audioFolderPath = MutableLiveData<String>() // 本地音频文件夹路径
    val videoFolderPath = MutableLiveData<String>() // 本地视频文件夹路径
    /**
     * Shared by both clients: connect and connectWithAndroidFtpClient each move it to CONNECTING
     * and then to a final state.
     */
    val connectionState = MutableLiveData(ConnectionState.DISCONNECTED) // 连接状态
    
    // 存储日志输出内容
    private var logText: String = ""
    
    // 是否下载后删除源文件
    private var deleteAfterDownload: Boolean = false
    
    private lateinit var appContext: Context
    /**
     * Filled by initFolderPaths with either the app's external files directory or its internal
     * files directory.
     */
    private var baseDir: String = ""
    private var mqttClient: Any? = null
    
    /**
     * Runs with the application context from Utils.getApp(), so the lateinit managers exist as
     * soon as the ViewModel is built; a later initContext call replaces them.
     */
    init {
        initContext(Utils.getApp())
    }
    
    /**
     * 初始化上下文和文件夹路径
     */
    fun initContext(context: Context) {
        appContext = context
        // Both managers are rebuilt on every call, so any state they hold, including an open
        // AndroidFtpClient connection, belongs to the old instances afterwards.
        downloadManager = FtpClientDownloadManager(context)
        androidFtpClient = AndroidFtpClient(context)
        initFolderPaths()
    }
    
    /**
     * 初始化文件夹路径
     */
    private fun initFolderPaths() {
        // External storage is used only when it is mounted, and getExternalFilesDir can still
        // return null, in which case the internal files directory is used as well.
        baseDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            appContext.getExternalFilesDir(null)?.absolutePath ?: appContext.filesDir.absolutePath
        } else {
            appContext.filesDir.absolutePath
        }
    }
    
    /**
     * 追加日志
     */
    private fun appendLog(message: String) {
        // Locked on the ViewModel because callbacks from downloads and uploads may arrive on other
        // threads; postValue makes it callable from any thread. Each entry is prefixed with a
        // newline, so the text starts with an empty line.
        synchronized(this) {
            logText += "\n$message"
            logOutput.postValue(logText)
        }
    }
    
    /**
     * 是否下载后删除源文件
     */
    fun isDeleteAfterDownload(): Boolean {
        return deleteAfterDownload
    }
    
    /**
     * 设置是否下载后删除源文件
     */
    fun setDeleteAfterDownload(delete: Boolean) {
        // Only downloadFile's completion callback reads this flag; downloadFiles never deletes
        // source files.
        deleteAfterDownload = delete
        appendLog("设置下载后删除: $delete")
    }
    
    /**
     * 检查设备WiFi状态
     */
    private fun checkDeviceWifiStatus(callback: ConnectionStatusCallback) {
        // Entry point of the WiFi check chain started by startConnectionStatusCheck; the default
        // hook immediately reports failure through the callback.
        onCheckDeviceWifiStatus(callback)
    }
    
    /**
     * 检查设备WiFi状态的具体实现
     */
    protected open fun onCheckDeviceWifiStatus(callback: ConnectionStatusCallback) {
        // 默认实现：直接返回错误
        callback.onConnectionFailed("设备WiFi状态检查未实现")
    }

    /**
     * 删除FTP服务器上的文件
     */
    private fun deleteFtpFile(fileName: String, remotePath: String = "") {
        // Relies on the ftpClient session opened by connect; with no connection it only logs and
        // returns.
        if (!ftpClient.isConnected) {
            appendLog("错误: 未连接到FTP服务器，无法删除文件")
            return
        }
        
        try {
            // An empty remotePath uses the bare name, while remotePath "photos" with fileName
            // "a.jpg" gives "photos/a.jpg"; the path is relative to the session's current
            // directory unless remotePath starts with a slash.
            val fullPath = if (remotePath.isEmpty()) fileName else "$remotePath/$fileName"
            // deleteFile returns false when the server refuses the request, which is logged
            // differently from an IOException on the connection.
            val success = ftpClient.deleteFile(fullPath)
            
            if (success) {
                appendLog("已删除FTP服务器文件: $fileName")
            } else {
                appendLog("删除FTP服务器文件失败: $fileName")
            }
        } catch (e: IOException) {
            appendLog("删除FTP服务器文件异常: $fileName - ${e.message}")
        }
    }
    
    /**
     * 启用本地WiFi
     */
    private fun enableLocalWifi(callback: ConnectionStatusCallback) {
        // Reached from checkLocalWifiStatus when WiFi is off; with no helper it fails at once, as
        // every WiFi step does under the default getWifiManagerHelper.
        val wifiManagerHelper = getWifiManagerHelper()
        if (wifiManagerHelper == null) {
            callback.onConnectionFailed("WiFi管理工具未初始化")
            return
        }
        
        // When enableWifi reports success the chain continues to onGetDeviceWifiInfo; otherwise
        // the user is asked to turn WiFi on by hand.
        if (wifiManagerHelper.enableWifi()) {
            callback.onStatusUpdate("本地WiFi开启成功，正在获取设备WiFi信息...")
            onGetDeviceWifiInfo(callback)
        } else {
            callback.onConnectionFailed("请手动开启本地WiFi后重试")
        }
    }
    
    /**
     * 格式化文件大小
     */
    private fun formatFileSize(size: Long): String {
        // Formatting and the media check below are delegated to downloadManager so the rules stay
        // the same as those it uses when downloading.
        return downloadManager.formatFileSize(size)
    }
    
    /**
     * 判断文件名是否为媒体文件
     */
    private fun isMediaFile(fileName: String): Boolean {
        return downloadManager.isMediaFile(fileName)
    }
    
    /**
     * 获取设备WiFi信息
     */
    protected open fun onGetDeviceWifiInfo(callback: ConnectionStatusCallback) {
        // 默认实现：直接返回错误
        callback.onConnectionFailed("设备WiFi信息获取未实现")
    }
    
    /**
     * 连接到设备WiFi
     */
    protected suspend fun connectToDeviceWifi(ssid: String, password: String, callback: ConnectionStatusCallback) {
        logD("connectToDeviceWifi", "正在连接到设备WiFi: $ssid")
        // 获取WiFi管理工具
        val wifiManagerHelper = getWifiManagerHelper()
        if (wifiManagerHelper == null) {
            callback.onConnectionFailed("WiFi管理工具未初始化")
            return
        }
        
        // If the phone is already on the given SSID the FTP connection starts right away;
        // otherwise the UI is asked, through onShowWifiDialog, to let the user join the network,
        // and the chain stops there.
        callback.onStatusUpdate("正在检查WiFi连接状态...")
        
        // 检查是否已经连接到设备WiFi
        if (wifiManagerHelper.isConnectedToWifi(ssid)) {
            callback.onStatusUpdate("已连接到设备WiFi，正在建立FTP连接...")
            connectToFtp(callback)
        } else {
            callback.onStatusUpdate("检测到未连接到设备WiFi，请手动连接")
            // No connection attempt follows the dialog request; the UI has to start the FTP step
            // again once the user has joined the network.
            showWifiConnectDialog(ssid, password, callback)
        }
    }
    
    /**
     * 连接到FTP服务器（内部方法）
     */
    private fun connectToFtp(callback: ConnectionStatusCallback) {
        try {
            callback.onStatusUpdate("正在连接FTP服务器...")
            
            // Server, port and credentials come from the saved settings or their defaults, not
            // from any arguments.
            val config = getFtpConnectionConfig()
            connect(
                server = config.server,
                port = config.port,
                user = config.username,
                pass = config.password,
                callback = object : ConnectionCallback {
                    // Adapts connect's ConnectionCallback to the status callback; the
                    // ConnectionState is dropped and only the error text is passed on.
                    override fun onConnectionSuccess() {
                        callback.onConnectionSuccess()
                    }
                    
                    override fun onConnectionFailed(state: ConnectionState, error: String) {
                        callback.onConnectionFailed(error)
                    }
                }
            )
            
        } catch (e: Exception) {
            // connect returns as soon as it has launched its work, so this only catches exceptions
            // thrown before the launch, such as from getFtpConnectionConfig; failures during the
            // connection arrive through the callback instead.
            callback.onConnectionFailed("FTP连接异常: ${e.message}")
        }
    }
    
    /**
     * 显示WiFi连接对话框
     */
    private fun showWifiConnectDialog(ssid: String, password: String, callback: ConnectionStatusCallback) {
        // 通知UI层显示WiFi连接对话框
        callback.onShowWifiDialog(ssid, password)
    }
    
    /**
     * 检查本地WiFi状态
     */
    protected fun checkLocalWifiStatus(callback: ConnectionStatusCallback) {
        // Second stage of the chain: checks local WiFi, turns it on if needed, then hands over to
        // onGetDeviceWifiInfo, which is expected to end up calling connectToDeviceWifi.
        callback.onStatusUpdate("正在检查本地WiFi状态...")
        
        // 获取WiFi管理工具
        val wifiManagerHelper = getWifiManagerHelper()
        if (wifiManagerHelper == null) {
            callback.onConnectionFailed("WiFi管理工具未初始化")
            return
        }
        
        // Both branches end at onGetDeviceWifiInfo; the else path goes through enableLocalWifi
        // first.
        if (wifiManagerHelper.isWifiEnabled()) {
            callback.onStatusUpdate("本地WiFi已开启，正在获取设备WiFi信息...")
            onGetDeviceWifiInfo(callback)
        } else {
            callback.onStatusUpdate("正在开启本地WiFi...")
            enableLocalWifi(callback)
        }
    }
    
    /**
     * FTP连接配置数据类
     */
    data class FtpConnectionConfig(
        val server: String,
        val port: Int,
        val username: String,
        val password: String
    )
    
    /**
     * 获取WiFi管理工具
     */
    protected open fun getWifiManagerHelper(): WifiManagerHelper? {
        /**
         * With this default every WiFi step that needs the helper reports the "not initialised"
         * failure.
         */
        return null
    }
    
    /**
     * 获取FTP连接配置
     */
    protected open fun getFtpConnectionConfig(): FtpConnectionConfig {
        // Port 21 is the standard FTP control port. connectToFtp, downloadFile and downloadFiles
        // all read their server and credentials from here.
        // The console saves its fields under the ftp_debug_* settings on connect; unset ones keep these defaults.
        return FtpConnectionConfig(
            server = SPManager.getString("ftp_debug_server", "").ifEmpty { "192.168.10.1" }, // 默认设备WiFi IP
            port = SPManager.getInt("ftp_debug_port", 0).takeIf { it > 0 } ?: 21,
            username = SPManager.getString("ftp_debug_username", "").ifEmpty { "bk7258" },
            password = SPManager.getString("ftp_debug_password", "").ifEmpty { "<FTP_PASSWORD>" }
        )
    }
    
    /**
     * 连接回调接口
     */
    interface ConnectionCallback {
        /**
         * Results are delivered on the main thread by connect and connectWithAndroidFtpClient.
         */
        fun onConnectionSuccess()
        fun onConnectionFailed(state: ConnectionState, error: String)
    }
    
    /**
     * 连接状态检查回调接口
     */
    interface ConnectionStatusCallback {
        /**
         * Used by the WiFi/FTP check chain; a run ends with exactly one of onConnectionSuccess,
         * onConnectionFailed or onShowWifiDialog, with any number of onStatusUpdate calls before
         * it.
         */
        fun onStatusUpdate(status: String)
        fun onConnectionSuccess()
        fun onConnectionFailed(error: String)
        /**
         * Receives the SSID and password the chain was given so the UI can show or prefill them.
         */
        fun onShowWifiDialog(ssid: String, password: String)
    }
    
    /**
     * 文件列表回调接口
     */
    interface FileListCallback {
        /**
         * Called on the main thread by listAllMediaFiles; only one of the two methods is called
         * for each request.
         */
        fun onFileListError(error: String)
        fun onFileListReady(files: List<FTPFile>)
    }
    
    /**
     * 连接到FTP服务器
     */
    fun connect(
        server: String,
        port: Int,
        user: String,
        pass: String,
        callback: ConnectionCallback? = null
    ) {
        // postValue is used because connect may be called off the main thread; the final state is
        // later set with .value inside withContext(Main), so it is applied after this queued
        // CONNECTING.
        connectionState.postValue(ConnectionState.CONNECTING)
        ftpStatus.postValue("状态: 连接中...")
        
        launchIO(
            block = {
                try {
                    // 连接服务器
                    ftpClient.controlEncoding = "UTF-8"
                    // Sets the control encoding before the greeting is read, so file names in
                    // replies are decoded as UTF-8 from the start.
                    ftpClient.connect(server, port)
                    val replyCode = ftpClient.replyCode
                    
                    // A positive completion is a 2xx reply; anything else means the server refused
                    // the session, so the socket is closed before reporting.
                    if (!FTPReply.isPositiveCompletion(replyCode)) {
                        ftpClient.disconnect()
                        withContext(Dispatchers.Main) {
                            val errorMsg = "状态: 连接被拒绝"
                            connectionState.value = ConnectionState.CONNECTION_FAILED
                            ftpStatus.value = errorMsg
                            appendLog(errorMsg)
                            callback?.onConnectionFailed(ConnectionState.CONNECTION_FAILED, errorMsg)
                        }
                        // Returns from the launched block only; nothing after the failure report
                        // runs.
                        return@launchIO
                    }
                    
                    // 登录 - 使用FTPClient的login方法
                    val loginSuccess = ftpClient.login(user, pass)
                    
                    // login returns false instead of throwing when the server rejects the
                    // credentials, so this is the only place LOGIN_FAILED is produced.
                    if (!loginSuccess) {
                        ftpClient.disconnect()
                        withContext(Dispatchers.Main) {
                            val errorMsg = "登录失败: 用户名或密码错误"
                            connectionState.value = ConnectionState.LOGIN_FAILED
                            ftpStatus.value = errorMsg
                            appendLog(errorMsg)
                            callback?.onConnectionFailed(ConnectionState.LOGIN_FAILED, errorMsg)
                        }
                        return@launchIO
                    }
                    
                    // 设置编码
                    ftpClient.controlEncoding = "UTF-8"
                    
                    // 尝试开启服务器UTF-8支持，失败时忽略
                    try {
                        // Servers that do not support the command may reply with an error or
                        // throw; either way the session continues with the client-side UTF-8
                        // encoding.
                        ftpClient.sendCommand("OPTS UTF8 ON")
                    } catch (e: Exception) {
                    }
                    
                    // Passive mode makes later listings and transfers open their data connections
                    // from the client side; it is set here so every later listFiles call uses it.
                    ftpClient.enterLocalPassiveMode()
                    
                    // This is the only path that reaches CONNECTED for ftpClient, and it happens
                    // after login and mode setup have both finished.
                    withContext(Dispatchers.Main) {
                        connectionState.value = ConnectionState.CONNECTED
                        ftpStatus.value = "状态: 已连接"
                        appendLog("状态: 已连接")
                        callback?.onConnectionSuccess()
                    }
                } catch (e: IOException) {
                    // Any IOException from connect, login or the mode commands lands here; the
                    // socket is closed if it is still open so a later connect starts clean.
                    if (ftpClient.isConnected) {
                        try {
                            ftpClient.disconnect()
                        } catch (ignored: IOException) {
                        }
                    }
                    withContext(Dispatchers.Main) {
                        val errorMsg = "错误: ${e.message}"
                        connectionState.value = ConnectionState.CONNECTION_ERROR
                        ftpStatus.value = errorMsg
                        appendLog(errorMsg)
                        callback?.onConnectionFailed(ConnectionState.CONNECTION_ERROR, errorMsg)
                    }
                }
            }
        )
    }
    
    /**
     * 断开FTP连接
     */
    fun disconnect() {
        // Does nothing when ftpClient reports it is not connected, so calling it twice is
        // harmless.
        launchIO(
            block = {
                if (ftpClient.isConnected()) {
                    try {
                        // logout() comes first so the server ends the session before the socket
                        // closes. If it throws, the socket is still closed and the error is shown
                        // instead.
                        try {
                            ftpClient.logout()
                        } finally {
                            ftpClient.disconnect()
                        }
                        
                        // Reached only when both logout and disconnect completed without an
                        // IOException.
                        withContext(Dispatchers.Main) {
                            ftpStatus.value = "状态: 已断开"
                            appendLog("状态: 已断开")
                        }
                    } catch (e: IOException) {
                        withContext(Dispatchers.Main) {
                            ftpStatus.value = "错误: ${e.message}"
                            appendLog("错误: ${e.message}")
                        }
                    }
                }
            }
        )
    }
    
    /**
     * 是否已连接到FTP服务器
     */
    fun isConnected(): Boolean {
        // Reports whether the control socket is open; it does not show whether login succeeded.
        return ftpClient.isConnected
    }
    
    /**
     * 列出指定路径下的文件
     */
    fun listFiles(path: String) {
        // The check runs on the caller's thread before launching, so a session lost afterwards
        // shows up as an IOException inside the block instead.
        if (!ftpClient.isConnected) {
            appendLog("错误: 未连接到FTP服务器")
            return
        }
        
        launchIO(
            block = {
                try {
                    // The listing includes directories; fileList receives them unfiltered.
                    val files = ftpClient.listFiles(path)
                    withContext(Dispatchers.Main) {
                        // toList copies the array into a List so it fits the LiveData type.
                        fileList.value = files.toList()
                        appendLog("成功列举文件数量: ${files.size}")
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        appendLog("错误: 无法列出文件 - ${e.message}")
                    }
                }
            }
        )
    }
    
    /**
     * 列出指定路径下的所有媒体文件
     */
    fun listAllMediaFiles(path: String = "", callback: FileListCallback? = null) {
        if (!ftpClient.isConnected) {
            val errorMsg = "错误: 未连接到FTP服务器"
            appendLog(errorMsg)
            callback?.onFileListError(errorMsg)
            return
        }
        
        launchIO(
            block = {
                try {
                    val files = ftpClient.listFiles(path)
                    // Directories are dropped first, then each remaining name is checked with
                    // downloadManager's media rule.
                    val mediaFiles = files.filter { file ->
                        !file.isDirectory && isMediaFile(file.name)
                    }
                    
                    withContext(Dispatchers.Main) {
                        appendLog("成功列举媒体文件数量: ${mediaFiles.size}")
                        // Unlike the other listing methods, the result is only handed to the
                        // callback and is not stored in any LiveData.
                        callback?.onFileListReady(mediaFiles)
                    }
                } catch (e: IOException) {
                    val errorMsg = "获取媒体文件列表失败: ${e.message}"
                    withContext(Dispatchers.Main) {
                        appendLog(errorMsg)
                        callback?.onFileListError(errorMsg)
                    }
                }
            }
        )
    }
    
    /**
     * 下载文件
     */
    fun downloadFile(ftpFile: FTPFile, remotePath: String = "") {
        // Only the ftpClient session is checked here, but the download uses the server and
        // credentials from getFtpConnectionConfig, which may differ from those passed to connect.
        if (!ftpClient.isConnected) {
            appendLog("错误: 未连接到FTP服务器")
            return
        }
        
        launchIO(
            block = {
                try {
                    val config = getFtpConnectionConfig()
                    // A single file is sent through the batch API as a one-element list, so
                    // successCount is either 0 or 1 here.
                    downloadManager.downloadFilesBatch(
                        files = listOf(ftpFile),
                        ftpServer = config.server,
                        ftpPort = config.port,
                        username = config.username,
                        password = config.password,
                        remotePath = remotePath,
                        callback = object : FtpClientDownloadManager.DownloadCallback {
                            override fun onDownloadComplete(successCount: Int, failCount: Int) {
                                // successCount > 0 marks the one file as downloaded; only then is
                                // the source considered for deletion.
                                if (successCount > 0) {
                                    appendLog("文件下载成功: ${ftpFile.name}")
                                    // 下载成功后按设置删除服务器上的源文件
                                    if (deleteAfterDownload) {
                                        // The delete goes through ftpClient with the same
                                        // remotePath used for the download, so both must refer to
                                        // the same server directory.
                                        deleteFtpFile(ftpFile.name, remotePath)
                                    }
                                } else {
                                    appendLog("文件下载失败: ${ftpFile.name}")
                                }
                            }
                            
                            override fun onDownloadError(error: String) {
                                appendLog(error)
                            }
                        }
                    )
                } catch (e: Exception) {
                    // Catches exceptions thrown directly by downloadFilesBatch; per-file failures
                    // come through onDownloadError or a zero successCount instead.
                    appendLog("下载错误: ${e.message}")
                }
            }
        )
    }
    
    /**
     * 批量下载文件
     */
    fun downloadFiles(files: List<FTPFile>, remotePath: String = "", callback: DownloadCallback? = null) {
        // The precondition failure is reported both to the log and to the caller's callback, which
        // the batch path always receives on the main thread.
        if (!ftpClient.isConnected) {
            val errorMsg = "错误: 未连接到FTP服务器"
            appendLog(errorMsg)
            callback?.onDownloadError(errorMsg)
            return
        }
        
        launchIO(
            block = {
                try {
                    // 在主线程显示开始下载提示
                    withContext(Dispatchers.Main) {
                        // Logged before downloading starts, so the start message always appears
                        // ahead of any result message.
                        appendLog("开始批量下载 ${files.size} 个文件...")
                    }
                    
                    // 获取FTP连接配置
                    val config = getFtpConnectionConfig()
                    
                    // 在IO线程中执行下载任务
                    withContext(Dispatchers.IO) {
                        // The callbacks below may be called from the download thread, so each one
                        // relaunches on Dispatchers.Main before touching the log or the caller's
                        // callback.
                        downloadManager.downloadFilesBatch(
                            files = files,
                            ftpServer = config.server,
                            ftpPort = config.port,
                            username = config.username,
                            password = config.password,
                            remotePath = remotePath,
                            callback = object : FtpClientDownloadManager.DownloadCallback {
                                override fun onDownloadComplete(successCount: Int, failCount: Int) {
                                    // Logged on the calling thread before the main-thread hop, so
                                    // it is written even if the UI side does nothing.
                                    logD("downloadMediaFiles", "下载完成，成功：$successCount 个，失败：$failCount 个")
                                    
                                    // 在主线程显示完成消息
                                    CoroutineScope(Dispatchers.Main).launch {
                                        // For example, 5 files with one failure give successCount
                                        // 4 and failCount 1, which is the pair passed to the
                                        // caller.
                                        val message = "批量下载完成，成功：$successCount 个，失败：$failCount 个"
                                        appendLog(message)
                                        callback?.onDownloadComplete(successCount, failCount)
                                    }
                                }
                                
                                override fun onDownloadError(error: String) {
                                    // Errors are forwarded one at a time; onDownloadComplete may
                                    // still follow later for the same batch.
                                    CoroutineScope(Dispatchers.Main).launch {
                                        appendLog(error)
                                        callback?.onDownloadError(error)
                                    }
                                }
                            }
                        )
                    }
                } catch (e: Exception) {
                    // 在主线程显示错误
                    val errorMsg = "批量下载失败: ${e.message}"
                    // Covers exceptions thrown out of downloadFilesBatch itself; the caller then
                    // gets onDownloadError with the "batch download failed" message instead of a
                    // completion.
                    withContext(Dispatchers.Main) {
                        appendLog(errorMsg)
                        callback?.onDownloadError(errorMsg)
                    }
                }
            }
        )
    }
    
    /**
     * 下载进度信息数据类
     */
    data class DownloadProgress(
        val fileName: String,
        val progress: Float,
        val totalSize: Long
    )
    
    /**
     * 下载结果回调
     */
    interface DownloadCallback {
        /**
         * Called on the main thread by downloadFiles; failCount counts files that did not
         * download.
         */
        fun onDownloadComplete(successCount: Int, failCount: Int)
        fun onDownloadError(error: String)
    }
    
    /**
     * 应用程序退出时断开连接
     */
    override fun onCleared() {
        // The FTPClient close repeats disconnect's logout-then-disconnect order, but IOExceptions
        // are swallowed because nothing is left to show them.
        super.onCleared()
        // The ViewModel's own scope is already cancelled here, so the close runs in a separate
        // scope; onCleared does not wait for it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The ftpClient session is closed first; an IOException there does not stop the
                // AndroidFtpClient step below, because it sits outside that try.
                if (ftpClient.isConnected) {
                    try {
                        ftpClient.logout()
                    } finally {
                        ftpClient.disconnect()
                    }
                }
            } catch (e: IOException) {
            }
            // The AndroidFtpClient connection is closed only if the flag says it was opened.
            if (isAndroidFtpConnected) {
                try {
                    androidFtpClient.disconnect()
                    isAndroidFtpConnected = false
                } catch (e: Exception) {
                }
            }
        }
    }
    
    /**
     * 连接到MQTT服务器
     */
    fun connectMqtt(
        broker: String,
        port: Int,
        clientId: String,
        username: String? = null,
        password: String? = null,
        callback: MqttCallback? = null
    ) {
        // The callback is remembered even when null, replacing any earlier one, so disconnectMqtt
        // reports to whatever was passed last.
        this.mqttCallback = callback
        mqttStatus.postValue("正在连接MQTT服务器...")
        
        launchIO(
            block = {
                try {
                    // 模拟MQTT连接过程
                    withContext(Dispatchers.Main) {
                        // No broker connection is made: mqttConnected becomes true and the
                        // callback fires right away, whatever the broker, port or credentials.
                        mqttConnected.value = true
                        mqttStatus.value = "MQTT已连接 (模拟)"
                        callback?.onMqttConnected()
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        mqttConnected.value = false
                        mqttStatus.value = "MQTT连接失败: ${e.message}"
                        callback?.onMqttError(e.message ?: "未知错误")
                    }
                }
            }
        )
    }
    
    /**
     * 断开MQTT连接
     */
    fun disconnectMqtt() {
        // Clears mqttConnected and reports to the stored callback, so later subscribe and publish
        // calls are refused.
        launchIO(
            block = {
                try {
                    withContext(Dispatchers.Main) {
                        mqttConnected.value = false
                        mqttStatus.value = "MQTT未连接"
                        mqttCallback?.onMqttDisconnected()
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        mqttStatus.value = "MQTT断开失败: ${e.message}"
                        mqttCallback?.onMqttError(e.message ?: "未知错误")
                    }
                }
            }
        )
    }
    
    /**
     * 订阅MQTT主题
     */
    fun subscribeMqttTopic(topic: String) {
        // The state is read on the caller's thread; after disconnectMqtt it reads false once the
        // main-thread update has run.
        if (mqttConnected.value != true) {
            appendLog("错误: MQTT未连接")
            return
        }
        
        launchIO(
            block = {
                try {
                    withContext(Dispatchers.Main) {
                        appendLog("已订阅主题: $topic (模拟)")
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        appendLog("订阅失败: ${e.message}")
                    }
                }
            }
        )
    }
    
    /**
     * 发布MQTT消息
     */
    fun publishMqttMessage(topic: String, message: String) {
        // Same gate as subscribeMqttTopic: only a true mqttConnected lets the message through.
        if (mqttConnected.value != true) {
            appendLog("错误: MQTT未连接")
            return
        }
        
        launchIO(
            block = {
                try {
                    withContext(Dispatchers.Main) {
                        appendLog("已发布消息到主题: $topic (模拟)")
                        appendLog("消息内容: $message")
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        appendLog("发布失败: ${e.message}")
                    }
                }
            }
        )
    }
    
    /**
     * MQTT回调接口
     */
    interface MqttCallback {
        /**
         * onMqttMessageReceived is never called by this class.
         */
        fun onMqttConnected()
        fun onMqttDisconnected()
        fun onMqttMessageReceived(topic: String, message: String)
        fun onMqttError(error: String)
    }
    
    /**
     * 开始连接状态检查
     */
    fun startConnectionStatusCheck(callback: ConnectionStatusCallback) {
        // The check chain is run on the main thread because its hooks call UI-facing callbacks
        // directly.
        launchIO(
            block = {
                try {
                    withContext(Dispatchers.Main) {
                        checkDeviceWifiStatus(callback)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        callback.onConnectionFailed("连接状态检查失败: ${e.message}")
                    }
                }
            }
        )
    }
    
    // 扩展功能：列出特定路径下的所有图片文件
    fun listImageFiles(path: String = "") {
        if (!ftpClient.isConnected) {
            appendLog("错误: 未连接到FTP服务器")
            return
        }
        
        launchIO(
            block = {
                try {
                    val files = ftpClient.listFiles(path)
                    // The extension from downloadManager.getFileExtension is lowercased before the
                    // lookup, so "A.JPG" is compared as "jpg"; audio and video below follow the
                    // same rule with their own extension lists.
                    val imageFiles = files.filter { file ->
                        !file.isDirectory && downloadManager.getImageExtensions().contains(downloadManager.getFileExtension(file.name).lowercase())
                    }
                    
                    withContext(Dispatchers.Main) {
                        imageList.value = imageFiles
                        appendLog("成功列举图片文件数量: ${imageFiles.size}")
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        appendLog("错误: 无法列出图片文件 - ${e.message}")
                    }
                }
            }
        )
    }
    
    // 扩展功能：列出特定路径下的所有音频文件
    fun listAudioFiles(path: String = "") {
        if (!ftpClient.isConnected) {
            appendLog("错误: 未连接到FTP服务器")
            return
        }
        
        launchIO(
            block = {
                try {
                    // Same filtering as listImageFiles, using the audio extension list and
                    // publishing to audioList.
                    val files = ftpClient.listFiles(path)
                    val audioFiles = files.filter { file ->
                        !file.isDirectory && downloadManager.getAudioExtensions().contains(downloadManager.getFileExtension(file.name).lowercase())
                    }
                    
                    withContext(Dispatchers.Main) {
                        audioList.value = audioFiles
                        appendLog("成功列举音频文件数量: ${audioFiles.size}")
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        appendLog("错误: 无法列出音频文件 - ${e.message}")
                    }
                }
            }
        )
    }
    
    // 扩展功能：列出特定路径下的所有视频文件
    fun listVideoFiles(path: String = "") {
        if (!ftpClient.isConnected) {
            appendLog("错误: 未连接到FTP服务器")
            return
        }
        
        launchIO(
            block = {
                try {
                    // Same filtering as listImageFiles, using the video extension list and
                    // publishing to videoList.
                    val files = ftpClient.listFiles(path)
                    val videoFiles = files.filter { file ->
                        !file.isDirectory && downloadManager.getVideoExtensions().contains(downloadManager.getFileExtension(file.name).lowercase())
                    }
                    
                    withContext(Dispatchers.Main) {
                        videoList.value = videoFiles
                        appendLog("成功列举视频文件数量: ${videoFiles.size}")
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        appendLog("错误: 无法列出视频文件 - ${e.message}")
                    }
                }
            }
        )
    }
    
    // 扩展功能：获取本地图片文件列表
    fun getLocalImageFiles(): List<File> {
        // These local getters read the device's storage through downloadManager and do not touch
        // either FTP connection.
        return downloadManager.getLocalImageFiles()
    }
    
    // 扩展功能：获取本地音频文件列表
    fun getLocalAudioFiles(): List<File> {
        return downloadManager.getLocalAudioFiles()
    }
    
    // 扩展功能：获取本地视频文件列表
    fun getLocalVideoFiles(): List<File> {
        return downloadManager.getLocalVideoFiles()
    }
    
    // 扩展功能：获取图片文件夹路径
    fun getImagesFolderPath(): String {
        // The folder path getters come from downloadManager and are the folders its local file
        // lists are read from.
        return downloadManager.getImagesFolderPath()
    }
    
    // 扩展功能：获取音频文件夹路径
    fun getAudioFolderPath(): String {
        return downloadManager.getAudioFolderPath()
    }
    
    // 扩展功能：获取视频文件夹路径
    fun getVideoFolderPath(): String {
        return downloadManager.getVideoFolderPath()
    }
    
    // 获取指定文件夹下的文件列表
    fun getLocalFilesInFolder(folderName: String): List<File> {
        // Passes folderName straight to downloadManager.
        return downloadManager.getLocalFilesInFolder(folderName)
    }
    
    // 使用AndroidFtpClient的方法
    /**
     * 使用AndroidFtpClient连接到FTP服务器
     */
    fun connectWithAndroidFtpClient(
        server: String,
        port: Int,
        user: String,
        pass: String,
        callback: ConnectionCallback? = null
    ) {
        // Shares connectionState and ftpStatus with connect, so the screen shows whichever client
        // changed them last.
        connectionState.postValue(ConnectionState.CONNECTING)
        ftpStatus.postValue("状态: 使用AndroidFtpClient连接中...")
        
        launchIO(
            block = {
                try {
                    // The flag is set only when connect returns without throwing; any exception
                    // skips it and goes to CONNECTION_ERROR.
                    androidFtpClient.connect(server, port, user, pass)
                    isAndroidFtpConnected = true
                    
                    withContext(Dispatchers.Main) {
                        connectionState.value = ConnectionState.CONNECTED
                        ftpStatus.value = "状态: AndroidFtpClient已连接"
                        appendLog("状态: AndroidFtpClient已连接")
                        callback?.onConnectionSuccess()
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        val errorMsg = "AndroidFtpClient连接错误: ${e.message}"
                        // Any exception, not only IOException, ends here; isAndroidFtpConnected
                        // keeps its earlier value.
                        connectionState.value = ConnectionState.CONNECTION_ERROR
                        ftpStatus.value = errorMsg
                        appendLog(errorMsg)
                        callback?.onConnectionFailed(ConnectionState.CONNECTION_ERROR, errorMsg)
                    }
                }
            }
        )
    }
    
    /**
     * 检查AndroidFtpClient连接状态
     */
    suspend fun isAndroidFtpClientConnected(): Boolean {
        // Asks the client itself, so it can differ from the flag returned by
        // isAndroidFtpClientConnectedSync if the connection dropped on its own.
        return androidFtpClient.isConnected()
    }
    
    /**
     * 同步检查AndroidFtpClient连接状态
     */
    fun isAndroidFtpClientConnectedSync(): Boolean {
        // Returns the flag maintained by this class; every AndroidFtpClient operation below gates
        // on this value.
        return isAndroidFtpConnected
    }
    
    /**
     * 使用AndroidFtpClient列出文件
     * @param path 远程路径，默认为当前目录
     */
    fun listFilesWithAndroidFtpClient(path: String = ".") {
        // The connection check runs inside the launched block, unlike the ftpClient methods, so
        // the error is logged from the main thread.
        launchIO(
            block = {
                try {
                    if (!isAndroidFtpClientConnectedSync()) {
                        withContext(Dispatchers.Main) {
                            appendLog("错误: 未连接到FTP服务器")
                        }
                        return@launchIO
                    }
                    
                    // The default path "." lists the session's current directory.
                    val files = androidFtpClient.list(path)
                    
                    withContext(Dispatchers.Main) {
                        appendLog("AndroidFtpClient列出文件成功，共${files.size}个文件:")
                        files.forEach { file ->
                            val type = if (file.isDirectory) "DIR" else "FILE"
                            // Only regular files get a byte count; directories and other entry
                            // types are shown without one.
                            val sizeInfo = if (file.isFile) " (${file.size}字节)" else ""
                            appendLog("  [$type] ${file.name}$sizeInfo")
                        }
                        // Writes to the same fileList as listFiles, replacing any ftpClient
                        // listing.
                        fileList.value = files.toList()
                    }
                    
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        appendLog("AndroidFtpClient列出文件错误: ${e.message}")
                    }
                }
            }
        )
    }
    
    /**
     * 使用AndroidFtpClient下载文件
     * @param remotePath 远程文件路径
     * @param localFile 本地文件对象
     * @param onProgress 进度回调
     */
    fun downloadFileWithAndroidFtpClient(
        remotePath: String,
        localFile: File,
        onProgress: ((Long) -> Unit)? = null
    ) {
        launchIO(
            block = {
                try {
                    if (!isAndroidFtpClientConnectedSync()) {
                        withContext(Dispatchers.Main) {
                            appendLog("错误: 未连接到FTP服务器")
                        }
                        return@launchIO
                    }
                    
                    // Progress values go straight to onProgress on whatever thread
                    // androidFtpClient uses; a false result means the client reported failure
                    // without throwing.
                    val success = androidFtpClient.downloadFile(remotePath, localFile, onProgress)
                    
                    withContext(Dispatchers.Main) {
                        if (success) {
                            appendLog("AndroidFtpClient下载成功: $remotePath -> ${localFile.absolutePath}")
                        } else {
                            appendLog("AndroidFtpClient下载失败: $remotePath")
                        }
                    }
                    
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        appendLog("AndroidFtpClient下载错误: ${e.message}")
                    }
                }
            }
        )
    }
    
    /**
     * 使用AndroidFtpClient上传文件
     * @param localFile 本地文件对象
     * @param remotePath 远程文件路径
     * @param onProgress 进度回调
     */
    fun uploadFileWithAndroidFtpClient(
        localFile: File,
        remotePath: String,
        onProgress: ((Long) -> Unit)? = null
    ) {
        launchIO(
            block = {
                try {
                    if (!isAndroidFtpClientConnectedSync()) {
                        withContext(Dispatchers.Main) {
                            appendLog("错误: 未连接到FTP服务器")
                        }
                        return@launchIO
                    }
                    
                    // As with the download, onProgress is passed through unchanged and is not
                    // switched to the main thread.
                    val success = androidFtpClient.uploadFile(localFile, remotePath, onProgress)
                    
                    withContext(Dispatchers.Main) {
                        if (success) {
                            appendLog("AndroidFtpClient上传成功: ${localFile.absolutePath} -> $remotePath")
                        } else {
                            appendLog("AndroidFtpClient上传失败: ${localFile.absolutePath}")
                        }
                    }
                    
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        appendLog("AndroidFtpClient上传错误: ${e.message}")
                    }
                }
            }
        )
    }
    
    /**
     * 断开AndroidFtpClient连接
     */
    fun disconnectAndroidFtpClient() {
        launchIO(
            block = {
                try {
                    // The flag is cleared only if disconnect does not throw; after an exception it
                    // still reads as connected.
                    androidFtpClient.disconnect()
                    isAndroidFtpConnected = false
                    
                    withContext(Dispatchers.Main) {
                        appendLog("AndroidFtpClient已断开连接")
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        appendLog("AndroidFtpClient断开连接错误: ${e.message}")
                    }
                }
            }
        )
    }
    
    /**
     * 上传OTA升级文件到FTP服务器
     * @param otaFile OTA升级文件对象
     * @param callback 上传结果回调函数，参数：(success: Boolean, message: String) -> Unit
     * @param onProgress 进度回调函数，参数：(progress: Int, transferred: Long, total: Long) -> Unit
     */
    fun uploadOtaFile(
        otaFile: File,
        callback: (Boolean, String) -> Unit,
        onProgress: ((Int, Long, Long) -> Unit)? = null
    ) {
        // The remote name is fixed and does not depend on otaFile's own name, so every OTA upload
        // overwrites the same remote file.
        val fileName = "OTA_FW_AICOREPRO_RELEASE_.bin"
        
        launchIO(
            block = {
                try {
                    // 检查AndroidFtpClient连接状态
                    if (!isAndroidFtpClientConnectedSync()) {
                            // The callback gets exactly one result per call, on the main thread,
                            // whether it is an error here or the final outcome below.
                            withContext(Dispatchers.Main) {
                            val errorMsg = "未连接到FTP服务器，请先连接"
                            callback(false, errorMsg)
                            }
                            return@launchIO
                        }
                        
                    // 检查OTA文件是否存在
                    if (!otaFile.exists() || !otaFile.isFile) {
                            // A missing path and a directory are both rejected before any bytes
                            // are sent.
                            withContext(Dispatchers.Main) {
                            val errorMsg = "OTA升级文件不存在: ${otaFile.absolutePath}"
                            callback(false, errorMsg)
                            }
                            return@launchIO
                        }
                    
                    // Read once up front; the percentage and the final 100% report both use this
                    // size.
                    val fileSize = otaFile.length()
                        
                    withContext(Dispatchers.Main) {
                        appendLog("开始上传OTA升级文件: $fileName")
                        appendLog("文件大小: ${formatFileSize(fileSize)}")
                    }
                    
                    // 记录最近一次上传的字节数
                    var lastProgress = 0L
                    
                    // 使用Handler在主线程中更新UI
                    val handler = Handler(Looper.getMainLooper())
                    // The percentage is computed in Long before toInt, so large files do not
                    // overflow: 524288 bytes uploaded of 2097152 gives 524288*100/2097152 = 25. An
                    // empty file always reports 0. Each progress call posts its own log line and
                    // onProgress call to the main looper.
                    val progressCallback: (Long) -> Unit = { uploaded ->
                        lastProgress = uploaded
                        val progress = if (fileSize > 0) (uploaded * 100 / fileSize).toInt() else 0
                        
                        // 在主线程中更新UI
                        handler.post {
                            // 更新日志显示
                            appendLog("上传进度: $progress% (${formatFileSize(uploaded)} / ${formatFileSize(fileSize)})")
                            
                            // 调用进度回调
                            onProgress?.invoke(progress, uploaded, fileSize)
                        }
                    }
                    
                    // 上传文件
                    val uploadSuccess = androidFtpClient.uploadFile(otaFile, fileName, progressCallback)
                    
                    // After success onProgress is also invoked with 100 and the full size, so the
                    // caller sees a final 100% even if the last chunk callback did not land on it.
                    withContext(Dispatchers.Main) {
                        if (uploadSuccess) {
                            appendLog("OTA升级文件上传成功: $fileName")
                            // 上传完成时调用100%进度回调
                            onProgress?.invoke(100, fileSize, fileSize)
                            // The success message is passed to the callback after the 100%
                            // progress report.
                            callback(true, "OTA升级文件上传成功")
                        } else {
                            val errorMsg = "OTA升级文件上传失败: $fileName"
                            appendLog(errorMsg)
                            callback(false, errorMsg)
                        }
                    }
                        
                } catch (e: Exception) {
                    // Exceptions from the file checks, the upload or the progress setup all end
                    // here, and the callback still gets exactly one failure.
                    withContext(Dispatchers.Main) {
                        val errorMsg = "上传OTA升级文件时发生异常: ${e.message}"
                        appendLog(errorMsg)
                        callback(false, errorMsg)
                    }
                }
            }
        )
    }
}
