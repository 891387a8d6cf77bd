/*
 * Aborts the download through abortGet when run finds the machine still in GET mode with a file
 * name set; otherwise does nothing.
 */
package com.fenrozo.filetransfer.service

import com.fenrozo.filetransfer.service.TransferStateMachine.Mode

/** GET_START 超时：未收到 TRANSFER_START 时终止下载。 */
internal class GetStartTimeoutCheck(private val state: TransferStateMachine) {
    fun run() {
        if (state.mode == Mode.GET && state.getFileName != null) {
            state.abortGet("GET timeout: no TRANSFER_START", "Download timeout: no transfer start")
        }
    }
}
