/*
 * Sends TRANSFER_COMPLETE carrying putChecksum, then starts a 10-second timer. If the PUT is still
 * active when the timer ends, it reports an upload verification timeout and resets the machine.
 */
package com.fenrozo.filetransfer.service

import com.fenrozo.filetransfer.builder.PacketBuilder
import com.fenrozo.filetransfer.service.TransferStateMachine.Mode
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** PUT 完成保护：发送 TRANSFER_COMPLETE 并启动 VERIFICATION_RESULT 超时检查。 */
internal class TransferCompleteTask(private val state: TransferStateMachine) {
    fun run() {
        state.sendPacket(PacketBuilder.buildTransferCompletePacket(state.putChecksum))
        // Cancelling first means a repeated run leaves one pending timer rather than two.
        state.verificationJob?.cancel()
        state.verificationJob = state.scope.launch {
            delay(10_000L)
            withContext(state.mainDispatcher) {
                if (state.mode == Mode.PUT && state.putFileInfo != null) {
                    state.logger.w(TAG, "PUT timeout: no VERIFICATION_RESULT")
                    state.errorCallback?.onError("Upload timeout: no verification")
                    state.reset()
                }
            }
        }
    }
}
