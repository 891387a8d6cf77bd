/*
 * Reassembles video frames from a byte stream: feedData appends incoming bytes to a buffer, and
 * parseStream finds 16-byte packet headers that start with the bytes D5 F0. It reads a 5- or
 * 6-byte video head from each payload and passes the chunk to onChunkReceived. There, chunks are
 * gathered per frame id in a FrameAssembler until the frame is complete or flagged as ended.
 * Complete data goes to the H.264 decoder or, if it starts with FF D8, through BitmapFactory to
 * the listener. Bytes that do not yet form a whole packet stay buffered between calls, and reset
 * clears the buffer, the partial frame, the reused bitmap and the statistics.
 */
package com.fenrozo.smartwatch.app.live

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 视频图像流拉取管理器，支持分片重组、JPEG 直读以及 H.264 硬解码流转发。
 */
class LiveVideoImageManager(
    onFrameDecoded: ((Bitmap, Boolean) -> Unit)? = null,
) {
    /** 是否把分片流当 H.264 裸流解码。变更时会重置状态。 */
    var decodeAsH264: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                AppLog.i("LiveVideoImageManager", "decodeAsH264 changed to: $value")
                // Resetting drops buffered bytes and any half-built frame parsed under the old
                // mode, and also zeroes the statistics and resets the decoder.
                reset()
            }
        }

    /** 协议版本 (1 代表 6 字节 V2，其余按 5 字节解析)，决定包头截取方式 */
    var liveProtoVer: Int = 0
        set(value) {
            if (field != value) {
                field = value
                AppLog.i("LiveVideoImageManager", "liveProtoVer changed to: $value")
                // Buffered packets were split with the old head layout, so they are discarded
                // along with all counters and decoder state.
                reset()
            }
        }
    
    /**
     * Holds received bytes that do not yet make a whole packet; parseStream rewrites it to keep
     * only the unparsed tail.
     */
    private val streamBuffer = ByteArrayOutputStream()
    /**
     * Decoded H.264 frames go to whichever listener is current when they arrive, because this
     * lambda reads onFrameDecodedListener at call time.
     */
    private val decoder = H264MediaCodecDecoder { bitmap, capture ->
        onFrameDecodedListener?.invoke(bitmap, capture)
    }

    /**
     * The single frame being assembled; a chunk with a different frame id replaces it, so chunks
     * of two frames are never gathered at once.
     */
    private var currentFrame: FrameAssembler? = null
    
    // BitmapFactory 解码复用状态
    private var reusableBitmap: Bitmap? = null

    @Volatile
    private var isDecoding = false
    /**
     * Counts frames that ended with chunks missing or, in JPEG mode, whose data did not start with
     * FF D8; a failed bitmap decode is only logged and not counted.
     */
    var droppedFrameCount: Int = 0
        private set
    /**
     * Duration of the last successful BitmapFactory decode in milliseconds; the H.264 path does
     * not update it.
     */
    var latestDecodeCostMs: Long = 0L
        private set

    /**
     * Size of the last assembled frame in KiB, e.g. 51200 bytes gives 50.0.
     */
    var latestFrameSizeKb: Float = 0f
        private set

    init {
        // The constructor listener is also handed to the decoder directly; onFrameDecodedListener
        // receives the same value from its own initializer.
        onFrameDecoded?.let {
            decoder.setOnFrameDecodedListener(it)
        }
    }

    fun feedData(data: ByteArray) {
        // Empty input is ignored without parsing.
        if (data.isEmpty()) return

        streamBuffer.write(data, 0, data.size)
        // Caps the buffer at 2 MiB, so a stream that never yields complete packets is dropped as a
        // whole rather than growing without limit.
        if (streamBuffer.size() > MAX_BUFFER_BYTES) {
            AppLog.w("LiveVideoImageManager", "Stream buffer overflow, reset")
            reset()
            return
        }
        parseStream()
    }

    fun release() {
        reset()
        decoder.release()
    }

    fun reset() {
        streamBuffer.reset()
        currentFrame = null
        reusableBitmap = null
        isDecoding = false
        droppedFrameCount = 0
        latestDecodeCostMs = 0
        latestFrameSizeKb = 0f
        decoder.reset()
    }

    fun setOnFrameDecodedListener(listener: (Bitmap, Boolean) -> Unit) {
        this.onFrameDecodedListener = listener
        decoder.setOnFrameDecodedListener(listener)
    }

    private var onFrameDecodedListener: ((Bitmap, Boolean) -> Unit)? = onFrameDecoded

    private fun parseStream() {
        // The mode is read once, so every packet in this pass uses the same layout.
        val useH264 = decodeAsH264
        // Works on a copy of the buffer, with offset marking how far it has been consumed.
        val bytes = streamBuffer.toByteArray()
        var offset = 0

        while (bytes.size - offset >= HEADER_LEN) {
            val syncIndex = findSyncMarker(offset, bytes, bytes.size)
            if (syncIndex < 0) {
                // With no marker found, only the last 15 bytes at most are kept, since a header
                // could start in them once more data arrives; e.g. 40 unread bytes from offset 0
                // leave offset at 25.
                val keepTail = (HEADER_LEN - 1).coerceAtMost(bytes.size - offset)
                offset = bytes.size - keepTail
                break
            }

            if (syncIndex > offset) {
                AppLog.d("LiveVideoImageManager", "Resync skip ${syncIndex - offset} bytes")
                offset = syncIndex
            }
            // Skipping garbage may leave fewer than 16 bytes, so parsing waits for more data.
            if (bytes.size - offset < HEADER_LEN) break

            // Header fields are little-endian: magic, an unused short and int, the sequence number
            // and the payload length, filling the first 12 of the 16 header bytes.
            val bb = ByteBuffer.wrap(bytes, offset, HEADER_LEN).order(ByteOrder.LITTLE_ENDIAN)
            val magic = bb.short.toInt() and 0xFFFF
            bb.short
            bb.int
            val seq = bb.short.toInt() and 0xFFFF
            val payloadLen = bb.short.toInt() and 0xFFFF

            if (magic == SYNC_MARKER) {
                // Lengths outside 5..16384 mean a false marker, so only those two bytes are
                // skipped and scanning resumes. A plausible length whose packet is not fully
                // buffered stops the loop to wait for more data; e.g. payloadLen 1000 at offset 0
                // needs 1016 buffered bytes.
                if (payloadLen < 5 || payloadLen > 16384 || bytes.size - offset < HEADER_LEN + payloadLen) {
                    if (payloadLen !in 5..16384) {
                        AppLog.w("LiveVideoImageManager", "Bad payload length=$payloadLen, seq=$seq, skip magic")
                        offset += 2
                        continue
                    }
                    break
                }

                // Payload byte 0 is the capture flag. A 6-byte head continues with iframe, frame
                // id, end flag, chunk index and chunk count, and a 5-byte head has the same fields
                // without iframe; offset+17 equals pStart+1.
                val pStart = offset + HEADER_LEN
                if (useH264) {
                    if (payloadLen < 6) { offset += 2; continue }
                    val capture = bytes[pStart].toInt() and 0xFF
                    val isIFrame = bytes[offset+17].toInt() and 0xFF
                    val frameId = bytes[offset+18].toInt() and 0xFF
                    val spsFlag = bytes[offset+19].toInt() and 0xFF
                    val cnt = bytes[offset+20].toInt() and 0xFF
                    val size = bytes[offset+21].toInt() and 0xFF

                    // Chunk index cnt is 1-based and may not exceed the chunk count; any
                    // out-of-range head is treated as a false sync and skipped by two bytes.
                    if (spsFlag !in 0..1 || isIFrame !in 0..1 || size !in 1..255 || cnt !in 1..size) {
                        AppLog.w("LiveVideoImageManager", "Bad H264 video head capture=$capture iframe=$isIFrame id=$frameId eof=$spsFlag cnt=$cnt/$size, resync")
                        offset += 2
                        continue
                    }

                    // Chunk data starts after the 6-byte head and runs to the end of the payload.
                    val dataInPacket = bytes.copyOfRange(pStart + 6, pStart + payloadLen)
                    offset += HEADER_LEN + payloadLen
                    onChunkReceived(dataInPacket, frameId, cnt, size, spsFlag, capture != 0, useH264)
                } else if (liveProtoVer == 1) {
                    // V2 合法性检测兼容 6 字节 (p[17..21])
                    if (payloadLen < 6) { offset += 2; continue }
                    val capture = bytes[pStart].toInt() and 0xFF
                    val isIFrame = bytes[offset+17].toInt() and 0xFF
                    val frameId = bytes[offset+18].toInt() and 0xFF
                    val spsFlag = bytes[offset+19].toInt() and 0xFF
                    val cnt = bytes[offset+20].toInt() and 0xFF
                    val size = bytes[offset+21].toInt() and 0xFF

                    // Unlike the H.264 branch, this check does not test the iframe byte.
                    if (spsFlag !in 0..1 || size !in 1..255 || cnt !in 1..size) {
                        AppLog.w("LiveVideoImageManager", "Bad V2 6B JPEG video head capture=$capture iframe=$isIFrame id=$frameId eof=$spsFlag cnt=$cnt/$size, resync")
                        offset += 2
                        continue
                    }
                    val dataInPacket = bytes.copyOfRange(pStart + 6, pStart + payloadLen)
                    offset += HEADER_LEN + payloadLen
                    onChunkReceived(dataInPacket, frameId, cnt, size, spsFlag, capture != 0, useH264)
                } else {
                    val capture = bytes[pStart].toInt() and 0xFF
                    val frameId = bytes[offset+17].toInt() and 0xFF
                    val spsFlag = bytes[offset+18].toInt() and 0xFF
                    val cnt = bytes[offset+19].toInt() and 0xFF
                    val size = bytes[offset+20].toInt() and 0xFF

                    // Default mode tries the 5-byte head first; if that fails and the payload can
                    // hold six head bytes, the same bytes are re-read one position later as a
                    // 6-byte head.
                    if (spsFlag in 0..1 && size in 1..255 && cnt in 1..size) {
                        val dataInPacket = bytes.copyOfRange(pStart + 5, pStart + payloadLen)
                        offset += HEADER_LEN + payloadLen
                        onChunkReceived(dataInPacket, frameId, cnt, size, spsFlag, capture != 0, useH264)
                    } else if (payloadLen >= 6) {
                        // 5B 匹配失败时，尝试按 6 字节包头匹配
                        val frameId6 = bytes[offset+18].toInt() and 0xFF
                        val spsFlag6 = bytes[offset+19].toInt() and 0xFF
                        val cnt6 = bytes[offset+20].toInt() and 0xFF
                        val size6 = bytes[offset+21].toInt() and 0xFF

                        if (spsFlag6 in 0..1 && size6 in 1..255 && cnt6 in 1..size6) {
                            val dataInPacket = bytes.copyOfRange(pStart + 6, pStart + payloadLen)
                            offset += HEADER_LEN + payloadLen
                            onChunkReceived(dataInPacket, frameId6, cnt6, size6, spsFlag6, capture != 0, useH264)
                        } else {
                            AppLog.w("LiveVideoImageManager", "Bad JPEG video head (both 5B and 6B match failed), resync")
                            offset += 2
                        }
                    } else {
                        AppLog.w("LiveVideoImageManager", "Bad 5B JPEG video head, resync")
                        offset += 2
                    }
                }
                continue
            }

            offset++
        }

        // Only the unconsumed tail is written back, so the next feedData call appends after it.
        if (offset > 0) {
            val remaining = bytes.copyOfRange(offset, bytes.size)
            streamBuffer.reset()
            if (remaining.isNotEmpty()) streamBuffer.write(remaining, 0, remaining.size)
        }
    }

    /**
     * Searches for D5 F0, which is SYNC_MARKER read as a little-endian short, stopping one byte
     * before the end so that i + 1 stays in range.
     */
    private fun findSyncMarker(start: Int, bytes: ByteArray, len: Int): Int {
        for (i in start until len - 1) {
            if ((bytes[i].toInt() and 0xFF) == 0xD5 && (bytes[i + 1].toInt() and 0xFF) == 0xF0) {
                return i
            }
        }
        return -1
    }

    private fun onChunkReceived(
        chunk: ByteArray,
        frameId: Int,
        cnt: Int,
        size: Int,
        eof: Int,
        isCapture: Boolean,
        isH264: Boolean,
    ) {
        val assembler = currentFrame
        // A chunk for the same frame updates the expected count from its own head, so the most
        // recent chunk's count is the one used.
        val frame = if (assembler != null && assembler.frameId == frameId) {
            assembler.expectedCount = size
            assembler
        } else {
            // A new frame id abandons the old partial frame without adding to droppedFrameCount.
            if (assembler != null) {
                AppLog.d("LiveVideoImageManager", "Drop incomplete frame id=${assembler.frameId} ${assembler.chunks.size}/${assembler.expectedCount}")
            }
            FrameAssembler(frameId, size).also { currentFrame = it }
        }

        if (isCapture) frame.capture = true
        // Chunk indexes are map keys, so a repeated index overwrites the earlier data instead of
        // raising the count.
        frame.chunks[cnt] = chunk

        // Assembly is attempted when the end flag is set or all chunks are in, whichever comes
        // first; an end flag with gaps gives a null result.
        if (eof != 1 && !frame.isComplete) return

        val completeData = frame.assemble()
        val currentId = frame.frameId
        val currentCapture = frame.capture
        val got = frame.chunks.size
        val total = frame.expectedCount
        // The assembler is cleared before decoding, so a failure never leaves a stale frame
        // behind.
        currentFrame = null

        // E.g. size 3 with chunks 1 and 3 present and the end flag set: assemble returns null and
        // the frame counts as dropped.
        if (completeData == null || completeData.isEmpty()) {
            droppedFrameCount++
            AppLog.w("LiveVideoImageManager", "Frame id=$currentId incomplete got=$got/$total")
            return
        }

        latestFrameSizeKb = completeData.size.toFloat() / 1024f

        // H.264 data goes to the decoder as is, while JPEG data must begin with FF D8 before
        // BitmapFactory is tried.
        if (isH264) {
            decoder.decodeFrame(completeData, currentCapture)
        } else {
            // JPEG 直解，解出 Bitmap 后返回上层预览
            if (completeData.size >= 2 && (completeData[0].toInt() and 0xFF) == 0xFF && (completeData[1].toInt() and 0xFF) == 0xD8) {
                val bitmap = decodeBitmap(completeData)
                if (bitmap != null) {
                    onFrameDecodedListener?.invoke(bitmap, currentCapture)
                } else {
                    AppLog.w("LiveVideoImageManager", "Bitmap decode failed for JPEG frame id=$currentId, size=${completeData.size}")
                }
            } else {
                droppedFrameCount++
                AppLog.w("LiveVideoImageManager", "Non-JPEG frame id=$currentId, missing FF D8")
            }
        }
    }

    /**
     * 使用 BitmapFactory 解码 JPEG 帧，并复用 Bitmap 内存以减少 GC 压力
     */
    private fun decodeBitmap(jpegBytes: ByteArray): Bitmap? {
        // Timing covers the decode but not the copy, and in the fallback it also includes the
        // failed first attempt.
        val t0 = System.currentTimeMillis()
        return try {
            val opts = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inMutable = true
                // The decoded bitmap is kept here and reused as decode target; the listener gets a
                // copy, so the next frame does not overwrite what it shows.
                if (reusableBitmap != null && !reusableBitmap!!.isRecycled) {
                    // Reuse applies only when a previous decoded bitmap still exists; the first
                    // frame gets a freshly allocated one.
                    inBitmap = reusableBitmap
                }
            }
            val bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size, opts)
            if (bitmap != null) {
                // The decode target is kept for the next frame, so only copies leave this method
                // on this path.
                reusableBitmap = bitmap
                latestDecodeCostMs = System.currentTimeMillis() - t0
            }
            bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        } catch (e: Exception) {
            AppLog.w("LiveVideoImageManager", "decodeBitmap inBitmap failed: ${e.message}, fallback to standard decode")
            // inBitmap 解码失败时，退化到标准解码（不复用）
            reusableBitmap = null
            try {
                val fallbackOpts = BitmapFactory.Options().apply {
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }
                // This result is returned directly without a copy, since it is not kept for reuse.
                BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size, fallbackOpts).also {
                    latestDecodeCostMs = System.currentTimeMillis() - t0
                }
            } catch (e2: Exception) {
                AppLog.e("LiveVideoImageManager", "Standard decodeByteArray failed: ${e2.message}", e2)
                null
            }
        }
    }

    /**
     * Collects one frame's chunks keyed by 1-based index; expectedCount may change as chunks
     * arrive.
     */
    private class FrameAssembler(val frameId: Int, var expectedCount: Int) {
        val chunks = hashMapOf<Int, ByteArray>()
        var capture: Boolean = false
        fun assemble(): ByteArray? {
            // Every index 1..expectedCount must be present, and keys beyond expectedCount are not
            // written out.
            if (!isComplete) return null
            val bos = ByteArrayOutputStream()
            for (index in 1..expectedCount) {
                val chunk = chunks[index] ?: return null
                bos.write(chunk, 0, chunk.size)
            }
            return bos.toByteArray()
        }
        /**
         * Compares counts only, so assemble still has to check each index.
         */
        val isComplete: Boolean get() = expectedCount > 0 && chunks.size >= expectedCount
    }

    companion object {
        /**
         * Only the first 12 header bytes are parsed, but the payload starts after all 16.
         */
        private const val HEADER_LEN = 16
        private const val SYNC_MARKER = 0xF0D5
        private const val MAX_BUFFER_BYTES = 2 * 1024 * 1024
    }
}
