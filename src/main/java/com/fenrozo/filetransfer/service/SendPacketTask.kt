/*
 * Holds one packet and passes it to the state machine's sendPacket each time run is called.
 */
package com.fenrozo.filetransfer.service

import com.fenrozo.filetransfer.model.Packet

/** 发出预构建的协议包。 */
internal class SendPacketTask(
    private val state: TransferStateMachine,
    private val packet: Packet
) {
    fun run() {
        state.sendPacket(packet)
    }
}
