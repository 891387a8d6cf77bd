/*
 * Reads an MP4's duration in milliseconds from its box structure, with no media decoder.
 * readDurationMs checks and opens the file, and findDuration walks the top-level boxes to moov,
 * then moov's children to mvhd, and reads its timescale and duration. durationMs scales the two
 * values, and the big-endian readers decode each field. Every failure gives 0 rather than an
 * exception.
 */
package com.fenrozo.smartwatch.app.media

import java.io.File
import java.io.RandomAccessFile
import kotlin.text.Charsets

internal object Mp4FastDurationParser {
    /**
     * Caps the boxes visited in each of the two scans, so a long or corrupt chain of boxes ends
     * with 0.
     */
    private const val MAX_MP4_BOX_SCAN = 64

    fun readDurationMs(file: File): Long {
        if (!file.exists() || file.length() < 32L) {
            return 0L
        }

        // Any exception, such as readFully running past the end of the file, becomes 0, and use
        // closes the file either way.
        return try {
            RandomAccessFile(file, "r").use { raf ->
                findDuration(raf)
            }
        } catch (_: Exception) {
            0L
        }
    }

    // Finds the top-level "moov" box, then reads the duration from its "mvhd" child.
    private fun findDuration(raf: RandomAccessFile): Long {
        val fileLength = raf.length()
        var offset = 0L
        var moovData = -1L
        var moovSize = -1L
        val header = ByteArray(8)
        val presetHeader = ByteArray(8)
        var scannedBoxes = 0

        // Stops when fewer than 8 bytes remain for a header; if no moov is found, moovData stays
        // -1.
        while (offset <= fileLength - 8L && scannedBoxes < MAX_MP4_BOX_SCAN) {
            scannedBoxes++
            raf.seek(offset)
            if (raf.read(header) < 8) return 0L

            // The 32-bit size is read unsigned, so sizes of 2^31 and above stay positive.
            var boxSize = readBigEndianInt(header, 0).toLong() and 0xffffffffL
            val boxType = String(header, 4, 4, Charsets.US_ASCII)
            val headerSize: Long

            when (boxSize) {
                // Size 1 means a 64-bit size follows the type, so the header is 16 bytes; the file
                // pointer already sits just after the first 8 bytes.
                1L -> {
                    if (raf.read(presetHeader) < 8) return 0L
                    boxSize = readBigEndianLong(presetHeader, 0)
                    headerSize = 16L
                }
                // Size 0 means the box runs to the end of the file.
                0L -> {
                    boxSize = fileLength - offset
                    headerSize = 8L
                }
                else -> {
                    headerSize = 8L
                }
            }

            // A box smaller than its own header could leave offset in place, so parsing stops.
            if (boxSize < headerSize) return 0L
            if (boxType == "moov") {
                // Example: a moov at offset 1000 with size 5000 gives moovData 1008 and moovSize
                // 4992.
                moovData = offset + headerSize
                moovSize = boxSize - headerSize
                break
            }
            offset += boxSize
        }

        if (moovData == -1L || moovSize <= 0L) return 0L

        // Clamped so that a moov claiming to run past the end is scanned only over bytes that
        // exist.
        val moovEnd = minOf(moovData + moovSize, fileLength)
        offset = moovData
        scannedBoxes = 0

        while (offset <= moovEnd - 8L && scannedBoxes < MAX_MP4_BOX_SCAN) {
            scannedBoxes++
            raf.seek(offset)
            if (raf.read(header) < 8) return 0L

            var boxSize = readBigEndianInt(header, 0).toLong() and 0xffffffffL
            val boxType = String(header, 4, 4, Charsets.US_ASCII)
            val headerSize: Long
            if (boxSize == 1L) {
                if (raf.read(presetHeader) < 8) return 0L
                boxSize = readBigEndianLong(presetHeader, 0)
                headerSize = 16L
            } else {
                if (boxSize == 0L) {
                    boxSize = moovEnd - offset
                }
                headerSize = 8L
            }

            if (boxSize < headerSize) return 0L
            if (boxType == "mvhd") {
                // At most 32 bytes are read, which covers the version 1 fields; 20 bytes is the
                // least that reaches the end of the version 0 duration.
                val payloadSize = minOf(boxSize - headerSize, 32L).toInt()
                if (payloadSize < 20) return 0L
                val payload = ByteArray(payloadSize)
                raf.readFully(payload)
                val version = payload[0].toInt() and 0xff
                return when (version) {
                    0 -> {
                        // Version 0: 1 byte version, 3 bytes flags, 32-bit creation and
                        // modification times, then the timescale at 12 and the duration at 16.
                        val timescale = readBigEndianInt(payload, 12).toLong() and 0xffffffffL
                        val duration = readBigEndianInt(payload, 16).toLong() and 0xffffffffL
                        durationMs(timescale, duration)
                    }
                    // Version 1 widens both times to 64 bits, which moves the timescale to 20 and
                    // puts a 64-bit duration at 24.
                    1 -> {
                        if (payloadSize < 28) return 0L
                        val timescale = readBigEndianInt(payload, 20).toLong() and 0xffffffffL
                        val duration = readBigEndianLong(payload, 24)
                        durationMs(timescale, duration)
                    }
                    else -> 0L
                }
            }
            offset += boxSize
        }

        return 0L
    }

    /**
     * Integer division, e.g. duration 3000 at timescale 600 gives 3000 * 1000 / 600 = 5000 ms.
     */
    private fun durationMs(timescale: Long, duration: Long): Long = when {
        timescale <= 0L || duration <= 0L -> 0L
        else -> duration * 1000L / timescale
    }

    private fun readBigEndianInt(bytes: ByteArray, offset: Int): Int {
        return ((bytes[offset].toInt() and 0xff) shl 24) or
            ((bytes[offset + 1].toInt() and 0xff) shl 16) or
            ((bytes[offset + 2].toInt() and 0xff) shl 8) or
            (bytes[offset + 3].toInt() and 0xff)
    }

    /**
     * Masking the low half keeps its sign bit from spilling into the high 32 bits.
     */
    private fun readBigEndianLong(bytes: ByteArray, offset: Int): Long {
        val high = readBigEndianInt(bytes, offset).toLong() and 0xffffffffL
        val low = readBigEndianInt(bytes, offset + 4).toLong() and 0xffffffffL
        return (high shl 32) or low
    }
}
