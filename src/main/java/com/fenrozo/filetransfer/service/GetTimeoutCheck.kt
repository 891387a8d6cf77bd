/*
 * Aborts the download through abortGet when run finds the machine in GET mode with chunks
 * non-null; otherwise does nothing.
 */
package com.fenrozo.filetransfer.service

import com.fenrozo.filetransfer.service.TransferStateMachine.Mode

/** GET 超时：没有数据推进时终止下载。 */
internal class GetTimeoutCheck(private val state: TransferStateMachine) {
    fun run() {
        if (state.mode == Mode.GET && state.chunks != null) {
            state.abortGet("GET timeout: no data progress", "Download timeout: no data")
        }
    }
}
