/*
 * Reassembles packets from a byte stream that may arrive split or joined in any way: bytes go into
 * a buffer one at a time, the header is checked once enough has arrived, and a complete frame's
 * data part is passed to PacketSerializer.fromDataPart. A bad marker, length, product or version
 * drops bytes and resynchronises on a later start marker. buffer, dataPartLength and
 * awaitingHeader persist across feed calls, so a partial frame waits for the next call; reset
 * discards it.
 */
package com.fenrozo.filetransfer.protocol

import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.log.FileTransferLog
import com.fenrozo.filetransfer.model.Packet

class PacketParser {
    /**
     * Holds unconsumed bytes; index 0 is the candidate start marker while a header is awaited.
     */
    private val buffer = mutableListOf<Byte>()
    /**
     * Outer data part length from the header, or -1 when no header is accepted.
     */
    private var dataPartLength: Int = -1
    private var awaitingHeader = true

    /**
     * null accepts any product or protocol version.
     */
    var expectedProductId: Byte? = null
    var expectedProtocolVersion: Byte? = null

    /**
     * Upper bound on the outer length; anything larger is treated as corruption and resynced.
     */
    var maxDataPartLength: Int = ProtocolDefinitions.MAX_DATA_PART_LENGTH

    /**
     * Drops bytes up to the next start marker after index 0, so the marker at the front is always
     * dropped; with no later marker only one byte goes, and the rest is checked again as new bytes
     * arrive. Example: marker, 0x05, marker drops two bytes.
     */
    private fun discardToNextMarker() {
        var drop = 1
        for (i in 1 until buffer.size) {
            if (buffer[i] == ProtocolDefinitions.PACKET_START_MARKER) {
                drop = i
                break
            }
        }
        repeat(drop) { if (buffer.isNotEmpty()) buffer.removeAt(0) }
    }

    fun feed(data: ByteArray): List<Packet> {
        val logger = FileTransferLog.logger
        val result = mutableListOf<Packet>()
        for (byte in data) {
            buffer.add(byte)

            // Runs for each new byte while no header is accepted, so after a resync the shifted
            // buffer is checked again only when the next byte arrives.
            if (awaitingHeader && buffer.size >= ProtocolDefinitions.PACKET_HEADER_SIZE) {
                if (buffer[0] != ProtocolDefinitions.PACKET_START_MARKER) {
                    val got = buffer[0].toInt() and 0xFF
                    discardToNextMarker()
                    logger.w(
                        "Parser",
                        "invalid header: start marker not 0xCD, got 0x${got.toString(16)}, resyncing"
                    )
                    VoiceStreamDiagnostics.w(
                        "[P3] parse FAIL badStartMarker got=0x${got.toString(16)} buf=${buffer.size}"
                    )
                    continue
                }
                // Big-endian: bytes 0x01, 0x2C give 300.
                dataPartLength = ((buffer[1].toInt() and 0xFF) shl 8) or (buffer[2].toInt() and 0xFF)
                if (dataPartLength !in ProtocolDefinitions.MIN_DATA_PART_LENGTH..maxDataPartLength) {
                    logger.w(
                        "Parser",
                        "invalid data part length: $dataPartLength (valid 6..$maxDataPartLength), resyncing"
                    )
                    VoiceStreamDiagnostics.w(
                        "[P3] parse FAIL badOuterLen len=$dataPartLength valid=6..$maxDataPartLength"
                    )
                    dataPartLength = -1
                    awaitingHeader = true
                    discardToNextMarker()
                    continue
                }
                // When a product or version is expected, the header waits for 5 bytes so both can
                // be checked; otherwise the header is accepted on the first three bytes.
                if (buffer.size < 5 && (expectedProductId != null || expectedProtocolVersion != null)) continue
                if (buffer.size >= 5) {
                    val prod = buffer[3]
                    val ver = buffer[4]
                    val pe = expectedProductId
                    val pv = expectedProtocolVersion
                    if ((pe != null && prod != pe) || (pv != null && ver != pv)) {
                        logger.w(
                            "Parser",
                            "invalid header: product/version mismatch prod=0x${(prod.toInt() and 0xFF).toString(16)} " +
                                "ver=0x${(ver.toInt() and 0xFF).toString(16)} " +
                                "expectedProd=${pe?.let { "0x${(it.toInt() and 0xFF).toString(16)}" } ?: "any"} " +
                                "expectedVer=${pv?.let { "0x${(it.toInt() and 0xFF).toString(16)}" } ?: "any"}; resync"
                        )
                        VoiceStreamDiagnostics.w(
                            "[P3] parse FAIL productVersionMismatch prod=0x${(prod.toInt() and 0xFF).toString(16)} " +
                                "ver=0x${(ver.toInt() and 0xFF).toString(16)}"
                        )
                        // Only the marker byte is dropped; the following bytes then go through the
                        // marker check again.
                        buffer.removeAt(0)
                        dataPartLength = -1
                        awaitingHeader = true
                        continue
                    }
                }
                awaitingHeader = false
            }

            // Uses >= rather than == because after a resync the buffer can already hold more than
            // one frame; leftover bytes stay for the next header check.
            if (!awaitingHeader && dataPartLength >= 0 && buffer.size >= dataPartLength + ProtocolDefinitions.PACKET_HEADER_SIZE) {
                val dataPart = buffer.drop(ProtocolDefinitions.PACKET_HEADER_SIZE).take(dataPartLength).toByteArray()
                val packet = PacketSerializer.fromDataPart(dataPart)
                if (packet != null) {
                    result.add(packet)
                    if (VoiceStreamDiagnostics.logProduct26WireStepDetail) {
                        VoiceStreamDiagnostics.d(
                            "[P3] parse OK wireDataPart=$dataPartLength module=0x${(packet.moduleId.toInt() and 0xFF).toString(16)} " +
                                "cmd=0x${(packet.command.toInt() and 0xFF).toString(16)} innerPl=${packet.payloadLength} " +
                                "payloadBytes=${packet.payload.size}"
                        )
                    }
                } else {
                    logger.w("Parser", "fromDataPart returned null for dataPart length=${dataPartLength}")
                    VoiceStreamDiagnostics.w("[P3] parse FAIL fromDataPart null dataPartLen=$dataPartLength")
                }
                // The frame is removed whether or not parsing succeeded, so a bad data part cannot
                // stall the stream.
                val totalLen = ProtocolDefinitions.PACKET_HEADER_SIZE + dataPartLength
                repeat(totalLen) { buffer.removeAt(0) }
                dataPartLength = -1
                awaitingHeader = true
            }
        }
        return result
    }

    /**
     * True only once a header is accepted and its body is incomplete; a half-received header
     * returns false.
     */
    fun hasPendingFrame(): Boolean =
        !awaitingHeader && dataPartLength >= 0 && buffer.size < dataPartLength + ProtocolDefinitions.PACKET_HEADER_SIZE

    /** 收不齐一帧时的状态说明 */
    fun pendingDebugString(): String {
        if (awaitingHeader) {
            return "awaitHeader buf=${buffer.size}"
        }
        // Example: outer length 100 with 40 bytes buffered gives needTotal 103 and missing 63.
        val need = dataPartLength + ProtocolDefinitions.PACKET_HEADER_SIZE
        return "awaitBody outerDataPart=$dataPartLength needTotal=$need have=${buffer.size} missing=${need - buffer.size}"
    }

    /** 清空缓冲并回到等待帧头状态 */
    fun reset() {
        buffer.clear()
        dataPartLength = -1
        awaitingHeader = true
    }
}
