/*
 * Implements a debug screen for exercising an FTP client, uploading OTA firmware files and running
 * a quick MQTT round trip, with all protocol work delegated to the view model. initView creates
 * the file adapter, wires the buttons, subscribes to the view model's LiveData and then restores
 * the saved FTP fields. Most actions report by assigning logOutput, whose observer replaces the
 * whole log view text, so each new message supersedes the previous one rather than appending. The
 * OTA path runs in a fixed order: pickOtaFile checks the connection, handleSelectedUri copies the
 * picked content into an app directory, promptVersionAndUpload asks for a version, and
 * renameAndUploadOtaFile shows a progress dialog that upload callbacks update and finally dismiss.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugFtpBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.ui.adapter.FtpFileAdapter
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugFtpViewModel
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.OtaFileUtils
import java.io.File
import java.io.FileOutputStream
import java.util.Date

/**
 * Binds the activity_debug_ftp layout to DebugFtpViewModel through the base class, which supplies
 * mBinding and mViewModel to every method here.
 */
class DebugFtpActivity :
    BaseMvvmActivity<ActivityDebugFtpBinding, DebugFtpViewModel>(R.layout.activity_debug_ftp) {

    /**
     * Assigned in setupFileAdapter, which initView runs before observeViewModel, because the list
     * observers call submitList on it as soon as they are registered.
     */
    private lateinit var fileAdapter: FtpFileAdapter

    /**
     * The three dialog references exist only while an OTA upload dialog is open;
     * dismissProgressDialog nulls them so late progress callbacks fall through the safe calls.
     */
    private var progressDialog: AlertDialog? = null
    private var progressBar: ProgressBar? = null
    private var progressTitle: TextView? = null

    // 在Activity类中注册文件选择结果回调
    private val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri ?: return@registerForActivityResult
        // The picker returns null when the user backs out, and the guard above returns silently in
        // that case, so only a real selection starts the copy and upload flow.
        handleSelectedUri(uri)
    }

    /**
     * Tapping a row downloads that single file; the multi-file buttons go through getSelectedFiles
     * or currentList instead.
     */
    private fun setupFileAdapter() {
        fileAdapter = FtpFileAdapter { file ->
            mViewModel.downloadFile(file)
        }
        mBinding.rvFtpFiles.apply {
            layoutManager = LinearLayoutManager(this@DebugFtpActivity)
            adapter = fileAdapter
        }
    }

    private fun observeViewModel() {
        // Several observers write the same status view (this one, connectionState, the media lists
        // and download progress), so whichever LiveData emits last decides what is shown.
        mViewModel.ftpStatus.observe(this) { status ->
            mBinding.tvFtpStatus.text = status
        }

        // The plain, image, audio and video lists all feed the one adapter, so it shows only the
        // most recently emitted list, and "download all" acts on that list.
        mViewModel.fileList.observe(this) { files ->
            fileAdapter.submitList(files)
        }

        // Assigns rather than appends, so every write to logOutput elsewhere overwrites the
        // visible log.
        mViewModel.logOutput.observe(this) { log ->
            mBinding.tvLogOutput.text = log
        }

        // 观察连接状态变化
        mViewModel.connectionState.observe(this) { state ->
            when (state) {
                // Each connection state maps to a fixed status line; these override any text set
                // by the ftpStatus observer.
                DebugFtpViewModel.ConnectionState.CONNECTED -> {
                    mBinding.tvFtpStatus.text = "AndroidFtpClient状态: 已连接"
                }

                DebugFtpViewModel.ConnectionState.CONNECTING -> {
                    mBinding.tvFtpStatus.text = "AndroidFtpClient状态: 连接中..."
                }

                DebugFtpViewModel.ConnectionState.DISCONNECTED -> {
                    mBinding.tvFtpStatus.text = "AndroidFtpClient状态: 已断开"
                }

                DebugFtpViewModel.ConnectionState.LOGIN_FAILED -> {
                    mBinding.tvFtpStatus.text = "AndroidFtpClient状态: 登录失败"
                }

                DebugFtpViewModel.ConnectionState.CONNECTION_FAILED -> {
                    mBinding.tvFtpStatus.text = "AndroidFtpClient状态: 连接失败"
                }

                DebugFtpViewModel.ConnectionState.CONNECTION_ERROR -> {
                    mBinding.tvFtpStatus.text = "AndroidFtpClient状态: 连接异常"
                }
            }
        }

        // =================== MQTT状态观察 ===================

        // 观察MQTT状态变化
        mViewModel.mqttStatus.observe(this) { status ->
            mViewModel.logOutput.value = "MQTT状态: $status"
        }

        // 观察MQTT连接状态
        mViewModel.mqttConnected.observe(this) { isConnected ->
            if (isConnected) {
                // Writing back into logOutput from inside an observer is allowed on the main
                // thread and immediately re-renders the log view through the logOutput observer.
                mViewModel.logOutput.value = "MQTT连接状态: 已连接"
            } else {
                mViewModel.logOutput.value = "MQTT连接状态: 未连接"
            }
        }

        // 观察图片文件列表
        mViewModel.imageList.observe(this) { images ->
            fileAdapter.submitList(images)
            // Reports the count of the list just submitted, e.g. three images give "已加载 3 个图片文件".
            mBinding.tvFtpStatus.text = "状态: 已加载 ${images.size} 个图片文件"
        }

        // 观察音频文件列表（包括录音）
        mViewModel.audioList.observe(this) { audios ->
            fileAdapter.submitList(audios)
            mBinding.tvFtpStatus.text = "状态: 已加载 ${audios.size} 个音频文件（包括录音）"
        }

        // 观察视频文件列表
        mViewModel.videoList.observe(this) { videos ->
            fileAdapter.submitList(videos)
            mBinding.tvFtpStatus.text = "状态: 已加载 ${videos.size} 个视频文件"
        }

        // 观察下载进度
        mViewModel.downloadProgress.observe(this) { progress ->
            mBinding.tvFtpStatus.text =
                "下载进度: ${progress.fileName} - ${"%.2f".format(progress.progress)}%"
            // progress is a percentage rendered with two decimals, e.g. 42.5 shows "42.50%"; at
            // 100 or more the completion message replaces it.
            if (progress.progress >= 100) {
                mBinding.tvFtpStatus.text = "下载完成: ${progress.fileName}"
            }
        }
    }

    private fun setupClickListeners() {
        // 传统FTP连接
        mBinding.btnConnectFtp.setOnClickListener {
            val server = mBinding.etFtpServer.text.toString()
            // An empty or non-numeric port field falls back to 21 before anything else sees it.
            val port = mBinding.etFtpPort.text.toString().toIntOrNull() ?: 21
            val username = mBinding.etFtpUsername.text.toString()
            val password = mBinding.etFtpPassword.text.toString()

            // 保存FTP连接设置
            saveFtpSettings(server, port, username, password)

            // Unlike the AndroidFtpClient button, this path does no field validation;
            // saveFtpSettings substitutes defaults for storage, but connect receives the values
            // exactly as typed.
            mViewModel.connect(server, port, username, password)
        }

        // 使用AndroidFtpClient连接
        mBinding.btnConnectAndroidFtpClient?.setOnClickListener {
            val server = mBinding.etFtpServer.text.toString()
            val port = mBinding.etFtpPort.text.toString().toIntOrNull() ?: 21
            val username = mBinding.etFtpUsername.text.toString()
            val password = mBinding.etFtpPassword.text.toString()

            // All three text fields must be non-empty; the port is not checked beyond the fallback
            // above.
            if (server.isNotEmpty() && username.isNotEmpty() && password.isNotEmpty()) {
                // 保存FTP连接设置
                saveFtpSettings(server, port, username, password)

                // The callback only reports the result into the log; the connectionState observer
                // handles the status line separately.
                mViewModel.connectWithAndroidFtpClient(server, port, username, password, object :
                    DebugFtpViewModel.ConnectionCallback {
                    override fun onConnectionSuccess() {
                        mViewModel.logOutput.value = "AndroidFtpClient连接测试成功！"
                    }

                    override fun onConnectionFailed(
                        state: DebugFtpViewModel.ConnectionState,
                        error: String
                    ) {
                        mViewModel.logOutput.value = "AndroidFtpClient连接测试失败: $error"
                    }
                })
            } else {
                mViewModel.logOutput.value = "请填写完整的FTP连接信息"
            }
        }

        // 断开AndroidFtpClient连接
        mBinding.btnDisconnectAndroidFtpClient?.setOnClickListener {
            mViewModel.disconnectAndroidFtpClient()
        }

        // AndroidFtpClient文件操作
        mBinding.btnListFilesAndroidFtpClient?.setOnClickListener {
            mViewModel.listFilesWithAndroidFtpClient("")
        }

        mBinding.btnUploadTestAndroidFtpClient?.setOnClickListener {
            // Written to internal storage and overwritten on each tap; the timestamp makes each
            // upload's content differ so a later download can be told apart.
            val testFile = File(filesDir, "test_upload.txt")
            try {
                testFile.writeText("这是一个测试上传文件，时间: ${Date()}")
                // A write failure is caught before the upload call, so nothing is sent when the
                // local file cannot be created.
                mViewModel.uploadFileWithAndroidFtpClient(testFile, "test_upload.txt")
            } catch (e: Exception) {
                mViewModel.logOutput.value = "创建测试文件失败: ${e.message}"
            }
        }

        mBinding.btnDownloadTestAndroidFtpClient?.setOnClickListener {
            // Downloads the same remote name the upload button writes, so upload first for this
            // test to find the file.
            val localFile = File(filesDir, "test_download.txt")
            mViewModel.downloadFileWithAndroidFtpClient("test_upload.txt", localFile) { bytes ->
                mViewModel.logOutput.value = "下载进度: $bytes bytes"
            }
        }

        mBinding.btnDisconnectFtp.setOnClickListener {
            mViewModel.disconnect()
        }

        mBinding.btnListFiles.setOnClickListener {
            mViewModel.listFiles("")
        }

        // 删除远程文件开关
        mBinding.cbDeleteAfterDownload.setOnCheckedChangeListener { _, isChecked ->
            mViewModel.setDeleteAfterDownload(isChecked)
        }

        // 图片文件管理
        mBinding.btnListImages.setOnClickListener {
            mViewModel.listImageFiles("")
        }

        mBinding.btnListAudios.setOnClickListener {
            mViewModel.listAudioFiles("")
        }

        mBinding.btnListVideos.setOnClickListener {
            mViewModel.listVideoFiles("")
        }

        mBinding.btnListAllMedia.setOnClickListener {
            mViewModel.listAllMediaFiles("")
        }

        // 下载选中的文件
        mBinding.btnDownloadSelected.setOnClickListener {
            // Only the rows the adapter has marked are downloaded; an empty selection logs a hint
            // instead of calling the view model.
            val files = fileAdapter.getSelectedFiles()
            if (files.isNotEmpty()) {
                mViewModel.downloadFiles(files)
            } else {
                mViewModel.logOutput.value = "请先选择要下载的文件"
            }
        }

        // 下载所有文件
        mBinding.btnDownloadAll.setOnClickListener {
            // currentList is whichever list was submitted last, plain or media.
            val files = fileAdapter.currentList
            if (files.isNotEmpty()) {
                mViewModel.downloadFiles(files)
            } else {
                mViewModel.logOutput.value = "当前没有文件可下载"
            }
        }

        // 全选功能
        mBinding.btnSelectAll.setOnClickListener {
            fileAdapter.selectAll()
            // The reported count is the size of the whole current list, which selectAll is
            // expected to mark entirely.
            mViewModel.logOutput.value = "已全选 ${fileAdapter.currentList.size} 个文件"
        }

        // 清除选择
        mBinding.btnClearSelection.setOnClickListener {
            fileAdapter.clearSelection()
            mViewModel.logOutput.value = "已清除所有选择"
        }

        // =================== MQTT测试功能 ===================

        // 连接MQTT测试
        mBinding.btnTestMqtt?.setOnClickListener {
            connectMqttTest()
        }

        // 断开MQTT连接
        mBinding.btnDisconnectMqtt?.setOnClickListener {
            mViewModel.disconnectMqtt()
        }

        // 发布MQTT消息
        mBinding.btnPublishMqttMessage?.setOnClickListener {
            val testMessage = "测试消息 - ${Date()}"
            mViewModel.publishMqttMessage("test/topic", testMessage)
        }

        // 显示AndroidFtpClient状态
        mBinding.btnShowAndroidFtpClientStatus?.setOnClickListener {
            showConnectionStatus()
        }

        // 连接后通过系统文件选择器选择OTA文件上传
        mBinding.btnUploadOtaFile?.setOnClickListener {
            pickOtaFile()
        }
    }

    /**
     * 保存FTP连接设置
     * 如果值为空，使用默认设置
     */
    private fun saveFtpSettings(server: String, port: Int, username: String, password: String) {
        // Empty strings and non-positive ports are replaced with built-in defaults before storing,
        // so the restored form is never blank.
        val actualServer = if (server.isEmpty()) "192.168.10.1" else server
        val actualPort = if (port <= 0) 21 else port
        val actualUsername = if (username.isEmpty()) "bk7258" else username
        val actualPassword = if (password.isEmpty()) "123456" else password

        // These preference keys must match those read in restoreFtpSettings.
        SPManager.putString("ftp_debug_server", actualServer)
        SPManager.putInt("ftp_debug_port", actualPort)
        SPManager.putString("ftp_debug_username", actualUsername)
        SPManager.putString("ftp_debug_password", actualPassword)
    }

    /**
     * 恢复FTP连接设置
     * 如果设置为空，使用默认值
     */
    private fun restoreFtpSettings() {
        // An empty string and 0 act as "not saved" markers, which the setText calls below turn
        // into the same defaults saveFtpSettings uses.
        val server = SPManager.getString("ftp_debug_server", "")
        val port = SPManager.getInt("ftp_debug_port", 0)
        val username = SPManager.getString("ftp_debug_username", "")
        val password = SPManager.getString("ftp_debug_password", "")

        // 使用保存的值，如果为空则使用默认值
        mBinding.etFtpServer.setText(server.ifEmpty { "192.168.10.1" })
        mBinding.etFtpPort.setText(
            if (port > 0) port.toString() else "21"
        )
        mBinding.etFtpUsername.setText(username.ifEmpty { "bk7258" })
        mBinding.etFtpPassword.setText(password.ifEmpty { "123456" })
    }

    /**
     * 使用自定义OTA上传
     */
    private fun renameAndUploadOtaFile(originalFile: File, version: String) {
        // Renames the cached copy into the OTA naming format for the given version, then uploads
        // it while driving the progress dialog.
        mViewModel.logOutput.value = "开始处理OTA文件: ${originalFile.name}"

        // 重命名文件为OTA格式
        val otaFile = OtaFileUtils.renameFileToOtaFormat(originalFile, version)
        // A null result from the rename aborts before any dialog is shown, so there is nothing to
        // dismiss.
        if (otaFile == null) {
            ToastUtils.showShort("文件重命名失败")
            mViewModel.logOutput.value = "错误: 文件重命名失败"
            return
        }

        mViewModel.logOutput.value = "文件重命名成功: ${otaFile.name}"

        // 在开始上传前，显示对话框
        showUploadProgressDialog(otaFile.name, otaFile.length())
        // The dialog is shown first so progressBar and progressTitle exist when the first progress
        // callback arrives; the completion callback dismisses it before reporting success or
        // failure.
        mViewModel.uploadOtaFile(otaFile, { success, message ->
            dismissProgressDialog()

            if (success) {
                ToastUtils.showShort("OTA文件上传成功")
                mViewModel.logOutput.value = "OTA文件上传成功: ${otaFile.name}"
            } else {
                ToastUtils.showShort("OTA文件上传失败: $message")
                mViewModel.logOutput.value = "OTA文件上传失败: $message"
            }
        }, { progress, bytesTransferred, totalBytes ->
            updateUploadProgress(progress, bytesTransferred, totalBytes)
        })
    }

    /**
     * 触发文件选择，使用系统文件选择器选择OTA文件
     */
    private fun pickOtaFile() {
        // The picker is opened only with a live AndroidFtpClient connection, so a file is never
        // copied when it cannot be uploaded.
        if (!mViewModel.isAndroidFtpClientConnectedSync()) {
            ToastUtils.showShort("请先连接FTP服务器")
            mViewModel.logOutput.value = "错误: 请先连接FTP服务器"
            return
        }

        // The MIME filter asks the system picker for generic binary content.
        filePickerLauncher.launch("application/octet-stream")
    }

    /**
     * 显示连接状态信息
     */
    private fun showConnectionStatus() {
        // Reads the connection flag once, so the text is a snapshot that does not update if the
        // connection changes later.
        val statusInfo = buildString {
            appendLine("AndroidFtpClient连接状态: ${if (mViewModel.isAndroidFtpClientConnectedSync()) "已连接" else "未连接"}")
            appendLine("")
            appendLine("可用测试功能:")
            appendLine("1. 连接测试 - 使用 connectWithAndroidFtpClient()")
            appendLine("2. 文件列表 - 使用 listFilesWithAndroidFtpClient()")
            appendLine("3. 文件上传 - 使用 uploadFileWithAndroidFtpClient()")
            appendLine("4. 文件下载 - 使用 downloadFileWithAndroidFtpClient()")
            appendLine("5. 断开连接 - 使用 disconnectAndroidFtpClient()")
            appendLine("")
            append("注意: 所有操作都会在日志中显示详细信息")
        }
        mViewModel.logOutput.value = statusInfo
    }

    /**
     * 显示路径信息
     */
    private fun showPathInfo() {
        // Counts the local files at the moment of the call; the text is not refreshed afterwards.
        val pathInfo = buildString {
            appendLine("文件夹路径信息:")
            appendLine("图片文件夹: ${mViewModel.imagesFolderPath}")
            appendLine("音频文件夹: ${mViewModel.audioFolderPath} (包含录音)")
            appendLine("视频文件夹: ${mViewModel.videoFolderPath}")
            appendLine("")
            appendLine("本地文件统计:")
            appendLine("图片文件: ${mViewModel.getLocalImageFiles().size} 个")
            appendLine("音频文件: ${mViewModel.getLocalAudioFiles().size} 个 (包含录音)")
            appendLine("视频文件: ${mViewModel.getLocalVideoFiles().size} 个")
            appendLine("")
            appendLine("AndroidFtpClient测试功能:")
            appendLine("- 使用 connectWithAndroidFtpClient() 进行连接测试")
            appendLine("- 支持文件上传、下载、列表等操作")
            appendLine("- 实时显示连接状态和进度")
            appendLine("")
            appendLine("MQTT测试功能:")
            appendLine("- 支持MQTT服务器连接测试")
            appendLine("- 消息发布和订阅测试")
            append("- 连接状态监控")
        }
        mViewModel.logOutput.value = pathInfo
    }

    /**
     * 显示OTA升级进度对话框
     */
    private fun showUploadProgressDialog(title: String, totalSize: Long) {
        val dialogView = LayoutInflater.from(this)
            .inflate(R.layout.layout_dialog_progress_update, null)

        progressBar = dialogView.findViewById(R.id.progressBar)
        progressTitle = dialogView.findViewById(R.id.tv_title)

        // The bar runs from 0 to 1000, and updateUploadProgress multiplies the integer percent by
        // 10, so 37% becomes 370.
        progressBar?.max = 1000
        progressBar?.progress = 0
        progressTitle?.text = "正在上传: $title"

        // Not cancelable, so it closes only through dismissProgressDialog, either from the upload
        // result or from onDestroy.
        progressDialog = AlertDialog.Builder(this, R.style.CustomDialogTheme)
            .setView(dialogView)
            .setCancelable(false)
            .create()
            .apply { show() }
    }

    // 复制URI内容到应用私有目录
    private fun copyUriToCache(uri: Uri, suggestedName: String): File? {
        return try {
            // Prefers the app-specific external directory when storage is mounted and falls back
            // to cacheDir if that directory is unavailable.
            val baseDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                getExternalFilesDir(null) ?: cacheDir
            } else cacheDir
            if (!baseDir.exists()) baseDir.mkdirs()
            // The timestamp prefix keeps repeated picks of the same file from colliding, e.g.
            // "ota_<millis>_fw.bin".
            val target = File(baseDir, "ota_${System.currentTimeMillis()}_${suggestedName}")
            // If the resolver returns no stream, nothing is copied and the length check below
            // yields null.
            contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(target).use { output ->
                    input.copyTo(output)
                }
            }
            // A missing or zero-length copy counts as failure, so handleSelectedUri receives null
            // and shows the permission message.
            if (target.exists() && target.length() > 0) {
                mViewModel.logOutput.value = "文件已复制到SD卡沙盒: ${target.absolutePath}"
                target
            } else null
        } catch (e: Exception) {
            // Any I/O or security exception is logged and turned into null rather than thrown to
            // the caller.
            AppLog.e("DebugFtpActivity", "复制文件到缓存失败", e)
            null
        }
    }

    // 输入版本号后继续上传
    private fun promptVersionAndUpload(otaFile: File) {
        // The upload continues only from onVersionInput; cancelling just logs and leaves the
        // cached copy in place.
        DialogHelper.showVersionInputDialog(
            this,
            "输入OTA版本号",
            "请输入版本号（20个字符以内）",
            object : DialogHelper.OnVersionInputListener {
                override fun onVersionInput(version: String) {
                    // 校验版本号长度
                    if (!OtaFileUtils.isValidVersion(version)) {
                        ToastUtils.showShort("版本号长度错误，应为1-20个字符")
                        mViewModel.logOutput.value = "错误: 版本号长度错误: $version"
                        return
                    }
                    renameAndUploadOtaFile(otaFile, version)
                }

                override fun onCancel() {
                    mViewModel.logOutput.value = "用户取消版本号输入"
                }
            })
    }

    /**
     * 关闭进度对话框
     */
    private fun dismissProgressDialog() {
        // Clearing the view references makes later updateUploadProgress calls do nothing through
        // their safe calls.
        progressDialog?.dismiss()
        progressDialog = null
        progressBar = null
        progressTitle = null
    }

    // =================== MQTT测试方法 ===================

    /**
     * 连接MQTT测试
     */
    private fun connectMqttTest() {
        // Connects without TLS to a public test broker on MQTT's standard plain port; the
        // timestamped client id keeps repeated taps from sharing an identity.
        val brokerUrl = "test.mosquitto.org"
        val port = 1883
        val clientId = "DebugFtpActivity_${System.currentTimeMillis()}"

        // On connect it subscribes to test/topic and then publishes to it, so the broker may
        // deliver that message back through onMqttMessageReceived.
        mViewModel.connectMqtt(brokerUrl, port, clientId, null, null, object : DebugFtpViewModel.MqttCallback {
            override fun onMqttConnected() {
                mViewModel.logOutput.value = "MQTT连接测试成功！"
                // 连接成功后订阅主题
                mViewModel.subscribeMqttTopic("test/topic")
                // 发布测试消息
                mViewModel.publishMqttMessage("test/topic", "Hello from DebugFtpActivity!")
            }

            override fun onMqttDisconnected() {
                mViewModel.logOutput.value = "MQTT连接已断开"
            }

            override fun onMqttError(error: String) {
                mViewModel.logOutput.value = "MQTT错误: $error"
            }

            override fun onMqttMessageReceived(topic: String, message: String) {
                mViewModel.logOutput.value = "收到MQTT消息: $topic -> $message"
            }
        })
    }

    /**
     * 格式化字节数
     */
    private fun formatBytes(bytes: Long): String {
        // Uses binary units and the largest unit that reaches 1, e.g. 1536 gives 1.5 KB shown as
        // "1.50 KB", while 500 stays "500 B".
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0
        return when {
            gb >= 1 -> "%.2f GB".format(gb)
            mb >= 1 -> "%.2f MB".format(mb)
            kb >= 1 -> "%.2f KB".format(kb)
            else -> "$bytes B"
        }
    }

    /**
     * 更新上传进度显示
     */
    private fun updateUploadProgress(progress: Int, bytesTransferred: Long, totalBytes: Long) {
        // Scales the 0–100 percent onto the dialog's 0–1000 bar and shows transferred and total
        // sizes through formatBytes.
        progressBar?.progress = progress * 10
        progressTitle?.text = "上传进度: $progress%\n${formatBytes(bytesTransferred)} / ${formatBytes(totalBytes)}"
    }

    /**
     * 处理选择的文件URI
     */
    private fun handleSelectedUri(uri: Uri) {
        // Any exception along the way is reported by toast and log instead of escaping the picker
        // callback.
        try {
            mViewModel.logOutput.value = "正在处理选择的文件..."

            // 获取文件名
            val fileName = UriUtils.uri2File(uri)?.name
            // Only checks that uri2File resolved a file name; the extension itself is not checked
            // despite the message.
            if (fileName == null) {
                ToastUtils.showShort("请选择.bin文件")
                mViewModel.logOutput.value = "错误: 请选择.bin文件"
                return
            }

            // 复制到缓存目录
            val cacheFile = copyUriToCache(uri, fileName)
            // A null copy means the content could not be read or was empty, so the flow stops
            // before the version prompt.
            if (cacheFile == null) {
                ToastUtils.showShort("无法访问文件，请检查权限")
                mViewModel.logOutput.value = "错误: 无法访问文件，请检查权限"
                return
            }

            mViewModel.logOutput.value = "文件已复制到缓存: ${cacheFile.name}"
            // The version dialog works on the private copy, so the later rename never touches the
            // user's original file.
            promptVersionAndUpload(cacheFile)

        } catch (e: Exception) {
            ToastUtils.showShort("处理文件失败: ${e.message}")
            mViewModel.logOutput.value = "错误: 处理文件失败: ${e.message}"
        }
    }

    /**
     * Closes any open upload dialog so its window is not left attached to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissProgressDialog()
    }

    /**
     * The order matters: the view model context is set first, the adapter exists before observers
     * submit lists, and settings are restored after the listeners are attached.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Gives the view model its context before any listener or observer can trigger FTP, MQTT
        // or file work.
        mViewModel.initContext(this)

        setupFileAdapter()
        setupClickListeners()
        observeViewModel()

        // Lets the multi-line log text scroll inside its TextView.
        mBinding.tvLogOutput.movementMethod = ScrollingMovementMethod()

        // 初始化删除开关状态
        mBinding.cbDeleteAfterDownload.isChecked = mViewModel.isDeleteAfterDownload()

        // 是否保留本地OTA文件的开关（默认关闭）
        mBinding.cbKeepLocalOtaFile.isChecked =
            SPManager.getBoolean("ota_debug_keep_local_file", false)
        // The toggle is persisted at once, so the preference stays current without any save step.
        mBinding.cbKeepLocalOtaFile.setOnCheckedChangeListener { _, checked ->
            SPManager.putBoolean("ota_debug_keep_local_file", checked)
        }

        // 恢复FTP连接设置
        restoreFtpSettings()

        // 显示路径信息
        showPathInfo()

        // Since the log view shows only the latest logOutput value, this status text replaces the
        // path info on screen; the order of these two calls decides which one is visible.
        showConnectionStatus()
    }
}
