/*
 * Builds debug packets for the AI voice module that mimic a phone voice stream: a start packet,
 * frame packets that wrap audio bytes, and a stop packet. Every packet sets payloadLength to one
 * more than its payload size. The object holds no state, so callers choose the call order and the
 * sequence numbers.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import com.fenrozo.filetransfer.model.Packet
import com.fenrozo.filetransfer.model.VoiceStreamCommand
import com.fenrozo.filetransfer.protocol.ProtocolDefinitions

/**
 * 手机语音流：构造 START、DATA、STOP 包，供调试使用。
 */
object DebugVoiceStreamSyntheticPackets {

    fun streamStart16000MonoRawOpus(): Packet {
        // The payload is a fixed five-byte block, so payloadLength is always 6.
        val payload = byteArrayOf(
            0x3E.toByte(),
            0x80.toByte(),
            1,
            20,
            1,
        )
        return Packet(
            moduleId = ProtocolDefinitions.MODULE_AI_VOICE,
            payloadLength = payload.size + 1,
            command = VoiceStreamCommand.STREAM_START,
            payload = payload,
        )
    }

    fun streamFrame(seq: Int, opusPayload: ByteArray): Packet {
        // Frame payload is a 4-byte header plus the audio bytes. For example, seq 258 with 40
        // audio bytes gives 0x01 0x02 0x00 0x28, a 44-byte payload and payloadLength 45. Only the
        // low 16 bits of seq are written, so seq 65536 encodes as 0.
        val payload = ByteArray(4 + opusPayload.size)
        payload[0] = (seq shr 8).toByte()
        payload[1] = (seq and 0xFF).toByte()
        payload[2] = (opusPayload.size shr 8).toByte()
        payload[3] = (opusPayload.size and 0xFF).toByte()
        System.arraycopy(opusPayload, 0, payload, 4, opusPayload.size)
        return Packet(
            moduleId = ProtocolDefinitions.MODULE_AI_VOICE,
            payloadLength = payload.size + 1,
            command = VoiceStreamCommand.STREAM_FRAME,
            payload = payload,
        )
    }

    /**
     * The payload is a single reason byte, 0x00 unless given, so payloadLength is 2.
     */
    fun streamStop(reason: Byte = 0x00): Packet {
        val payload = byteArrayOf(reason)
        return Packet(
            moduleId = ProtocolDefinitions.MODULE_AI_VOICE,
            payloadLength = payload.size + 1,
            command = VoiceStreamCommand.STREAM_STOP,
            payload = payload,
        )
    }
}
