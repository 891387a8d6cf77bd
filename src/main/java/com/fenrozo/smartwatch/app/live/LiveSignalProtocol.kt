package com.fenrozo.smartwatch.app.live

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 设备事件信号协议（独立信令信道）。
 *
 * 与视频/音频流并行的一条独立 TCP 信令信道（端口 [SIG_TCP_SERVER_PORT]）。
 * 设备通过它把事件推给手机，手机收到 opcode 101 即触发快门；
 * 手机可用 [buildKeepAlivePacket] 构造不带 payload 的 opcode 2 心跳。
 *
 * 外层帧 16 字节头（小端序）：
 * ```
 * [0-1]   magic  (2B) — 0xF0D5 固定，标识 SIG 帧起始
 * [2-3]   flag   (2B)
 * [4-7]   time   (4B)
 * [8-9]   seq    (2B)
 * [10-11] length (2B) — Body 字节数
 * [12-15] res    (4B)
 * ```
 *
 * 设备 → 手机的 Body 结构：
 * ```
 * [0-3]  opcode  (4B)   [4]    status  (1B)
 * [5-6]  flag    (2B)   [7-8]  length  (2B)
 * [9+]   payload (length 字节)
 * ```
 *
 * 手机 → 设备的 Body 结构：
 * ```
 * [0-3]  opcode  (4B)   [4-7]  param   (4B)
 * [8-9]  length  (2B)   [10+]  payload (length 字节)
 * ```
 *
 * 已知 opcode：
 * - 2   : KEEP_ALIVE（手机 → 设备，心跳）
 * - 100 : CMD_PNG（手机 → 设备）
 * - 101 : CMD_SHUTTER_TRIGGER（设备 → 手机，快门触发）
 */
object LiveSignalProtocol {
    /** 信令信道服务端口。 */
    const val SIG_TCP_SERVER_PORT = 7100

    /** 外层头魔数 0xF0D5。 */
    const val OUTER_MAGIC = 0xF0D5

    /** 外层帧头长度（字节）。 */
    const val OUTER_HEADER_SIZE = 16

    /** Body 固定头长度（opcode 4 + status 1 + flag 2 + length 2）。 */
    const val EVT_HEADER_SIZE = 9

    /** 手机 → 设备的命令 Body 固定头长度（opcode 4 + param 4 + length 2）。 */
    const val CMD_HEADER_SIZE = 10

    /** opcode：PNG 拍摄。 */
    const val OPCODE_CMD_PNG = 100L

    /** opcode：快门触发（设备 → 手机）。 */
    const val OPCODE_CMD_SHUTTER_TRIGGER = 101L

    /** opcode：保活心跳（手机 → 设备）。 */
    const val OPCODE_CMD_SET_KEEP_ALIVE = 2L

    /**
     * 设备 → 手机的一条事件。
     *
     * @param sequence 帧序号
     * @param timestamp 设备时间戳
     * @property opcode 操作码
     * @property status 状态字节
     * @property flags 标志位
     * @property payload 负载，无则为 null
     */
    data class DeviceEvent(
        val sequence: Int,
        val timestamp: Long,
        val opcode: Long,
        val status: Int,
        val flags: Int,
        val payload: ByteArray?,
    ) {
        /** 是否为快门触发事件（opcode 101）。 */
        fun isShutterTrigger(): Boolean = opcode == OPCODE_CMD_SHUTTER_TRIGGER
    }

    /**
     * 构造一条手机 → 设备的命令帧。
     *
     * 格式 `[16字节外层头 LE][10字节 Body 头 LE][payload]`：
     * 外层头带 0xF0D5 魔数、当前时间（低 32 位）、帧序号与 Body 长度；
     * Body 头为 opcode 4B + param 4B + payloadLen 2B。
     *
     * @param opcode 命令码（[OPCODE_CMD_PNG] 等）
     * @param param 命令参数（低 32 位）
     * @param sequence 帧序号
     * @param payload 负载，无则不传或传空
     */
    fun buildCommandPacket(opcode: Long, param: Long = 0L, sequence: Int, payload: ByteArray? = null): ByteArray {
        val payloadLen = payload?.size ?: 0
        val bodyLen = CMD_HEADER_SIZE + payloadLen
        // For a 4-byte payload, bodyLen = 10 + 4 = 14 and the buffer holds 16 + 14 = 30 bytes.
        val buf = ByteBuffer.allocate(OUTER_HEADER_SIZE + bodyLen).order(ByteOrder.LITTLE_ENDIAN)
        // 外层头：magic 2B
        buf.putShort(OUTER_MAGIC.toShort())
        // flag 2B：0
        buf.putShort(0.toShort())
        // time 4B：当前时间低 32 位
        buf.putInt((System.currentTimeMillis() and 0xFFFFFFFFL).toInt())
        // seq 2B
        buf.putShort((sequence and 0xFFFF).toShort())
        // Body 长度 2B
        buf.putShort((bodyLen and 0xFFFF).toShort())
        // res 4B：0
        buf.put(0.toByte())
        buf.put(0.toByte())
        buf.put(0.toByte())
        buf.put(0.toByte())
        // opcode 4B（长整型转成 uint32）
        buf.putInt((opcode and 0xFFFFFFFFL).toInt())
        // param 4B（长整型转成 uint32）
        buf.putInt((param and 0xFFFFFFFFL).toInt())
        // payloadLen 2B（低 16 位）
        buf.putShort((payloadLen and 0xFFFF).toShort())
        // payload
        if (payload != null && payload.isNotEmpty()) buf.put(payload)
        // Every position is written, so the backing array is exactly the frame.
        return buf.array()
    }

    /**
     * 构造一条 opcode 2（保活心跳）命令帧，payload 为空。
     *
     * @param sequence 帧序号
     */
    fun buildKeepAlivePacket(sequence: Int): ByteArray =
        buildCommandPacket(OPCODE_CMD_SET_KEEP_ALIVE, 0, sequence, null)

    /**
     * 从累积字节流里按帧提取设备事件。
     *
     * @param stream 累积字节流。
     * @return events 提取出的事件列表。
     * @return remainder 流中未消费的剩余尾段 —— 不完整帧及其之后的字节。
     *                    注意：跳过的无效字节不计入 remainder；有效但不完整的帧会保留起始 0xD5 供拼包。
     */
    fun parseStream(stream: ByteArray): Pair<List<DeviceEvent>, ByteArray> {
        val events = mutableListOf<DeviceEvent>()
        var consumed = 0
        val size = stream.size

        while (true) {
            // 不足一个外层头，停止
            if (consumed + OUTER_HEADER_SIZE > size) break
            // 校验外层头魔数 0xF0D5（头两字节小端为 D5 F0）
            if (stream[consumed] != 0xD5.toByte() || stream[consumed + 1] != 0xF0.toByte()) {
                // Advancing one byte at a time resyncs on the next magic. Skipped bytes are
                // dropped and never appear in the remainder.
                consumed++  // 跳过一个无效字节
                continue
            }

            // The length is read straight from bytes 10-11 so completeness can be checked before
            // wrapping. A frame is at most 16 + 65535 bytes.
            val bodyLen = (stream[consumed + 10].toInt() and 0xFF) or
                    ((stream[consumed + 11].toInt() and 0xFF) shl 8)
            val totalLen = OUTER_HEADER_SIZE + bodyLen
            // Breaking here leaves consumed at the frame start, so the remainder begins with the
            // 0xD5 magic byte and the next read can complete the frame.
            if (consumed + totalLen > size) break  // 不完整帧，等待更多数据

            // 解析外层头（小端）
            val outerBuf = ByteBuffer.wrap(stream, consumed, OUTER_HEADER_SIZE)
                .order(ByteOrder.LITTLE_ENDIAN)
            outerBuf.short          // magic
            outerBuf.short          // flag
            // The time field is unsigned 32-bit, matching the low 32 bits of currentTimeMillis
            // written by buildCommandPacket.
            val time = outerBuf.int.toLong() and 0xFFFFFFFFL
            val seq = outerBuf.short.toInt() and 0xFFFF
            outerBuf.short          // body length
            outerBuf.int            // res

            // 解析 Body（Body 至少含固定头时）
            if (bodyLen >= EVT_HEADER_SIZE) {
                val bodyBuf = ByteBuffer.wrap(
                    stream, consumed + OUTER_HEADER_SIZE, bodyLen
                ).order(ByteOrder.LITTLE_ENDIAN)
                val opcode = bodyBuf.int.toLong() and 0xFFFFFFFFL
                val status = bodyBuf.get().toInt() and 0xFF
                val flag = bodyBuf.short.toInt() and 0xFFFF
                val dataLen = bodyBuf.short.toInt() and 0xFFFF
                // The payload is null when dataLen is 0 or when it claims more bytes than the body
                // holds. The frame is still consumed either way.
                val payload = if (dataLen > 0 && bodyLen >= EVT_HEADER_SIZE + dataLen) {
                    val p = ByteArray(dataLen)
                    bodyBuf.get(p)
                    p
                } else null

                events.add(DeviceEvent(seq, time, opcode, status, flag, payload))
            }

            consumed += totalLen
        }

        // An empty array means every byte was consumed or skipped.
        val remainder = if (consumed < size) {
            stream.copyOfRange(consumed, size)
        } else {
            ByteArray(0)
        }

        return Pair(events, remainder)
    }
}
