/*
 * Reads AVI (RIFF) files that carry MJPEG video and PCM audio and turns them into byte offsets,
 * sizes and timestamps for each frame and audio chunk. parse takes frame timing and size from the
 * avih chunk and the audio format from the strf after an auds stream header, then finds the movi
 * list. It then builds the frame and audio lists from the idx1 index near the end of the file, or,
 * if there is none, by walking the chunks inside movi one by one. readDurationMs reads only avih,
 * and extractFirstJpeg walks movi until it meets the first chunk that starts like a JPEG. The
 * helpers read little-endian values, which is how RIFF stores them.
 */
package com.fenrozo.smartwatch.app.media

import java.io.File
import java.io.RandomAccessFile

/** Parses AVI containers holding MJPEG video and PCM audio. */
object AviMjpegParser {

    /**
     * Returns null for a missing file, a file under 64 bytes, or one without the RIFF and AVI
     * headers. Unlike the other two public methods, it does not catch read exceptions.
     */
    fun parse(file: File): AviMetadata? {
        if (!file.exists() || file.length() < 64L) return null
        return RandomAccessFile(file, "r").use { raf ->
            val header = ByteArray(12)
            raf.readFully(header)
            if (String(header, 0, 4, Charsets.US_ASCII) != "RIFF" ||
                String(header, 8, 4, Charsets.US_ASCII) != "AVI "
            ) return null

            var width = 0
            var height = 0
            // These defaults stand when no avih or strf is found: 117647 µs gives about 8.5 fps,
            // and the audio is 8000 Hz mono 16-bit.
            var microsPerFrame = 117647L
            var sampleRate = 8000
            var channels = 1
            var bitsPerSample = 16
            var moviStart = -1L

            // Only the first read of up to 64 KiB is searched, so the header chunks must lie
            // inside it.
            val buf = ByteArray(65536)
            val read = raf.read(buf)
            var i = 0
            // The search moves one byte at a time instead of following chunk sizes, so the tag
            // text is matched wherever it appears.
            while (i < read - 8) {
                val id = String(buf, i, 4, Charsets.US_ASCII)
                if (id == "avih" && i + 48 <= read) {
                    // Offset 8 skips the chunk id and size. Microseconds per frame are at data
                    // offset 0, width at 32 and height at 36.
                    microsPerFrame = readLittleEndianInt(buf, i + 8).toLong()
                    width = readLittleEndianInt(buf, i + 8 + 32)
                    height = readLittleEndianInt(buf, i + 8 + 36)
                } else if (id == "auds" && i + 8 + 42 <= read) {
                    // auds is the type field of the audio strh, so the strf that follows holds the
                    // wave format: channels at offset 2, sample rate at 4 and bits per sample at
                    // 14.
                    var j = i + 4
                    while (j < read - 24) {
                        if (String(buf, j, 4, Charsets.US_ASCII) == "strf") {
                            channels = readLittleEndianShort(buf, j + 8 + 2)
                            sampleRate = readLittleEndianInt(buf, j + 8 + 4)
                            bitsPerSample = readLittleEndianShort(buf, j + 8 + 14)
                            break
                        }
                        j++
                    }
                } else if (id == "movi") {
                    // The scan buffer starts after the 12-byte RIFF header.
                    moviStart = (i + 12).toLong()
                    break
                }
                i++
            }
            // If movi is not found, the file is searched again from byte 0. Because this buffer
            // starts at the file start, the index is already an absolute offset and needs no +12.
            if (moviStart < 0) {
                raf.seek(0)
                val scan2 = ByteArray(262144)
                val n2 = raf.read(scan2)
                i = 0
                while (i < n2 - 4) {
                    if (scan2[i] == 'm'.code.toByte() && scan2[i + 1] == 'o'.code.toByte() &&
                        scan2[i + 2] == 'v'.code.toByte() && scan2[i + 3] == 'i'.code.toByte()
                    ) {
                        moviStart = i.toLong()
                        break
                    }
                    i++
                }
            }
            if (moviStart < 0) return null

            val idx1Offset = findIdx1Offset(raf)
            val videoFrames = mutableListOf<AviVideoFrame>()
            val audioChunks = mutableListOf<AviAudioChunk>()
            // For example, 111111 µs per frame gives 9.0 fps and about 111.11 ms per frame. A zero
            // or negative period falls back to 9 fps.
            val fps = if (microsPerFrame > 0) 1_000_000f / microsPerFrame else 9f
            val frameMsF = if (fps > 0f) 1000f / fps else 111.1f
            // 16 bits, 1 channel and 8000 Hz give 16000 bytes per second. The integer division
            // makes fewer than 8 bits give 0, so the value is raised to 1 to keep the later
            // divisions from dividing by zero.
            val pcmBytesPerSec = (bitsPerSample / 8 * channels * sampleRate).coerceAtLeast(1)

            if (idx1Offset >= 0) {
                // Skips the 4-byte "idx1" tag so the next read is the chunk size.
                raf.seek(idx1Offset + 4)
                val idx1Size = readLittleEndianInt(raf).toLong()
                val idx1Available = (raf.length() - raf.filePointer).coerceAtLeast(0L)
                // The declared size is clamped to the bytes left in the file. Each entry is 16
                // bytes (id, flags, offset, size), so a size of 160 gives 10 entries.
                val entryCount = (idx1Size.coerceIn(0L, idx1Available) / 16).toInt()
                val entries = ByteArray(entryCount * 16)
                raf.readFully(entries)
                var videoIndex = 0
                var audioBytes = 0L
                for (e in 0 until entryCount) {
                    val o = e * 16
                    val chunkId = String(entries, o, 4, Charsets.US_ASCII)
                    val offset = readLittleEndianInt(entries, o + 8)
                    val size = readLittleEndianInt(entries, o + 12)
                    // idx1 offsets are relative to the "movi" tag; skip the chunk header.
                    val dataOffset = moviStart + offset + 8
                    // Only "00dc" (stream 0 video) and "01wb" (stream 1 audio) entries are kept.
                    // All other ids are ignored.
                    when (chunkId) {
                        "00dc" -> {
                            videoFrames.add(
                                AviVideoFrame(dataOffset, size, (videoIndex * frameMsF).toLong()),
                            )
                            videoIndex++
                        }
                        "01wb" -> {
                            // The timestamp is taken from the audio bytes that come before this
                            // chunk. For example, 32000 earlier bytes at 16000 B/s give 2000 ms.
                            val ts = audioBytes * 1000L / pcmBytesPerSec
                            audioChunks.add(AviAudioChunk(dataOffset, size, ts))
                            audioBytes += size.toLong()
                        }
                    }
                }
            } else {
                // moviStart points at the "movi" type tag, so the first chunk header is 4 bytes
                // later.
                var offset = moviStart + 4
                var videoIndex = 0
                var audioBytes = 0L
                val chunkHeader = ByteArray(8)
                val fileLen = raf.length()
                while (offset < fileLen - 8) {
                    raf.seek(offset)
                    if (raf.read(chunkHeader) < 8) break
                    val chunkId = String(chunkHeader, 0, 4, Charsets.US_ASCII)
                    val size = readLittleEndianInt(chunkHeader, 4)
                    // A zero size ends the walk, and so does a negative one, which a size above 2
                    // GiB read as a signed int becomes.
                    if (size <= 0) break
                    val dataOffset = offset + 8
                    // A chunk that would run past the end of the file ends the walk, so a cut-off
                    // last chunk is dropped.
                    if (dataOffset + size > fileLen) break
                    when (chunkId) {
                        "00dc" -> {
                            videoFrames.add(
                                AviVideoFrame(dataOffset, size, (videoIndex * frameMsF).toLong()),
                            )
                            videoIndex++
                        }
                        "01wb" -> {
                            val ts = audioBytes * 1000L / pcmBytesPerSec
                            audioChunks.add(AviAudioChunk(dataOffset, size, ts))
                            audioBytes += size.toLong()
                        }
                    }
                    // Chunks are padded to an even size.
                    offset += 8 + size + (size % 2)
                }
            }

            // The duration is the longer of the two streams. For example, 90 frames at 111.11 ms
            // give 9999 ms, 160000 audio bytes at 16000 B/s give 10000 ms, and the result is
            // 10000.
            val durationMs = maxOf(
                if (audioChunks.isNotEmpty()) {
                    audioChunks.sumOf { it.size.toLong() } * 1000L / pcmBytesPerSec
                } else {
                    0L
                },
                if (videoFrames.isNotEmpty()) (videoFrames.size * frameMsF).toLong() else 0L,
            )
            // A zero or negative width or height, as when no avih was found, is replaced by
            // 240×320.
            AviMetadata(
                width = width.takeIf { it > 0 } ?: 240,
                height = height.takeIf { it > 0 } ?: 320,
                durationMs = durationMs,
                videoFrames = videoFrames,
                audioChunks = audioChunks,
                audioSampleRate = sampleRate,
                audioChannels = channels,
                audioBitsPerSample = bitsPerSample,
                videoFps = fps,
            )
        }
    }

    /**
     * Uses only the avih header found in the first 8 KiB and returns 0 for a missing or short
     * file, no RIFF tag, no avih, or any exception.
     */
    fun readDurationMs(file: File): Long {
        if (!file.exists() || file.length() < 64L) return 0L
        return try {
            RandomAccessFile(file, "r").use { raf ->
                val buf = ByteArray(minOf(file.length(), 8192L).toInt())
                val n = raf.read(buf)
                if (n < 32 || String(buf, 0, 4, Charsets.US_ASCII) != "RIFF") return 0L
                // The upper bound n - 28 leaves room to read the frame count at i + 24..i + 27.
                for (i in 0..n - 28) {
                    if (buf[i] == 'a'.code.toByte() && buf[i + 1] == 'v'.code.toByte() &&
                        buf[i + 2] == 'i'.code.toByte() && buf[i + 3] == 'h'.code.toByte()
                    ) {
                        // Masking with 0xffffffff reads both fields as unsigned 32-bit values.
                        // Total frames is at data offset 16. For example, 111111 µs × 90 frames /
                        // 1000 gives 9999 ms.
                        val microsPerFrame = readLittleEndianInt(buf, i + 8).toLong() and 0xffffffffL
                        val totalFrames = readLittleEndianInt(buf, i + 24).toLong() and 0xffffffffL
                        return if (microsPerFrame > 0L && totalFrames > 0L) {
                            microsPerFrame * totalFrames / 1000L
                        } else {
                            0L
                        }
                    }
                }
                0L
            }
        } catch (e: Exception) {
            0L
        }
    }

    /** First JPEG frame in the AVI. */
    fun extractFirstJpeg(file: File): ByteArray? {
        if (!file.exists() || file.length() < 64L) return null
        return try {
            RandomAccessFile(file, "r").use { raf ->
                val header = ByteArray(12)
                if (raf.read(header) < 12) return null
                if (String(header, 0, 4, Charsets.US_ASCII) != "RIFF" ||
                    String(header, 8, 4, Charsets.US_ASCII) != "AVI "
                ) return null
                // movi is found by a raw byte search of the first 512 KiB. If it is not there, the
                // result is null.
                val moviStart = findMoviOffset(raf, raf.length()) ?: return null
                var offset = moviStart + 4
                val chunkHeader = ByteArray(8)
                // Stops after 4096 chunks so that a file with no JPEG cannot make the walk run
                // through the whole file.
                var guard = 0
                while (offset + 8 <= raf.length() && guard++ < 4096) {
                    raf.seek(offset)
                    if (raf.read(chunkHeader) < 8) return null
                    val chunkId = String(chunkHeader, 0, 4, Charsets.US_ASCII)
                    val size = readLittleEndianInt(chunkHeader, 4).toLong() and 0xffffffffL
                    // A zero size, or one over 8 MiB, is taken as corrupt and ends the search with
                    // null.
                    if (size == 0L || size > 8L * 1024 * 1024) return null
                    val dataOffset = offset + 8
                    if (dataOffset + size > raf.length()) return null
                    // Both "00dc" and "00db" count as frames. Requiring at least 4 bytes makes the
                    // two-byte check below safe to index.
                    if ((chunkId == "00dc" || chunkId == "00db") && size >= 4) {
                        val jpeg = ByteArray(size.toInt())
                        raf.seek(dataOffset)
                        raf.readFully(jpeg)
                        // A chunk that does not start with the SOI marker FF D8 is skipped, and
                        // the walk goes on.
                        if (jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte()) {
                            return trimJpegToEoi(jpeg)
                        }
                    }
                    // Skips the header, the data and one pad byte when the size is odd.
                    offset += 8 + size + (size % 2)
                }
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the absolute offset of the first "movi" bytes in the first 512 KiB, or null.
     */
    private fun findMoviOffset(raf: RandomAccessFile, fileLen: Long): Long? {
        val scanLen = minOf(fileLen, 512 * 1024L).toInt()
        if (scanLen < 4) return null
        val buf = ByteArray(scanLen)
        raf.seek(0)
        val n = raf.read(buf)
        if (n < 4) return null
        var i = 0
        while (i < n - 3) {
            if (buf[i] == 'm'.code.toByte() && buf[i + 1] == 'o'.code.toByte() &&
                buf[i + 2] == 'v'.code.toByte() && buf[i + 3] == 'i'.code.toByte()
            ) {
                return i.toLong()
            }
            i++
        }
        return null
    }

    /** Cuts the buffer right after the JPEG end-of-image marker, walking segment lengths. */
    private fun trimJpegToEoi(buf: ByteArray): ByteArray {
        // Starts after the SOI marker at bytes 0 and 1.
        var i = 2
        while (i + 1 < buf.size) {
            if (buf[i] != 0xFF.toByte()) {
                i++
                continue
            }
            val marker = buf[i + 1].toInt() and 0xFF
            when {
                // Returns a copy that ends just after FF D9, or the same array if the marker is
                // already its last two bytes.
                marker == 0xD9 -> return if (i + 2 != buf.size) buf.copyOf(i + 2) else buf
                // Stuffed 0x00 bytes and RST0 to RST7 markers carry no length field, so only the
                // two marker bytes are skipped. A 0xFF fill byte advances by one so the marker
                // after it is seen. Bytes of entropy-coded data after SOS are walked one at a time.
                marker == 0xFF -> i++
                marker == 0x00 || (marker in 0xD0..0xD7) -> i += 2
                else -> {
                    // If the two length bytes are missing, the buffer is returned untrimmed.
                    if (i + 3 >= buf.size) return buf
                    val segLen = ((buf[i + 2].toInt() and 0xFF) shl 8) or (buf[i + 3].toInt() and 0xFF)
                    // The segment length counts its own two bytes, so a value under 2 cannot be
                    // valid. For example, FF E0 at i = 2 with length 16 moves i to 20.
                    if (segLen < 2) return buf
                    i += 2 + segLen
                }
            }
        }
        // If no end-of-image marker is found, the whole buffer is returned.
        return buf
    }

    /**
     * Returns the absolute offset of the first "idx1" tag within the last 256 KiB, or -1. The loop
     * leaves 8 bytes at the end so the size field after the tag can be read.
     */
    private fun findIdx1Offset(raf: RandomAccessFile): Long {
        val fileLen = raf.length()
        val tailLen = minOf(fileLen, 256 * 1024L).toInt()
        val tail = ByteArray(tailLen)
        val tailStart = fileLen - tailLen
        raf.seek(tailStart)
        raf.readFully(tail)
        for (i in 0 until tail.size - 8) {
            if (tail[i] == 'i'.code.toByte() && tail[i + 1] == 'd'.code.toByte() &&
                tail[i + 2] == 'x'.code.toByte() && tail[i + 3] == '1'.code.toByte()
            ) {
                return tailStart + i
            }
        }
        return -1L
    }

    /**
     * Reads four bytes from the current file position and joins them low byte first.
     */
    private fun readLittleEndianInt(raf: RandomAccessFile): Int {
        val b0 = raf.read()
        val b1 = raf.read()
        val b2 = raf.read()
        val b3 = raf.read()
        return (b0 and 0xFF) or
            ((b1 and 0xFF) shl 8) or
            ((b2 and 0xFF) shl 16) or
            ((b3 and 0xFF) shl 24)
    }

    /**
     * Joins four bytes at offset, low byte first, into a signed Int.
     */
    private fun readLittleEndianInt(buf: ByteArray, offset: Int): Int =
        (buf[offset].toInt() and 0xFF) or
            ((buf[offset + 1].toInt() and 0xFF) shl 8) or
            ((buf[offset + 2].toInt() and 0xFF) shl 16) or
            ((buf[offset + 3].toInt() and 0xFF) shl 24)

    /**
     * Joins two bytes, low byte first, into an unsigned value from 0 to 65535.
     */
    private fun readLittleEndianShort(buf: ByteArray, offset: Int): Int =
        (buf[offset].toInt() and 0xFF) or ((buf[offset + 1].toInt() and 0xFF) shl 8)
}
