/*
 * When run finds a PUT still pending (PUT mode with putFileInfo set), it logs a warning, reports
 * an upload timeout error and then resets the state machine.
 */
package com.fenrozo.filetransfer.service

import com.fenrozo.filetransfer.service.TransferStateMachine.Mode

/** PUT ACK 超时：未收到 TRANSFER_ACK 时回调错误并复位状态机。 */
internal class PutAckTimeoutCheck(private val state: TransferStateMachine) {
    fun run() {
        if (state.mode == Mode.PUT && state.putFileInfo != null) {
            state.logger.w(TAG, "PUT timeout: no TRANSFER_ACK")
            state.errorCallback?.onError("Upload timeout: no ACK")
            state.reset()
        }
    }
}
