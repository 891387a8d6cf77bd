/*
 * Wraps raw Opus packets into Ogg pages in memory, one packet per page. The first
 * packetsForAudioFrame call prepends the OpusHead and OpusTags header pages.
 * onCodecConfigFromMediaCodec must therefore run before it, or the header keeps the default
 * channel count and pre-skip. Each page advances the shared page sequence and carries a running
 * granule position, which adds the 48 kHz sample count that samplesAt48k reads from each packet's
 * TOC byte.
 */
package com.fenrozo.smartwatch.app.dashscope

import java.io.ByteArrayOutputStream

/**
 * 把 MediaCodec 输出的裸 Opus 包封装为 Ogg Opus 页（RFC 7845），供 DashScope 以 format=opus 识别：
 * 首个音频包前先输出 OpusHead（BOS）与 OpusTags 两页，之后每个音频包一页，granule 按 48 kHz 累加。
 */
class DashScopeOggOpusMuxer(private val sampleRate: Int) {
    /**
     * Stream serial number taken from the low 31 bits of the clock and shared by every page of
     * this stream.
     */
    private val serial = (System.nanoTime() and 0x7FFFFFFF).toInt()
    private var pageSeq = 0
    private var granule = 0L
    private var headersSent = false
    private var channels = 1
    private var preSkip = 312

    /** MediaCodec 的 codec-config 输出：其中的 OpusHead 给出声道数与 pre-skip。 */
    fun onCodecConfigFromMediaCodec(data: ByteArray) {
        // The channel count sits 9 bytes past the magic, with pre-skip as a little-endian 16-bit
        // value right after it. The size check keeps those three bytes in range. Without a match,
        // the defaults of 1 channel and 312 stay.
        val at = indexOf(data, "OpusHead".toByteArray(Charsets.US_ASCII))
        if (at >= 0 && data.size >= at + 12) {
            channels = data[at + 9].toInt() and 0xFF
            preSkip = (data[at + 10].toInt() and 0xFF) or ((data[at + 11].toInt() and 0xFF) shl 8)
        }
    }

    /** 一个 Opus 音频包对应的 Ogg 页（首包前带两页头）；[endOfStream] 时末页置 EOS。 */
    fun packetsForAudioFrame(opusPacket: ByteArray, endOfStream: Boolean): List<ByteArray> {
        val pages = ArrayList<ByteArray>(3)
        if (!headersSent) {
            headersSent = true
            pages += page(opusHead(), 0L, FLAG_BOS)
            pages += page(opusTags(), 0L, 0)
        }
        // An empty packet adds no samples. With endOfStream it still closes the stream with an
        // empty EOS page at the current granule; otherwise only any header pages are returned,
        // possibly none.
        if (opusPacket.isEmpty()) {
            if (endOfStream) pages += page(ByteArray(0), granule, FLAG_EOS)
            return pages
        }
        granule += samplesAt48k(opusPacket)
        pages += page(opusPacket, granule, if (endOfStream) FLAG_EOS else 0)
        return pages
    }

    private fun opusHead(): ByteArray = ByteArrayOutputStream().apply {
        write("OpusHead".toByteArray(Charsets.US_ASCII))
        write(1)
        write(channels)
        writeLe(preSkip.toLong(), 2)
        writeLe(sampleRate.toLong(), 4)
        writeLe(0, 2)
        write(0)
    }.toByteArray()

    private fun opusTags(): ByteArray = ByteArrayOutputStream().apply {
        val vendor = "DashScopeOggOpusMuxer".toByteArray(Charsets.US_ASCII)
        write("OpusTags".toByteArray(Charsets.US_ASCII))
        writeLe(vendor.size.toLong(), 4)
        write(vendor)
        writeLe(0, 4)
    }.toByteArray()

    private fun page(packet: ByteArray, granulePos: Long, flags: Int): ByteArray {
        val lacing = ByteArrayOutputStream()
        // Lacing splits the size into 255-byte segments plus a final shorter one, so the packet
        // always ends on this page. For example, 600 bytes gives 255, 255, 90, exactly 255 bytes
        // gives 255, 0, and an empty packet gives a single 0.
        var left = packet.size
        while (left >= 255) {
            lacing.write(255)
            left -= 255
        }
        lacing.write(left)
        val out = ByteArrayOutputStream()
        out.write("OggS".toByteArray(Charsets.US_ASCII))
        out.write(0)
        out.write(flags)
        out.writeLe(granulePos, 8)
        out.writeLe(serial.toLong(), 4)
        out.writeLe((pageSeq++).toLong(), 4)
        // Checksum placeholder at offset 22 (4+1+1+8+4+4 bytes precede it). It stays zero while
        // the CRC runs over the whole page, and the result then overwrites it little-endian.
        out.writeLe(0, 4)
        out.write(lacing.size())
        out.write(lacing.toByteArray())
        out.write(packet)
        val bytes = out.toByteArray()
        val crc = crc(bytes)
        for (i in 0 until 4) bytes[22 + i] = (crc ushr (8 * i)).toByte()
        return bytes
    }

    companion object {
        private const val FLAG_BOS = 0x02
        private const val FLAG_EOS = 0x04
        private val CRC_TABLE = IntArray(256) { i ->
            var r = i shl 24
            // Builds an MSB-first CRC-32 table for polynomial 0x04C11DB7, with no bit reflection.
            repeat(8) { r = if (r and 0x80000000.toInt() != 0) (r shl 1) xor 0x04C11DB7 else r shl 1 }
            r
        }

        private fun crc(data: ByteArray): Int {
            // Starts from zero and applies no final inversion.
            var c = 0
            for (b in data) c = (c shl 8) xor CRC_TABLE[((c ushr 24) xor (b.toInt() and 0xFF)) and 0xFF]
            return c
        }

        /** Samples (at 48 kHz) in one Opus packet, from its TOC byte (RFC 6716 §3.1). */
        fun samplesAt48k(packet: ByteArray): Int {
            // Callers must pass a non-empty packet; packetsForAudioFrame checks this before
            // calling.
            val toc = packet[0].toInt() and 0xFF
            val config = toc shr 3
            // Frame length in 48 kHz samples comes from the top five TOC bits: configs 0-11 give
            // 480 to 2880, 12-15 give 480 or 960, and 16-31 give 120 to 960. The low two bits give
            // the frame count, and code 3 reads it from the next byte. For example, TOC 0xF8 is
            // config 31, giving 960, and code 0 means one frame, so 960 samples.
            val frame = when {
                config < 12 -> intArrayOf(480, 960, 1920, 2880)[config and 3]
                config < 16 -> intArrayOf(480, 960)[config and 1]
                else -> intArrayOf(120, 240, 480, 960)[config and 3]
            }
            val count = when (toc and 3) {
                0 -> 1
                3 -> if (packet.size > 1) packet[1].toInt() and 0x3F else 1
                else -> 2
            }
            return frame * count
        }

        private fun ByteArrayOutputStream.writeLe(value: Long, bytes: Int) {
            for (i in 0 until bytes) write(((value ushr (8 * i)) and 0xFF).toInt())
        }

        private fun indexOf(data: ByteArray, pattern: ByteArray): Int {
            // When data is shorter than pattern the range is empty and the result is -1.
            outer@ for (i in 0..data.size - pattern.size) {
                for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
                return i
            }
            return -1
        }
    }
}
