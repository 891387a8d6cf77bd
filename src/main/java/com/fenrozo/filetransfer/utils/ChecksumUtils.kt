package com.fenrozo.filetransfer.utils

import java.io.File
import java.io.FileInputStream

/**
 * Simple byte-sum checksum for file transfer verification.
 */
object ChecksumUtils {

    /** Standard byte-sum over a byte array (unsigned 32-bit result). */
    fun calculate(data: ByteArray, offset: Int = 0, length: Int = data.size): Long {
        // Bytes are added as unsigned 0..255, so bytes 0xFF and 0x01 sum to 256, not 0.
        var sum = 0L
        // The end is clamped to data.size, so a too-long length sums only up to the array end; a
        // negative offset still throws.
        for (i in offset until (offset + length).coerceAtMost(data.size)) {
            sum += (data[i].toLong() and 0xFF)
        }
        // Keeps only the low 32 bits, so the result is always in 0..0xFFFFFFFF.
        return sum and 0xFFFFFFFFL
    }

    /**
     * Sum only the content bytes of a block.
     *
     * @param data Byte array holding the content
     * @param offset Byte offset of the content within [data]
     * @param length Length of the content in bytes
     */
    fun calculateChunkContent(data: ByteArray, offset: Int, length: Int): Long {
        return calculate(data, offset, length)
    }

    /**
     * Calculate checksum of an entire file by reading it from disk in 8 KiB chunks.
     *
     * @return checksum value, or -1L on error
     */
    fun calculateFile(filePath: String): Long {
        // -1L cannot clash with a real sum, which is masked to be non-negative. An empty file
        // returns 0.
        return try {
            val file = File(filePath)
            if (!file.exists() || !file.isFile) return -1L

            var sum = 0L
            val buffer = ByteArray(8192)
            FileInputStream(file).use { input ->
                var bytesRead: Int
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    // Only the first bytesRead bytes are valid; the rest of the buffer holds data
                    // from the previous read.
                    for (i in 0 until bytesRead) {
                        sum += (buffer[i].toLong() and 0xFF)
                    }
                }
            }
            sum and 0xFFFFFFFFL
        } catch (e: Exception) {
            -1L
        }
    }

    /** Compare content sum with expected value. */
    fun verifyChunkContent(
        data: ByteArray,
        offset: Int,
        length: Int,
        expectedSum: Long
    ): Boolean {
        val computed = calculate(data, offset, length)
        return computed == expectedSum
    }

    /**
     * True if [deviceWholeFileChecksum] equals [computedContentSum]. Also accepts a device value
     * whose byte 3 is 0x01 where the computed sum has 0x00 there, if the remaining bits match
     * after removing that 0x01.
     */
    fun wholeFileChecksumMatchesDevice(
        deviceWholeFileChecksum: Long,
        computedContentSum: Long
    ): Boolean {
        val d = deviceWholeFileChecksum and 0xFFFFFFFFL
        val c = computedContentSum and 0xFFFFFFFFL
        if (d == c) return true
        val b3d = ((d ushr 24) and 0xFF).toInt()
        val b3c = ((c ushr 24) and 0xFF).toInt()
        // Example: device 0x01000010 and computed 0x00000010 match. Device 0x01000011 and computed
        // 0x00000010 do not.
        if (b3d == 0x01 && b3c == 0x00) {
            val d2 = (d - (0x01L shl 24)) and 0xFFFFFFFFL
            return d2 == c
        }
        return false
    }
}
