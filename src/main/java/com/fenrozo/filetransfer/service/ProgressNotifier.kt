/*
 * Reports the current bytesSent against the captured file size and progress value to the progress
 * callback, doing nothing when no callback is set.
 */
package com.fenrozo.filetransfer.service

import com.fenrozo.filetransfer.model.FileInfo

/** 把传输进度派发给进度回调。 */
internal class ProgressNotifier(
    private val state: TransferStateMachine,
    private val fileInfo: FileInfo,
    private val progress: Int
) {
    fun run() {
        state.progressCallback?.onProgress(state.bytesSent, fileInfo.fileSize, progress)
    }
}
