/*
 * Imports device files one at a time. Each item is requested with protocol.get, and the next item
 * is requested only after the current one gets a terminal status or a rejection. The caller must
 * route the protocol's accept, reject, progress and status events into the matching methods.
 * Results are counted and reported once through onBatchComplete.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.filetransfer.model.TransferStatus
import com.fenrozo.filetransfer.service.FileTransferProtocol
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 批量导入流程：逐个文件串行传输
 */
class BatchImportRunner(
    private val onFileSuccess: (fileName: String) -> Unit = {},
    private val onFileError: (fileName: String, error: String) -> Unit = { _, _ -> },
    private val onBatchProgress: (current: Int, total: Int, fileName: String) -> Unit = { _, _, _ -> },
    private val onFileProgress: (percent: Int) -> Unit = {},
    private val onBatchComplete: (successCount: Int, failCount: Int) -> Unit = { _, _ -> },
    private val isDeviceConnected: (() -> Boolean)? = null
) {
    // Makes onBatchComplete fire at most once per start, even if finish is reached twice.
    private val completed = AtomicBoolean(false)
    private var items: List<BatchImportItem> = emptyList()
    // Index of the item in flight; it advances only when that item is finished.
    private var currentIndex = 0
    private var successCount = 0
    private var failCount = 0
    private var cancelled = false
    @Volatile
    private var active = false
    private var protocol: FileTransferProtocol? = null

    val isActive: Boolean get() = active
    val isCancelled: Boolean get() = cancelled

    // Only sets a flag. The batch stops the next time processNext or an ERROR status checks it,
    // and the runner does not interrupt the file in flight.
    fun cancel() {
        cancelled = true
    }

    fun start(
        protocol: FileTransferProtocol,
        items: List<BatchImportItem>
    ) {
        completed.set(false)
        // An empty list completes with (0, 0) without setting active, so later events are ignored.
        if (items.isEmpty()) {
            if (completed.compareAndSet(false, true)) {
                onBatchComplete(0, 0)
            }
            return
        }
        this.protocol = protocol
        this.items = items
        this.currentIndex = 0
        this.successCount = 0
        this.failCount = 0
        this.cancelled = false
        this.active = true
        processNext()
    }

    private fun processNext() {
        if (cancelled || currentIndex >= items.size) {
            finish()
            return
        }
        val item = items[currentIndex]
        // The position is 1-based, so the first of three items reports (1, 3).
        onBatchProgress(currentIndex + 1, items.size, item.fileName)
        // 向设备请求下一个文件
        protocol?.get(item.fileName, item.savePath)
    }

    private fun finish() {
        // Clearing protocol makes late onGetAccepted calls return early.
        if (!completed.compareAndSet(false, true)) return
        active = false
        protocol = null
        onBatchComplete(successCount, failCount)
    }

    fun onTransferStatusChanged(status: TransferStatus, message: String) {
        if (!active) return
        when (status) {
            TransferStatus.COMPLETED -> {
                val item = items.getOrNull(currentIndex)
                if (item != null) {
                    successCount++
                    onFileSuccess(item.fileName)
                    // 请求设备删除已成功导入的文件
                    protocol?.dele(item.fileName)
                }
                currentIndex++
                processNext()
            }

            // Only the current file is counted as failed before the batch ends, so items not yet
            // requested fall in neither count. Cancelling item 2 of 5 after one success reports
            // (1, 1).
            TransferStatus.CANCELLED -> {
                val item = items.getOrNull(currentIndex)
                if (item != null) {
                    failCount++
                    onFileError(item.fileName, "$status - $message")
                }
                cancelled = true
                finish()
            }

            TransferStatus.ERROR -> {
                if (!active || cancelled) { finish(); return }
                val item = items.getOrNull(currentIndex)
                if (item != null) {
                    failCount++
                    onFileError(item.fileName, "$status - $message")
                }
                // 超时时检测设备是否还在连接
                if (isTimeout(message)) {
                    val connected = isDeviceConnected?.invoke()
                    if (connected == false) {
                        cancelled = true
                        finish()
                        return
                    }
                }
                currentIndex++
                processNext()
            }

            else -> { /* 其他状态不处理 */ }
        }
    }

    private fun isTimeout(message: String): Boolean {
        // Case-insensitive substring match on the error text.
        return message.contains("Download timeout", ignoreCase = true)
    }

    fun onTransferProgress(receivedBytes: Long, totalBytes: Long, percent: Int) {
        // Clamped to 0..100, so 120 reports 100 and -5 reports 0.
        onFileProgress(percent.coerceIn(0, 100))
    }

    fun onGetAccepted(fileSize: Long, fileType: Byte) {
        val p = this.protocol ?: return
        val itemIdx = currentIndex
        if (itemIdx < 0 || itemIdx >= items.size) return
        val item = items[itemIdx]
        // 大文件设 60s 超时
        val timeoutMs = if (fileSize >= 500 * 1024) 60_000L else null
        p.prepareGetReceive(item.fileName, fileSize, fileType, item.savePath, timeoutMs)
    }

    // This method does not check active itself. It counts the current item as failed and requests
    // the next one.
    fun onGetRejected(errorCode: Byte) {
        val item = items.getOrNull(currentIndex)
        if (item != null) {
            failCount++
            onFileError(item.fileName, "Get rejected: $errorCode")
        }
        currentIndex++
        processNext()
    }

    fun onDeleSuccess() { /* 等 transferStatus 回调处理 currentIndex++ */ }
    fun onDeleError(errorCode: Byte) { /* 非关键错误，不影响批量流程 */ }
}
