/*
 * Holds the user's chosen device file names and runs them as one batch through a
 * BatchImportRunner, relaying its events to a BatchImportCallbacks. Protocol events reach the
 * runner only through the forwarding methods here. The runner is dropped on completion, so
 * isActive turns false and a new batch can start.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.filetransfer.model.TransferStatus
import com.fenrozo.filetransfer.service.FileTransferProtocol
import java.io.File

class BatchImportHelper {
    private val selectedNames = mutableSetOf<String>()
    private var runner: BatchImportRunner? = null

    val isActive: Boolean get() = runner?.isActive == true

    /**
     * Toggling a name twice leaves the selection unchanged, and the selection is not cleared when
     * a batch finishes.
     */
    fun toggleSelection(fileName: String) {
        if (fileName in selectedNames) {
            selectedNames.remove(fileName)
        } else {
            selectedNames.add(fileName)
        }
    }

    fun getSelectedNames(): Set<String> = selectedNames.toSet()

    fun startBatchImport(protocol: FileTransferProtocol, saveDir: String, callbacks: BatchImportCallbacks) {
        // Works on a copy, so toggling during a run does not change the running batch.
        val names = getSelectedNames()
        // With nothing selected, completion fires at once with (0, 0) and no runner is created.
        if (names.isEmpty()) {
            callbacks.onBatchComplete(0, 0)
            return
        }
        val items = names.map { name ->
            BatchImportItem(name, File(saveDir, name).absolutePath)
        }
        // No connection check is passed, so a download timeout never ends the batch early and the
        // runner moves to the next item. The runner is cleared before completion is forwarded, so
        // isActive is already false inside onBatchComplete.
        runner = BatchImportRunner(
            onFileSuccess = { callbacks.onFileSuccess(it) },
            onFileError = { name, msg -> callbacks.onFileError(name, msg) },
            onBatchProgress = { current, total, name -> callbacks.onBatchProgress(current, total, name) },
            onBatchComplete = { success, fail ->
                runner = null
                callbacks.onBatchComplete(success, fail)
            }
        )
        runner?.start(protocol, items)
    }

    fun cancel() {
        runner?.cancel()
    }

    /**
     * Events that arrive while no batch is running are dropped.
     */
    fun onTransferStatusChanged(status: TransferStatus, message: String) {
        if (isActive) runner?.onTransferStatusChanged(status, message)
    }

    fun onGetAccepted(fileSize: Long, fileType: Byte) {
        if (isActive) runner?.onGetAccepted(fileSize, fileType)
    }

    fun onGetRejected(errorCode: Byte) {
        if (isActive) runner?.onGetRejected(errorCode)
    }

    fun onDeleSuccess() {
        if (isActive) runner?.onDeleSuccess()
    }

    fun onDeleError(errorCode: Byte) {
        if (isActive) runner?.onDeleError(errorCode)
    }
}
