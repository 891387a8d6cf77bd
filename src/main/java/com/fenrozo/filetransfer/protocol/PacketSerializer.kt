/*
 * Converts between Packet and the wire frame: a start marker and a two-byte big-endian data part
 * length, then the data part holding product id, protocol version, module id, a two-byte
 * big-endian inner length counting command plus payload, the command byte and the payload.
 * fromDataPart reads the data part that PacketParser cuts out of a frame; toByteArray builds the
 * whole frame for sending.
 */
package com.fenrozo.filetransfer.protocol

import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.log.FileTransferLog
import com.fenrozo.filetransfer.model.Packet

object PacketSerializer {

    fun fromDataPart(dataPart: ByteArray): Packet? {
        if (dataPart.size < ProtocolDefinitions.MIN_DATA_PART_LENGTH) return null  // product, version, module, length×2, command

        val productId = dataPart[0]
        val protocolVersion = dataPart[1]
        val moduleId = dataPart[2]
        // payloadLength = command(1) + payload
        val payloadLength = ((dataPart[3].toInt() and 0xFF) shl 8) or (dataPart[4].toInt() and 0xFF)
        val command = dataPart[5]
        // Everything after the command is payload, copied out so the Packet does not share
        // dataPart's array.
        val payload = if (dataPart.size > 6) dataPart.copyOfRange(6, dataPart.size) else ByteArray(0)

        val actualPayloadLength = 1 + payload.size  // command + payload
        val logger = FileTransferLog.logger
        // A mismatched inner length is only logged; the packet is still returned, built from the
        // actual size. Example: a 10-byte data part has a 4-byte payload, so actual is 5 whatever
        // the wire says.
        if (payloadLength != actualPayloadLength) {
            // First 16 bytes as hex pairs, for the log.
            val head = dataPart.take(16).joinToString(" ") { String.format("%02X", it.toInt() and 0xFF) }
            val more = if (dataPart.size > 16) " ... (dataPart.size=${dataPart.size})" else ""
            logger.w(
                "Serializer",
                "payloadLength mismatch: module=0x${(moduleId.toInt() and 0xFF).toString(16)} " +
                    "cmd=0x${(command.toInt() and 0xFF).toString(16)} " +
                    "innerPayloadLen=$payloadLength actual=$actualPayloadLength dataPartHead=$head$more"
            )
            VoiceStreamDiagnostics.w(
                "[P4] innerPayloadLen MISMATCH module=0x${(moduleId.toInt() and 0xFF).toString(16)} " +
                    "cmd=0x${(command.toInt() and 0xFF).toString(16)} wireInner=$payloadLength " +
                    "actualCmd+Payload=$actualPayloadLength dataPart.size=${dataPart.size} head=$head$more"
            )
        } else if (VoiceStreamDiagnostics.logProduct26WireStepDetail) {
            VoiceStreamDiagnostics.v(
                "[P4] innerPayloadLen OK module=0x${(moduleId.toInt() and 0xFF).toString(16)} " +
                    "cmd=0x${(command.toInt() and 0xFF).toString(16)} len=$payloadLength dataPart.size=${dataPart.size}"
            )
        }

        return Packet(
            productId = productId,
            protocolVersion = protocolVersion,
            moduleId = moduleId,
            payloadLength = actualPayloadLength,
            command = command,
            payload = payload
        )
    }

    fun toByteArray(packet: Packet): ByteArray {
        // Example: a 10-byte payload gives payloadLength 11, a 16-byte data part and a 19-byte
        // frame.
        val payloadLength = 1 + packet.payload.size
        val dataPartLength = ProtocolDefinitions.DATA_PART_HEADER_SIZE + payloadLength  // product, version, module, length×2, then command + payload
        // Checked against the same default bound PacketParser uses, so an oversized packet throws
        // here instead of being sent.
        if (dataPartLength > ProtocolDefinitions.MAX_DATA_PART_LENGTH) {
            throw IllegalArgumentException("Packet too large: $dataPartLength")
        }
        val dataPart = ByteArray(dataPartLength)
        dataPart[0] = packet.productId
        dataPart[1] = packet.protocolVersion
        dataPart[2] = packet.moduleId
        dataPart[3] = (payloadLength shr 8).toByte()
        dataPart[4] = (payloadLength and 0xFF).toByte()
        dataPart[5] = packet.command
        if (packet.payload.isNotEmpty()) {
            packet.payload.copyInto(dataPart, 6)
        }
        val whole = ByteArray(ProtocolDefinitions.PACKET_HEADER_SIZE + dataPart.size)
        whole[0] = ProtocolDefinitions.PACKET_START_MARKER
        // The outer length counts only the data part, not the marker and length bytes.
        whole[1] = (dataPart.size shr 8).toByte()
        whole[2] = (dataPart.size and 0xFF).toByte()
        dataPart.copyInto(whole, ProtocolDefinitions.PACKET_HEADER_SIZE)
        return whole
    }
}
