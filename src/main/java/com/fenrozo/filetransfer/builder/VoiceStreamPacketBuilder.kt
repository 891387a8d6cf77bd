/*
 * Builds Packet objects for the voice-stream protocol without sending them. Each builder is
 * stateless and tags its packet with MODULE_AI_VOICE, whereas the file-transfer builders leave
 * moduleId at its default. Six commands carry an empty payload with payloadLength 1. Dialog status
 * and stream-start rejection carry one byte with payloadLength 2.
 */
package com.fenrozo.filetransfer.builder

import com.fenrozo.filetransfer.model.Packet
import com.fenrozo.filetransfer.model.VoiceStreamCommand
import com.fenrozo.filetransfer.protocol.ProtocolDefinitions

/**
 * 语音流协议报文构造器
 *
 * 职责：构造所有类型的传输报文，不负责报文发送
 */
object VoiceStreamPacketBuilder {

    // ============================================================
    // 公开方法：构造报文
    // ============================================================

    /**
     * 构造远端连接通知报文（0x0D）
     * Payload为空
     */
    fun buildBrConnectNotify(): Packet {
        // The connect notification carries no payload bytes, so the command alone identifies it.
        return Packet(
            moduleId = ProtocolDefinitions.MODULE_AI_VOICE,  // 语音流协议
            payloadLength = 1,
            command = VoiceStreamCommand.BR_CONNECT_NOTIFY,
            payload = ByteArray(0)
        )
    }

    /**
     * 构造对话状态申请报文（0x0A）
     * @param phase 对话状态值
     */
    fun buildDialogStatus(phase: Byte): Packet {
        // The phase byte is passed through as given as the sole payload byte, so this builder
        // accepts any value.
        return Packet(
            moduleId = ProtocolDefinitions.MODULE_AI_VOICE,
            payloadLength = 2,  // Length + 1字节状态值
            command = VoiceStreamCommand.DIALOG_STATUS,
            payload = byteArrayOf(phase)
        )
    }

    /**
     * 构造流传输开始确认报文（0x07）
     * Payload为空
     */
    fun buildStreamStartAck(): Packet {
        return Packet(
            moduleId = ProtocolDefinitions.MODULE_AI_VOICE,
            payloadLength = 1,
            command = VoiceStreamCommand.STREAM_START_ACK,
            payload = ByteArray(0)
        )
    }

    /**
     * 构造流传输結束报文（0x09）
     * Payload为空
     */
    fun buildStreamEnd(): Packet {
        return Packet(
            moduleId = ProtocolDefinitions.MODULE_AI_VOICE,
            payloadLength = 1,
            command = VoiceStreamCommand.STREAM_END,
            payload = ByteArray(0)
        )
    }

    /**
     * 构造流传输暂停报文（0x05）
     * Payload为空，请求暂停传输
     */
    fun buildStreamPause(): Packet {
        // Pause and resume differ only in command. Neither carries a payload, so they are told
        // apart by command alone.
        return Packet(
            moduleId = ProtocolDefinitions.MODULE_AI_VOICE,
            payloadLength = 1,
            command = VoiceStreamCommand.STREAM_PAUSE,
            payload = ByteArray(0)
        )
    }

    /**
     * 构造流传输恢复报文（0x06）
     * Payload为空，请求恢复传输
     */
    fun buildStreamResume(): Packet {
        return Packet(
            moduleId = ProtocolDefinitions.MODULE_AI_VOICE,
            payloadLength = 1,
            command = VoiceStreamCommand.STREAM_RESUME,
            payload = ByteArray(0)
        )
    }

    /**
     * 构造会话心跳报文（0x0C）
     * Payload为空
     */
    fun buildSessionHeartbeat(): Packet {
        // The heartbeat carries no session data. Each call returns a new Packet with its own empty
        // array.
        return Packet(
            moduleId = ProtocolDefinitions.MODULE_AI_VOICE,
            payloadLength = 1,
            command = VoiceStreamCommand.SESSION_HEARTBEAT,
            payload = ByteArray(0)
        )
    }

    /**
     * 构建流传输开始拒绝报文（索引 0x08）
     * @param reason 拒绝原因
     * @return 构建的流传输开始拒绝报文
     */
    fun buildStreamStartReject(reason: Byte): Packet {
        // The reason is copied as the single payload byte, giving the same shape as
        // buildDialogStatus.
        return Packet(
            moduleId = ProtocolDefinitions.MODULE_AI_VOICE,
            payloadLength = 2,  // Length + 1字节原因
            command = VoiceStreamCommand.STREAM_START_REJECT,
            payload = byteArrayOf(reason)
        )
    }
}
