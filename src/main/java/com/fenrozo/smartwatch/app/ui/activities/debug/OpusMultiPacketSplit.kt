/*
 * Example: 120 bytes with framesPerPacket 3 gives three 40-byte copies, while 121 bytes comes back
 * as a single packet.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

/**
 * 将一段负载按 [framesPerPacket] 等分为多个包，供 MediaCodec 逐包送入；不需要拆分或无法整除时原样返回。
 */
object OpusMultiPacketSplit {
    fun splitForMediaCodec(
        raw: ByteArray,
        framesPerPacket: Int = 1,
    ): List<ByteArray> {
        // Empty input gives no packets rather than one empty packet.
        if (raw.isEmpty()) return emptyList()
        if (framesPerPacket <= 1) return listOf(raw)
        if (raw.size % framesPerPacket != 0) return listOf(raw)
        val chunkSize = raw.size / framesPerPacket
        return (0 until raw.size step chunkSize).map { off -> raw.copyOfRange(off, off + chunkSize) }
    }
}
