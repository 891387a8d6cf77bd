/*
 * Runs a debug screen that connects to a watch through FileTransferSessionManager and sends list,
 * put, get, dele and size commands through FileTransferProtocol, and runs a batch import through
 * BatchImportHelper. initView builds the file list, creates a demo file in the cache, and starts
 * the transport; the buttons are bound only once that attempt reports ready or failed. Every
 * button goes through runWhenConnected, which either runs the command at once or stores it as
 * pendingTask and reconnects first. Replies come back through callbacks registered on the protocol
 * and are posted to the UI thread. Get, dele and status replies go to the batch helper while it is
 * active; otherwise single gets use the pendingGet fields to prepare the receive.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.os.Bundle
import android.os.Environment
import android.text.method.ScrollingMovementMethod
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.filetransfer.model.DeleResponseCallback
import com.fenrozo.filetransfer.model.FileEntry
import com.fenrozo.filetransfer.model.FileType
import com.fenrozo.filetransfer.model.GetResponseCallback
import com.fenrozo.filetransfer.model.ListFileTypeFilter
import com.fenrozo.filetransfer.model.ListResponseCallback
import com.fenrozo.filetransfer.model.PutResponseCallback
import com.fenrozo.filetransfer.model.SizeResponseCallback
import com.fenrozo.filetransfer.model.TransferErrorCallback
import com.fenrozo.filetransfer.model.TransferProgressCallback
import com.fenrozo.filetransfer.model.TransferStatus
import com.fenrozo.filetransfer.model.TransferStatusCallback
import com.fenrozo.filetransfer.model.VerificationResult
import com.fenrozo.filetransfer.model.VerificationResultCallback
import com.fenrozo.filetransfer.service.FileTransferProtocol
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugFileTransferBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.filetransfer.BatchImportCallbacks
import com.fenrozo.smartwatch.app.manager.filetransfer.BatchImportHelper
import com.fenrozo.smartwatch.app.manager.filetransfer.FileTransferSessionManager
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugMainViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DebugFileTransferActivity : BaseMvvmActivity<ActivityDebugFileTransferBinding, DebugMainViewModel>(R.layout.activity_debug_file_transfer){

    private lateinit var sessionManager: FileTransferSessionManager

    /**
     * Holds the rolling log text shown in tvFileTransferLog; appendLog trims it to maxLogLines
     * lines.
     */
    private val logBuilder = StringBuilder()
    private val maxLogLines = 500
    /**
     * Stamps each log line with local date and time to millisecond precision.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

    /**
     * Name used both in the cache directory and on the device; put, size and onPutAccepted all act
     * on this one file.
     */
    private val demoFileName = "filetransfer_demo.txt"
    /**
     * Set only when a list row is clicked in fetchEntry; the Get and Dele buttons act on it and
     * refuse to run while it is null.
     */
    private var selectedFileName: String? = null
    /**
     * Set by requestGet just before protocol.get, and read in onGetAccepted to prepare the receive
     * for a single, non-batch download.
     */
    private var pendingGetFileName: String? = null
    private var pendingGetSavePath: String? = null
    /**
     * Holds at most one command waiting for a reconnect; a second call made before onReady
     * replaces it, and it is cleared after onReady or onFailure.
     */
    private var pendingTask: ((FileTransferProtocol) -> Unit)? = null

    /**
     * Last list result with directories removed; this is what the adapter shows.
     */
    private var entries: List<FileEntry> = emptyList()
    private var fileAdapter: FileEntryAdapter? = null

    /** 批量导入：从设备下载文件，成功后在设备上删除 */
    private val batchImportHelper = BatchImportHelper()

    /** Append one line to log, keeping at most maxLogLines lines. */
    fun appendLog(msg: String) {
        // The text ends with a newline, so splitting into lines yields a trailing empty element,
        // which dropLast(1) removes before counting. With 501 real lines the buffer is rebuilt
        // from the last 500, and the oldest line is dropped.
        val line = "[${timeFormat.format(Date())}] $msg"
        synchronized(logBuilder) {
            logBuilder.append(line).append('\n')
            val lines = logBuilder.lineSequence().toList().dropLast(1)
            if (lines.size > maxLogLines) {
                logBuilder.clear()
                logBuilder.append(lines.takeLast(maxLogLines).joinToString("\n"))
                logBuilder.append('\n')
            }
        }
        // Writes to a view, so callers on other threads reach this through runOnUiThread, as the
        // protocol callbacks below do.
        mBinding.tvFileTransferLog.text = logBuilder.toString()
    }

    private fun ensureDemoFile() {
        val dir = cacheDir
        val f = File(dir, demoFileName)
        // Writes the file only when it is absent, so any existing content is kept across launches.
        if (!f.exists()) {
            f.writeText("filetransferlib demo content\n")
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        mBinding.tvFileTransferLog.movementMethod = ScrollingMovementMethod()
        mBinding.progressFileTransfer.visibility = View.GONE
        mBinding.tvFileTransferProgress.visibility = View.GONE

        // The adapter reads checked names from the batch helper through selectedNamesProvider. A
        // row click downloads the file at once, and a toggle changes the batch selection, then
        // redraws every row so the check marks match. Directory rows are ignored for both.
        fileAdapter = FileEntryAdapter(
            selectedNamesProvider = { batchImportHelper.getSelectedNames() },
            onEntryClick = { entry ->
                if (!entry.isDirectory) {
                    fetchEntry(entry)
                }
            },
            onToggleBatchSelection = { entry ->
                if (!entry.isDirectory) {
                    batchImportHelper.toggleSelection(entry.name)
                    fileAdapter?.notifyDataSetChanged()
                }
            },
        )
        mBinding.rvFileTransferEntries.layoutManager = LinearLayoutManager(this)
        mBinding.rvFileTransferEntries.adapter = fileAdapter

        ensureDemoFile()

        // Connect to watch
        sessionManager = FileTransferSessionManager()
        // Any transport label other than "SPP" is shown as BLE. Buttons are bound on both success
        // and failure, so after a failure each click can still retry the connection through
        // runWhenConnected.
        sessionManager.prepareTransport(
            onReady = { protocol, transportLabel ->
                registerCallbacks(protocol)
                mBinding.tvFileTransferStatus.text =
                    if (transportLabel == "SPP") "已连接（SPP）" else "已连接（真实 BLE）"
                appendLog(
                    if (transportLabel == "SPP")
                        "设备已连接（SPP），可使用 List/Put/Get/Dele/Size。"
                    else
                        "设备已连接，可使用 List/Put/Get/Dele/Size（真实 BLE）。"
                )
                bindClickListeners()
            },
            onFailure = { reason ->
                mBinding.tvFileTransferStatus.text = "未连接"
                appendLog("未连接，请先连接设备。")
                appendLog(reason)
                bindClickListeners()
            },
            onConnecting = {
                mBinding.tvFileTransferStatus.text = "SPP 连接中…"
                appendLog("正在尝试 SPP 连接…")
            }
        )
    }

    private fun bindClickListeners() {
        mBinding.btnFileTransferList.setOnClickListener {
            appendLog(">> list()")
            mBinding.tvFileTransferStatus.text = "IDLE"
            // Asks for every file type; the reply arrives in onListResponse.
            runWhenConnected { it.list(ListFileTypeFilter.ALL) }
        }

        mBinding.btnFileTransferPut.setOnClickListener {
            appendLog(">> put()")
            // Only sends the put request; the bytes go out later in onPutAccepted, once the device
            // returns a chunk size.
            val sourcePath = File(cacheDir, demoFileName).absolutePath
            if (!File(sourcePath).exists()) {
                appendLog("Demo file not found: $sourcePath")
                return@setOnClickListener
            }
            runWhenConnected { it.put(sourcePath, demoFileName, FileType.DOCUMENT) }
        }

        mBinding.btnFileTransferGet.setOnClickListener {
            // While a batch runs, get replies go to the helper, so a manual get started now would
            // be handled as part of the batch.
            if (batchImportHelper.isActive) {
                ToastUtils.showShort("批量导入进行中，请稍后再试")
                return@setOnClickListener
            }
            // Copied into a local so the lambda keeps this name even if selectedFileName changes
            // before the connection is ready.
            val fileName = selectedFileName
            if (fileName == null) {
                ToastUtils.showShort("请先 List 并选择要获取的文件")
                appendLog("请先 List 并选择要获取的文件")
                return@setOnClickListener
            }
            appendLog(">> get($fileName)")
            runWhenConnected { protocol ->
                requestGet(protocol, fileName)
            }
        }

        mBinding.btnFileTransferDele.setOnClickListener {
            if (batchImportHelper.isActive) {
                ToastUtils.showShort("批量导入进行中，请稍后再试")
                return@setOnClickListener
            }
            val fileName = selectedFileName
            if (fileName == null) {
                ToastUtils.showShort("请先 List 并选择要删除的文件")
                appendLog("请先 List 并选择要删除的文件")
                return@setOnClickListener
            }
            appendLog(">> dele($fileName)")
            runWhenConnected { it.dele(fileName) }
        }

        mBinding.btnFileTransferSize.setOnClickListener {
            appendLog(">> size()")
            // Queries the demo file's name, not the selected entry.
            runWhenConnected { it.size(demoFileName) }
        }

        mBinding.btnFileTransferClearLog.setOnClickListener {
            // Clears the buffer and the view together so the next appendLog does not bring back
            // the old lines.
            logBuilder.clear()
            mBinding.tvFileTransferLog.text = ""
        }

        mBinding.btnFileTransferBatchImport.setOnClickListener {
            val selected = batchImportHelper.getSelectedNames()
            if (selected.isEmpty()) {
                ToastUtils.showShort("请先 List 并勾选要导入的文件")
                appendLog("批量导入: 请先 List 并勾选要导入的文件")
                return@setOnClickListener
            }
            // Uses the app's external files directory when storage is mounted and that directory
            // exists, and otherwise uses the cache directory. This is the same rule requestGet
            // uses.
            val devicePath = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
                getExternalFilesDir(null)?.absolutePath ?: cacheDir.absolutePath
            else cacheDir.absolutePath
            appendLog(">> 批量导入: 从设备下载 ${selected.size} 个文件，成功后在设备上删除")
            runWhenConnected { protocol ->
                registerCallbacks(protocol)
                batchImportHelper.startBatchImport(
                    protocol = protocol,
                    saveDir = devicePath,
                    callbacks = object : BatchImportCallbacks {
                        // Each batch callback posts to the UI thread before touching views or the
                        // log.
                        override fun onBatchProgress(current: Int, total: Int, fileName: String) {
                            runOnUiThread {
                                mBinding.tvFileTransferProgress.visibility = View.VISIBLE
                                mBinding.tvFileTransferProgress.text = "批量 $current/$total: $fileName"
                            }
                        }
                        override fun onFileSuccess(fileName: String) {
                            runOnUiThread { appendLog("已下载并在设备上删除: $fileName") }
                        }
                        override fun onFileError(fileName: String, message: String) {
                            runOnUiThread { appendLog("失败: $fileName - $message") }
                        }
                        override fun onBatchComplete(successCount: Int, failCount: Int) {
                            runOnUiThread {
                                // Hides the batch counter, which the status handler leaves visible
                                // while the batch is active.
                                mBinding.tvFileTransferProgress.visibility = View.GONE
                                ToastUtils.showShort("批量导入完成: 成功 $successCount, 失败 $failCount")
                                appendLog("批量导入完成: 成功 $successCount, 失败 $failCount")
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Remembers the clicked name so the Get and Dele buttons can reuse it later, then starts the
     * download at once. It is refused during a batch for the same reason as the Get button.
     */
    private fun fetchEntry(entry: FileEntry) {
        if (entry.isDirectory) return
        if (batchImportHelper.isActive) {
            ToastUtils.showShort("批量导入进行中，请稍后再试")
            return
        }
        selectedFileName = entry.name
        appendLog(">> get(${entry.name})")
        runWhenConnected { protocol ->
            requestGet(protocol, entry.name)
        }
    }

    private fun requestGet(
        protocol: FileTransferProtocol,
        fileName: String
    ) {
        // Chooses the same directory as the batch import: external app files when storage is
        // mounted, otherwise the cache.
        val baseDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            getExternalFilesDir(null)?.absolutePath ?: cacheDir.absolutePath
        } else cacheDir.absolutePath
        val baseFile = File(baseDir)
        val saveFile = File(baseFile, fileName)
        // Rejects names that would resolve outside the base directory. For example, with a base of
        // /x/files, the name "../a" resolves to /x/a, which lacks the "/x/files/" prefix and is
        // refused. A name that resolves to the base itself also fails, because the check requires
        // the trailing separator.
        if (!saveFile.canonicalPath.startsWith(baseFile.canonicalPath + File.separator)) {
            appendLog("Invalid file name: $fileName")
            return
        }
        val savePath = saveFile.absolutePath
        // Both fields must be set before get is called, since onGetAccepted needs them to call
        // prepareGetReceive.
        pendingGetFileName = fileName
        pendingGetSavePath = savePath
        appendLog("Get save path: $savePath")
        protocol.get(fileName, savePath)
    }

    /**
     * When connected, it tells the session manager a task is starting and runs the task on the
     * current protocol. Otherwise it stores the task, starts the transport, and runs the task only
     * from onReady; onFailure drops it.
     */
    private fun runWhenConnected(task: (FileTransferProtocol) -> Unit) {
        if (sessionManager.isConnected()) {
            AppLog.d("DebugFileTransfer", "runWhenConnected: already connected, running task")
            sessionManager.notifyTaskStarted()
            task(sessionManager.protocol)
            return
        }
        AppLog.d("DebugFileTransfer", "runWhenConnected: not connected, prepareTransport then run pendingTask")
        pendingTask = task
        sessionManager.prepareTransport(
            onReady = { protocol, transportLabel ->
                AppLog.d("DebugFileTransfer", "runWhenConnected: onReady transport=$transportLabel, running pendingTask")
                registerCallbacks(protocol)
                mBinding.tvFileTransferStatus.text =
                    if (transportLabel == "SPP") "已连接（SPP）" else "已连接（真实 BLE）"
                appendLog(
                    if (transportLabel == "SPP") "设备已连接（SPP）。" else "设备已连接（真实 BLE）。"
                )
                pendingTask?.invoke(protocol)
                pendingTask = null
            },
            onFailure = { reason ->
                ToastUtils.showShort("未连接")
                appendLog("未连接，请先连接设备。")
                appendLog(reason)
                mBinding.tvFileTransferStatus.text = "未连接"
                pendingTask = null
            },
            onConnecting = {
                mBinding.tvFileTransferStatus.text = "SPP 连接中…"
                appendLog("正在尝试连接…")
            }
        )
    }

    /**
     * Every handler posts to the UI thread before touching the log, the views, the adapter or the
     * batch helper.
     */
    private fun registerCallbacks(protocol: FileTransferProtocol) {
        protocol.setListResponseCallback(object : ListResponseCallback {
            // The parameter entries hides the field of the same name, so the field is reached
            // through this@DebugFileTransferActivity. The logged count and lines cover the full
            // device list, directories included, while the adapter gets only files.
            override fun onListResponse(entries: List<FileEntry>) {
                runOnUiThread {
                    this@DebugFileTransferActivity.entries =
                        entries.filterNot { it.isDirectory }
                    fileAdapter?.setEntries(this@DebugFileTransferActivity.entries)
                    appendLog("List OK: ${entries.size} entries")
                    entries.forEach { e ->
                        appendLog("  - ${e.name} ${if (e.isDirectory) "(dir)" else "(file)"}")
                    }
                }
            }

            override fun onListError(errorCode: Byte) {
                runOnUiThread { appendLog("List error: $errorCode") }
            }
        })

        protocol.setPutResponseCallback(object : PutResponseCallback {
            // Starts the actual upload of the demo file using the chunk size the device accepted.
            override fun onPutAccepted(chunkSize: Int) {
                runOnUiThread {
                    appendLog("Put accepted, chunkSize=$chunkSize")
                    val sourcePath = File(cacheDir, demoFileName).absolutePath
                    protocol.startPutTransfer(sourcePath, demoFileName, FileType.DOCUMENT, chunkSize)
                }
            }

            override fun onPutRejected(reason: Byte) {
                runOnUiThread { appendLog("Put rejected: $reason") }
            }
        })

        protocol.setGetResponseCallback(object : GetResponseCallback {
            // During a batch the acceptance goes to the helper. Otherwise the receive is prepared
            // only if requestGet stored both a name and a path; if either is null, nothing is
            // prepared.
            override fun onGetAccepted(fileSize: Long, fileType: Byte) {
                runOnUiThread {
                    appendLog("Get accepted, fileSize=$fileSize fileType=$fileType")
                    if (batchImportHelper.isActive) {
                        batchImportHelper.onGetAccepted(fileSize, fileType)
                    } else {
                        val name = pendingGetFileName
                        val path = pendingGetSavePath
                        if (name != null && path != null) {
                            protocol.prepareGetReceive(name, fileSize, fileType, path)
                        }
                    }
                }
            }

            // During a batch the rejection goes to the helper so it can move on; otherwise it is
            // only logged.
            override fun onGetRejected(errorCode: Byte) {
                runOnUiThread {
                    if (batchImportHelper.isActive) {
                        batchImportHelper.onGetRejected(errorCode)
                    } else {
                        appendLog("Get rejected: $errorCode")
                    }
                }
            }
        })

        // Dele replies go to the helper during a batch, since the helper deletes each file after a
        // successful download.
        protocol.setDeleResponseCallback(object : DeleResponseCallback {
            override fun onDeleSuccess() {
                runOnUiThread {
                    if (batchImportHelper.isActive) {
                        batchImportHelper.onDeleSuccess()
                    } else {
                        appendLog("Dele success")
                    }
                }
            }

            override fun onDeleError(errorCode: Byte) {
                runOnUiThread {
                    if (batchImportHelper.isActive) {
                        batchImportHelper.onDeleError(errorCode)
                    } else {
                        appendLog("Dele error: $errorCode")
                    }
                }
            }
        })

        protocol.setSizeResponseCallback(object : SizeResponseCallback {
            override fun onSizeSuccess(fileSize: Long) {
                runOnUiThread { appendLog("Size OK: $fileSize bytes") }
            }

            override fun onSizeError(errorCode: Byte) {
                runOnUiThread { appendLog("Size error: $errorCode") }
            }
        })

        protocol.setTransferProgressCallback(object : TransferProgressCallback {
            // Shows the bar and the text on every update, so a progress event also makes them
            // visible again after they were hidden.
            override fun onProgress(sentOrReceivedBytes: Long, totalBytes: Long, progressPercent: Int) {
                runOnUiThread {
                    mBinding.progressFileTransfer.visibility = View.VISIBLE
                    mBinding.tvFileTransferProgress.visibility = View.VISIBLE
                    mBinding.progressFileTransfer.progress = progressPercent
                    mBinding.tvFileTransferProgress.text =
                        "$progressPercent% ($sentOrReceivedBytes / $totalBytes)"
                }
            }
        })

        protocol.setTransferStatusCallback(object : TransferStatusCallback {
            // The session manager hears each status first, then the batch helper when it is
            // active, and the views are updated after both.
            override fun onStatusChanged(status: TransferStatus, message: String) {
                runOnUiThread {
                    sessionManager.onTransferStatusChanged(status, message)
                    if (batchImportHelper.isActive) {
                        batchImportHelper.onTransferStatusChanged(status, message)
                    }
                    mBinding.tvFileTransferStatus.text = "$status - $message"
                    appendLog("Status: $status - $message")
                    // These four statuses end a transfer, so the bar is hidden. The text stays
                    // visible during a batch because it shows the batch counter.
                    if (status == TransferStatus.COMPLETED || status == TransferStatus.IDLE ||
                        status == TransferStatus.ERROR || status == TransferStatus.CANCELLED
                    ) {
                        mBinding.progressFileTransfer.visibility = View.GONE
                        if (!batchImportHelper.isActive) {
                            mBinding.tvFileTransferProgress.visibility = View.GONE
                        }
                    }
                }
            }
        })

        // Only updates the log and the status line; progress views are left to the status handler.
        protocol.setTransferErrorCallback(object : TransferErrorCallback {
            override fun onError(message: String) {
                runOnUiThread {
                    appendLog("Error: $message")
                    mBinding.tvFileTransferStatus.text = "ERROR - $message"
                }
            }
        })

        protocol.setVerificationResultCallback(object : VerificationResultCallback {
            override fun onVerificationFailed(result: VerificationResult) {
                runOnUiThread { appendLog("Verification failed: $result") }
            }

            override fun onVerificationSuccess() {
                runOnUiThread { appendLog("Verification success") }
            }
        })
    }

    override fun onDestroy() {
        // Cancels the batch before releasing the session, and both happen before the base class
        // teardown.
        batchImportHelper.cancel()
        sessionManager.release()
        super.onDestroy()
    }
}
