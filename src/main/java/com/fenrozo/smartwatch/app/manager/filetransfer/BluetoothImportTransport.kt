/*
 * Imports files from a connected watch over a Bluetooth file protocol. start() prepares a base
 * directory, raises the BLE connection priority, registers a list callback and asks the device for
 * its full file list. The list response filters the entries by extension and by import type, maps
 * each file to a save path under a per-category folder, then builds a BatchImportRunner whose
 * callbacks forward progress and results to the Host. It also binds the protocol's get, delete,
 * progress and status callbacks to that runner before starting it. The volatile cancelled flag and
 * activeRunner are shared between cancel() and the asynchronous list response, so a cancel that
 * lands before the list arrives prevents any runner from being created.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import android.bluetooth.BluetoothGatt
import com.fenrozo.filetransfer.protocol.ProtocolDefinitions
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.audio.AudioTranscodeManager
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import com.fenrozo.smartwatch.app.utils.FtpManager
import com.fenrozo.smartwatch.app.utils.UIHelper
import java.io.File

/**
 * 蓝牙协议导入传输实现。
 *
 * 通过 AiVoiceManager 提供的协议实例获取设备文件列表，按导入类型过滤后
 * 交给 [BatchImportRunner] 批量下载。
 *
 * 本对象持有当前运行的 [BatchImportRunner] 引用；cancel() 由外部统一调用。
 */
class BluetoothImportTransport(private val host: Host) : ImportTransport {

    /** 当前运行的 runner，cancel 时用于终止传输。 */
    @Volatile private var activeRunner: BatchImportRunner? = null

    /** 已调用 cancel 时为 true，列表响应晚到时不再创建 runner；start 时重置。 */
    @Volatile private var cancelled = false

    /**
     * 宿主接口：提供回调、进度推送与清理函数。
     */
    interface Host {
        val owner: Any
        /** 当前活动设备 MAC（用于调整 BLE 连接优先级与检查连接状态） */
        val deviceMac: String?
            get() = null
        /** 设置期望批量大小 */
        fun noteExpectedBatchSize(size: Int)
        /** 准备导入基础目录，失败时返回 null */
        fun prepareBaseDir(): String?
        /** 在主线程执行代码块 */
        fun launchMainImmediate(block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
        /** 重置进度状态 */
        fun resetImportProgress()
        /** 释放导入协调状态 */
        fun releaseImportStateFull()
        /** 重置页面导入进度 UI */
        fun resetImportProgressUI()
        /** 下载超时导致传输停滞后的处理 */
        fun onTransferStalled() {}
        /** 导入批量过程中更新状态文字 */
        fun postDeviceFileStatus(text: String)
        /** 推送导入进度 */
        fun postImportProgress(info: com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel.ImportProgressInfo)
        /** 推送下载进度 */
        fun postDownloadProgress(progress: com.fenrozo.smartwatch.app.utils.FtpManager.DownloadProgress)
        /** 单个文件导入完成 */
        fun onSingleFileImported(fileName: String, filePath: String) {}
        /** 整批导入完成：传入已下载的路径列表 */
        fun onImportComplete(successCount: Int, failCount: Int, downloadedPaths: List<String>?)
        /** 设备侧无可导入文件 */
        fun onNoFilesToImport() {}
        /** 用户选择的导入类型；null 时由调用方回退 */
        fun getImportType(): com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel.Companion.ImportType? = null
    }

    /** 计算保存路径；文件名已被占用时在扩展名前追加时间戳 */
    private fun resolveSavePath(targetDir: File, deviceFileName: String): String {
        // The name is reduced to its last path segment first, so the result always stays directly
        // inside targetDir.
        val fileName = localFileName(deviceFileName)
        // A free name is used unchanged; only a taken name gets a millisecond suffix.
        if (!AudioTranscodeManager.isAudioDownloadNameTaken(targetDir, fileName)) {
            return File(targetDir, fileName).absolutePath
        }
        // lastIndexOf keeps only the final extension, so "a.b.mp3" becomes "a.b_<millis>.mp3", and
        // a name with no dot gets the suffix at the end with no extension.
        val dotIndex = fileName.lastIndexOf('.')
        val (baseName, extension) = if (dotIndex >= 0) {
            fileName.substring(0, dotIndex) to fileName.substring(dotIndex)
        } else {
            fileName to ""
        }
        // The stamped name is not checked against the folder again; uniqueness rests on the
        // current millisecond value.
        val uniqueName = baseName + "_" + System.currentTimeMillis() + extension
        return File(targetDir, uniqueName).absolutePath
    }

    /** 设备文件名只取最后一段作为本地文件名，保存位置限定在目标目录内 */
    private fun localFileName(deviceFileName: String): String {
        // Backslashes become slashes so that File.name also strips Windows-style folders, for
        // example "DCIM\\IMG_1.jpg" gives "IMG_1.jpg".
        val name = File(deviceFileName.replace('\\', '/')).name
        // Empty, "." and ".." would resolve to the folder itself or its parent, so they are
        // replaced with "_".
        return if (name.isEmpty() || name == "." || name == "..") "_" else name
    }

    /** 按扩展名本地分类 */
    private fun getCategoryByFile(fileName: String): String {
        // A name with no dot yields "" and falls to "other"; lowercasing sends "IMG.JPG" to
        // "images". The returned string is used as a subfolder name under the base directory.
        val ext = fileName.substringAfterLast('.', "").lowercase()
        return when (ext) {
            "avi", "mp4" -> "video"
            "mp3", "wav" -> "FileAudio"
            "jpg", "jpeg" -> "images"
            else -> "other"
        }
    }

    /**
     * The cancelled flag is cleared before any work, so a cancel from an earlier run does not
     * suppress this one. All of the work runs inside the host's launchMainImmediate block.
     */
    override fun start(callback: FtpViewModel.ConnectionStatusCallback) {
        cancelled = false
        host.launchMainImmediate {
            val baseDir = host.prepareBaseDir()
            // This fails before the priority is raised or the list is requested, so there is
            // nothing to restore on this path.
            if (baseDir == null) {
                com.fenrozo.smartwatch.app.logging.AppLog.e(
                    "startBluetoothImportFlow", "appContext 未初始化"
                )
                callback.onConnectionFailed(com.fenrozo.smartwatch.app.eum.FtpException.CONNECTION_ERROR)
                return@launchMainImmediate
            }

            // 状态：正在连接 FTP 服务器
            callback.onStatusUpdate(com.fenrozo.smartwatch.app.utils.UIHelper.getString(com.fenrozo.smartwatch.app.R.string.ftp_connecting_to_ftp_server))

            // 提升 BLE 连接优先级到高，并确保蓝牙传输通道可用
            val mac = host.deviceMac
            // Without a MAC, the priority change and ensureBleTransport are skipped, and the
            // protocol is used as it is.
            if (!mac.isNullOrEmpty()) {
                com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager.requestConnectionPriority(mac, BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                com.fenrozo.smartwatch.app.service.AiVoiceManager.ensureBleTransport(mac)
            }

            val protocol = com.fenrozo.smartwatch.app.service.AiVoiceManager.protocol
            com.fenrozo.smartwatch.app.logging.AppLog.d(
                "startBluetoothImportFlow",
                "Using AiVoiceManager protocol; VISION needs device 0x0B01"
            )

            // 标记已实际进入导入
            ImportStateCoordinator.markActuallyImporting()

            // 状态：正在获取文件列表
            callback.onStatusUpdate("正在获取文件列表...")

            // 通过协议查询文件列表
            protocol.setListResponseCallback(object : com.fenrozo.filetransfer.model.ListResponseCallback {
                // Undoes start(): it drops the priority to balanced and clears progress and import
                // state before reporting the failure through the connection callback.
                override fun onListError(errorCode: Byte) {
                    // 列表获取失败恢复 BLE 连接优先级
                    val m = host.deviceMac
                    if (!m.isNullOrEmpty()) {
                        com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager.requestConnectionPriority(m, BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
                    }
                    // 列表获取失败：重置导入进度与 UI
                    host.resetImportProgress()
                    host.releaseImportStateFull()
                    host.resetImportProgressUI()
                    // Used only for the log, so a negative byte such as -1 prints as 0xff instead
                    // of a sign-extended value.
                    val errorCodeInt = errorCode.toInt() and 0xFF
                    com.fenrozo.smartwatch.app.logging.AppLog.w(
                        "BluetoothImportTransport",
                        "onListError: errorCode=0x${Integer.toHexString(errorCodeInt)}"
                    )
                    // Busy and timeout codes get their own exceptions; every other code is
                    // reported as FILE_LIST_FAILED.
                    callback.onConnectionFailed(
                        when (errorCode.toInt()) {
                            ProtocolDefinitions.ERROR_CODE_DEVICE_BUSY.toInt() -> com.fenrozo.smartwatch.app.eum.FtpException.DEVICE_BUSY
                            ProtocolDefinitions.ERROR_CODE_TIMEOUT.toInt() -> com.fenrozo.smartwatch.app.eum.FtpException.BLUETOOTH_DEVICE_TIMEOUT
                            else -> FtpException.FILE_LIST_FAILED
                        }
                    )
                }

                override fun onListResponse(entries: List<com.fenrozo.filetransfer.model.FileEntry>) {
                    // A list that arrives after cancel() is dropped. cancel() has already restored
                    // the priority, and no runner is created.
                    if (cancelled) return
                    // 按用户选择的导入类型过滤：PHOTO 导入图片与视频，AUDIO 导入音频，ALL 全部导入
                    // 未指定类型时回退到协调器当前类型，再回退到 ALL
                    val effectiveType = host.getImportType() ?: ImportStateCoordinator.currentImportType() ?: FtpViewModel.Companion.ImportType.ALL
                    val photoExts = setOf("jpg", "jpeg")
                    val videoExts = setOf("mp4", "avi")
                    val audioExts = setOf("wav", "mp3")
                    // Six extensions in total; anything else is never downloaded, whatever import
                    // type is chosen.
                    val knownExts = photoExts + videoExts + audioExts
                    com.fenrozo.smartwatch.app.logging.AppLog.d(
                        "BluetoothImportTransport",
                        "onListResponse: entries=${entries.size}, effectiveType=$effectiveType, " +
                            "rawEntries=${entries.joinToString { "name=${it.name} type=${it.fileType.toInt() and 0xFF}" }}"
                    )
                    // 仅保留扩展名在白名单内的文件
                    val typeFiltered = entries.filter {
                        // A name with no dot gives an empty extension and is skipped here.
                        val ext = it.name.substringAfterLast('.', "").lowercase()
                        val inWhitelist = ext in knownExts
                        if (!inWhitelist) {
                            com.fenrozo.smartwatch.app.logging.AppLog.d(
                                "BluetoothImportTransport",
                                "  skip '${it.name}' type=${it.fileType.toInt() and 0xFF} ext='$ext' not in whitelist"
                            )
                        }
                        inWhitelist
                    }
                    // Second pass by type. For example, PHOTO keeps "a.jpg" and "b.mp4" but drops
                    // "c.wav". ALL accepts the whole whitelist, so it keeps everything the first
                    // pass kept. The when must cover every ImportType value, so adding a value to
                    // the enum requires a new branch.
                    val fileNames = typeFiltered.map { it.name }
                        .filter { name ->
                            val ext = name.substringAfterLast('.', "").lowercase()
                            when (effectiveType) {
                                FtpViewModel.Companion.ImportType.PHOTO -> ext in photoExts || ext in videoExts
                                FtpViewModel.Companion.ImportType.AUDIO -> ext in audioExts
                                FtpViewModel.Companion.ImportType.ALL -> ext in photoExts || ext in videoExts || ext in audioExts
                            }
                        }
                    // Cleanup mirrors the list-error path, but the outcome goes to
                    // postDeviceFileStatus and onNoFilesToImport; the connection callback is not
                    // called.
                    if (fileNames.isEmpty()) {
                        // 列表无可导入文件：恢复连接优先级并重置进度
                        val m = host.deviceMac
                        if (!m.isNullOrEmpty()) {
                            com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager.requestConnectionPriority(m, BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
                        }
                        host.resetImportProgress()
                        host.releaseImportStateFull()
                        host.resetImportProgressUI()
                        // 通知宿主无可导入文件
                        val noFilesMsg = com.fenrozo.smartwatch.app.utils.UIHelper.getString(com.fenrozo.smartwatch.app.R.string.no_files_to_import)
                        host.postDeviceFileStatus(noFilesMsg)
                        host.onNoFilesToImport()
                        com.fenrozo.smartwatch.app.logging.AppLog.i(
                            "BluetoothImportTransport",
                            "onListResponse: 无可导入的文件 (entries size=${entries.size}, effectiveType=$effectiveType)"
                        )
                        return
                    }

                    // 构建批量导入项：文件名 + 完整保存路径
                    val batchItems = fileNames.map { fileName ->
                        val category = getCategoryByFile(fileName)
                        // Each file lands in baseDir/category. For example, "IMG.JPG" goes to
                        // baseDir/images/IMG.JPG, or gets a timestamped name if that file already
                        // exists.
                        val categoryDir = File(baseDir, category)
                        if (!categoryDir.exists()) categoryDir.mkdirs()
                        // Paths are fixed here, before any download starts. The runner and
                        // onFileSuccess look files up by their device name.
                        val savePath = resolveSavePath(categoryDir, fileName)
                        BatchImportItem(fileName, savePath)
                    }

                    // 通知宿主期望批量大小
                    host.noteExpectedBatchSize(batchItems.size)

                    // Filled in success order by onFileSuccess and handed to onImportComplete as
                    // the batch's result.
                    val downloadedFilePaths = mutableListOf<String>()
                    // 标记下载超时，供 onComplete 区分中断 vs 正常完成，以走不同的恢复路径
                    var sawDownloadTimeout = false

                    // 推送初始导入进度
                    host.postImportProgress(com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel.ImportProgressInfo(
                        true, 0, batchItems.size
                    ))

                    // 当前正在导入的文件序号与文件名
                    var currentFileIndex = 0
                    // These hold the values from the last onBatchProgress call, so that
                    // onFileProgress, which only receives a percent, can report which file it
                    // belongs to.
                    var currentFileName = ""

                    // runner 需先声明，回调才能引用它
                    lateinit var runner: BatchImportRunner
                    // lateinit lets the completion closure compare itself with activeRunner and
                    // read isCancelled on the same instance.
                    runner = BatchImportRunner(
                        onFileSuccess = { fileName ->
                            val item = batchItems.firstOrNull { it.fileName == fileName }
                            val savePath = item?.savePath ?: File(baseDir, localFileName(fileName)).absolutePath
                            downloadedFilePaths.add(savePath)

                            // 文件已落盘，通知宿主
                            host.onSingleFileImported(fileName, savePath)
                        },
                        onFileError = { _, errorMsg ->
                            // 仅对下载超时单独标记
                            if (errorMsg.contains("Download timeout", ignoreCase = true)) {
                                // Only a download timeout sets the flag; other error messages
                                // leave it unchanged and have no further effect here.
                                sawDownloadTimeout = true
                            }
                        },
                        onBatchProgress = { current, total, fileName ->
                            currentFileIndex = current
                            currentFileName = fileName
                            host.postDeviceFileStatus(UIHelper.getString(R.string.importing))
                            host.postImportProgress(com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel.ImportProgressInfo(
                                true, current, total, fileName, 0f
                            ))
                            host.postDownloadProgress(FtpManager.DownloadProgress(
                                fileName, 0f, total.toLong(), current, total
                            ))
                        },
                        onFileProgress = { progress ->
                            // 推送当前文件的传输百分比
                            host.postImportProgress(com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel.ImportProgressInfo(
                                true, currentFileIndex, batchItems.size, currentFileName, progress.toFloat()
                            ))
                        },
                        onBatchComplete = { successCount, failCount ->
                            // 导入完成:恢复 BLE 连接优先级(非导入场景用 BALANCED)
                            val m = host.deviceMac
                            if (!m.isNullOrEmpty()) {
                                // Completion, whether normal or after a cancel, always returns the
                                // priority to balanced when a MAC is known.
                                com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager.requestConnectionPriority(m, BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
                            }
                            // 仅当自己仍是当前活跃 runner 时才清空引用
                            if (activeRunner === runner) {
                                // The identity check stops this runner from clearing a newer
                                // runner that a later start() has already published.
                                activeRunner = null
                            }
                            host.resetImportProgress()
                            host.releaseImportStateFull()
                            host.onImportComplete(successCount, failCount, downloadedFilePaths)
                            // 本批出现下载超时，且被取消或没有成功文件时，通知宿主传输停滞
                            if (sawDownloadTimeout) {
                                // This local shadows the class field and reads the runner's own
                                // state. Worked case: three files, one timeout, two successes and
                                // no cancel means no stall is reported; one timeout with zero
                                // successes means it is.
                                val cancelled = runner.isCancelled
                                val emptyBatch = successCount == 0
                                if (cancelled || emptyBatch) {
                                    host.onTransferStalled()
                                }
                            }
                        },
                        isDeviceConnected = {
                            val m = host.deviceMac
                            if (!m.isNullOrEmpty()) GadgetsBleManager.isDeviceConnected(m) else true
                        }
                    )
                    // The runner is published before it starts, so a cancel() from this point on
                    // reaches it.
                    activeRunner = runner

                    // 绑定协议回调到当前 runner
                    protocol.setGetResponseCallback(object : com.fenrozo.filetransfer.model.GetResponseCallback {
                        // Each protocol callback forwards straight to this batch's runner
                        // instance.
                        override fun onGetAccepted(fileSize: Long, fileType: Byte) =
                            runner.onGetAccepted(fileSize, fileType)
                        override fun onGetRejected(errorCode: Byte) =
                            runner.onGetRejected(errorCode)
                    })
                    protocol.setDeleResponseCallback(object : com.fenrozo.filetransfer.model.DeleResponseCallback {
                        override fun onDeleError(errorCode: Byte) =
                            runner.onDeleError(errorCode)
                        override fun onDeleSuccess() =
                            runner.onDeleSuccess()
                    })
                    protocol.setTransferProgressCallback(
                        object : com.fenrozo.filetransfer.model.TransferProgressCallback {
                            override fun onProgress(transferredBytes: Long, totalBytes: Long, percent: Int) =
                                runner.onTransferProgress(transferredBytes, totalBytes, percent)
                        })
                    protocol.setTransferStatusCallback(
                        object : com.fenrozo.filetransfer.model.TransferStatusCallback {
                            override fun onStatusChanged(status: com.fenrozo.filetransfer.model.TransferStatus, message: String) =
                                runner.onTransferStatusChanged(status, message)
                        })

                    // Started last, after every protocol callback is bound, so responses to its
                    // requests already have a handler.
                    runner.start(protocol, batchItems)
                }
            })
            // The list callback is registered just above, before this request is sent. The whole
            // list is requested because type filtering happens locally in onListResponse.
            protocol.list(com.fenrozo.filetransfer.model.ListFileTypeFilter.ALL)
        }
    }

    override fun cancel() {
        com.fenrozo.smartwatch.app.logging.AppLog.d("BluetoothImportTransport", "cancel called, stopping runner")
        // 取消下载时恢复 BLE 连接优先级（防止导入取消后仍占用高优先级）
        val m = host.deviceMac
        if (!m.isNullOrEmpty()) {
            // Before a runner exists, for example while the list is still pending, the priority
            // is restored here and the later list response is ignored.
            com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager.requestConnectionPriority(m, BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
        }
        // Set after the priority reset, this flag makes a list response that is still pending
        // return early.
        cancelled = true
        // If the runner's completion callback runs after this, its identity check finds
        // activeRunner already null and leaves it unchanged.
        activeRunner?.cancel()
        activeRunner = null
    }

}
