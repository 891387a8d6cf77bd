/*
 * Turns an MJPEG AVI, indexed by AviMjpegParser, into an MP4. Each JPEG frame is decoded to a
 * Bitmap, converted to semi-planar YUV and fed to an H.264 encoder, while PCM audio chunks are
 * resampled to 44100 or 48000 Hz and fed to an AAC encoder. convert reads the chunks from the AVI
 * in timestamp order, and after queueing input the helpers drain the encoder, turning its output
 * into samples through enqueueSample. Track indices and the muxer-started flag are locals in
 * convert that reach the helpers only through lambdas, so the helpers see updates as they happen.
 * The end sequence is fixed: send EOS to each encoder, force the muxer to start, drain each
 * encoder to EOS, then stop the muxer.
 */
package com.fenrozo.smartwatch.app.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer

/**
 * Converts a locally-parsed MJPEG AVI file into an MP4 file using the
 * standard Android MediaCodec H.264 encoder (video) and AAC encoder
 * (audio), muxed with [android.media.MediaMuxer].
 */
object AviToMp4Converter {

    /**
     * Holds one encoded access unit copied out of a codec buffer, so it can sit in the pending
     * list after the codec reuses that buffer and be written to the muxer later.
     */
    private class EncodedSample(
        val trackIndex: Int,
        val data: ByteArray,
        val ptsUs: Long,
        val flags: Int
    )

    /**
     * Writes the whole byte array as one sample. The offset is 0 because the array holds only this
     * sample's bytes, and codec flags such as key-frame are passed through unchanged.
     */
    private fun writeSample(muxer: MediaMuxer, sample: EncodedSample) {
        val bufferInfo = MediaCodec.BufferInfo()
        bufferInfo.set(0, sample.data.size, sample.ptsUs, sample.flags)
        muxer.writeSampleData(sample.trackIndex, ByteBuffer.wrap(sample.data), bufferInfo)
    }

    /**
     * Non-blocking drain: polls with a zero timeout and hands every ready output buffer to
     * enqueueSample until the codec has nothing more. An output format change registers a new
     * muxer track and reports its index through onTrackAdded, which in convert may start the
     * muxer. A dequeue exception is logged and ends the pass instead of propagating.
     */
    private fun drainEncoder(
        encoder: MediaCodec,
        muxer: MediaMuxer,
        bufferInfo: MediaCodec.BufferInfo,
        pendingSamples: MutableList<EncodedSample>,
        isVideo: Boolean,
        onTrackAdded: (Int) -> Unit,
        getTrackIndex: () -> Int,
        isMuxerStarted: () -> Boolean
    ) {
        while (true) {
            val outputIndex = try {
                encoder.dequeueOutputBuffer(bufferInfo, 0)
            } catch (e: Exception) {
                AppLog.e("AviToMp4Converter", "Error dequeuing output buffer (isVideo=$isVideo): ${e.message}")
                break
            }
            when (outputIndex) {
                MediaCodec.INFO_TRY_AGAIN_LATER -> break
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    val newFormat = encoder.outputFormat
                    val addedIndex = muxer.addTrack(newFormat)
                    onTrackAdded(addedIndex)
                    AppLog.d("AviToMp4Converter", "Encoder output format changed (isVideo=$isVideo, trackIndex=$addedIndex)")
                }
                else -> {
                    // Any other negative status ends this pass, so only real buffer indices reach
                    // getOutputBuffer.
                    if (outputIndex < 0) break
                    val outBuf = encoder.getOutputBuffer(outputIndex)
                    if (outBuf != null) {
                        // The track index and started flag are read through the lambdas at this
                        // moment, so a track added earlier in the same pass is already visible.
                        enqueueSample(muxer, pendingSamples, isMuxerStarted(), getTrackIndex(), outBuf, bufferInfo)
                    }
                    // The buffer is released even when it held no data or was skipped, so the
                    // codec can reuse it.
                    encoder.releaseOutputBuffer(outputIndex, false)
                }
            }
        }
    }

    /**
     * Blocking drain used after EOS was queued. It waits up to 10 ms per dequeue and stops at the
     * buffer flagged END_OF_STREAM, on an exception, or when the attempt budget runs out.
     */
    private fun drainUntilEos(
        encoder: MediaCodec,
        muxer: MediaMuxer,
        bufferInfo: MediaCodec.BufferInfo,
        pendingSamples: MutableList<EncodedSample>,
        getTrackIndex: () -> Int,
        isMuxerStarted: () -> Boolean,
        onTrackAdded: (Int) -> Unit = {}
    ) {
        var eos = false
        var attempts = 0
        // Bounded at 60 waits of 10 ms, about 0.6 s per encoder. A format change seen here adds a
        // track only while the muxer has not started.
        while (!eos && attempts < 60) {
            // Every dequeue counts, including ones that return a buffer, so at most 60 output
            // buffers are collected here.
            attempts++
            val index = try {
                encoder.dequeueOutputBuffer(bufferInfo, 10_000)
            } catch (e: Exception) {
                AppLog.e("AviToMp4Converter", "Error in drainUntilEos: ${e.message}")
                break
            }
            if (index >= 0) {
                val outBuf = encoder.getOutputBuffer(index)
                if (outBuf != null) {
                    enqueueSample(muxer, pendingSamples, isMuxerStarted(), getTrackIndex(), outBuf, bufferInfo)
                }
                // The EOS buffer may itself carry data, so it is enqueued before the flag is
                // checked.
                if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    eos = true
                }
                encoder.releaseOutputBuffer(index, false)
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (!isMuxerStarted()) onTrackAdded(muxer.addTrack(encoder.outputFormat))
                AppLog.d("AviToMp4Converter", "Output format changed in drainUntilEos")
            }
        }
    }

    /**
     * Turns one codec output buffer into an EncodedSample and either writes it now or parks it in
     * pendingSamples until the muxer starts.
     */
    private fun enqueueSample(
        muxer: MediaMuxer,
        pendingSamples: MutableList<EncodedSample>,
        started: Boolean,
        trackIndex: Int,
        outBuf: ByteBuffer,
        info: MediaCodec.BufferInfo
    ) {
        // Three kinds of buffer are dropped: samples with no track yet, empty buffers such as a
        // bare EOS, and codec-config buffers, whose data reaches the muxer through the format
        // given to addTrack.
        if (trackIndex < 0 || info.size <= 0 || info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) return
        // The copy goes through a duplicate so the codec buffer's own position and limit stay
        // untouched. For example, offset 0 and size 4096 copy bytes 0 to 4095.
        val data = ByteArray(info.size).also { target ->
            val dup = outBuf.duplicate().apply {
                position(info.offset)
                limit(info.offset + info.size)
            }
            dup.get(target)
        }
        val sample = EncodedSample(trackIndex, data, info.presentationTimeUs, info.flags)
        if (started) writeSample(muxer, sample) else pendingSamples.add(sample)
    }

    /**
     * Tries up to 50 times, each waiting up to 10 ms, to get an input buffer for one YUV frame,
     * and returns whether the frame was queued.
     */
    private fun queueVideoFrame(
        encoder: MediaCodec,
        muxer: MediaMuxer,
        bufferInfo: MediaCodec.BufferInfo,
        pendingSamples: MutableList<EncodedSample>,
        yuvBytes: ByteArray,
        ptsUs: Long,
        onTrackAdded: (Int) -> Unit,
        getTrackIndex: () -> Int,
        isMuxerStarted: () -> Boolean
    ): Boolean {
        var queued = false
        var tries = 0
        while (!queued && tries < 50) {
            tries++
            val inputIndex = try {
                encoder.dequeueInputBuffer(10_000)
            } catch (e: Exception) {
                AppLog.e("AviToMp4Converter", "Video dequeueInputBuffer failed: ${e.message}")
                break
            }
            if (inputIndex >= 0) {
                val inputBuffer = encoder.getInputBuffer(inputIndex) ?: break
                inputBuffer.clear()
                // put throws if the input buffer is smaller than the frame, and that exception
                // aborts the whole conversion through convert's catch.
                inputBuffer.put(yuvBytes)
                encoder.queueInputBuffer(inputIndex, 0, yuvBytes.size, ptsUs, 0)
                queued = true
            }
            // Draining after each attempt frees output space, which lets the encoder hand back
            // input buffers for the next try.
            drainEncoder(encoder, muxer, bufferInfo, pendingSamples, true, onTrackAdded, getTrackIndex, isMuxerStarted)
        }
        return queued
    }

    /**
     * Splits one PCM chunk across as many encoder input buffers as needed. Every write is a whole
     * number of frames, and the timestamp advances by the frames written.
     */
    private fun queueAudioPcm(
        encoder: MediaCodec,
        muxer: MediaMuxer,
        bufferInfo: MediaCodec.BufferInfo,
        pendingSamples: MutableList<EncodedSample>,
        pcm: ByteArray,
        bytesPerFrame: Int,
        sampleRate: Int,
        startPtsUs: Long,
        onTrackAdded: (Int) -> Unit,
        getTrackIndex: () -> Int,
        isMuxerStarted: () -> Boolean
    ) {
        var pcmOffset = 0
        var currentPtsUs = startPtsUs
        // A trailing partial frame, shorter than bytesPerFrame, is never queued.
        while (pcmOffset + bytesPerFrame <= pcm.size) {
            var queued = false
            var tries = 0
            while (!queued && tries < 50) {
                tries++
                val inputIndex = try {
                    encoder.dequeueInputBuffer(10_000)
                } catch (e: Exception) {
                    AppLog.e("AviToMp4Converter", "Audio dequeueInputBuffer failed: ${e.message}")
                    break
                }
                if (inputIndex >= 0) {
                    val inputBuffer = encoder.getInputBuffer(inputIndex) ?: break
                    inputBuffer.clear()
                    val spaceLeft = inputBuffer.remaining()
                    // Example with stereo, where bytesPerFrame is 4: free space 65536 and 10002
                    // bytes left give alignedToWrite 10000, and the outer loop leaves the last 2
                    // bytes out.
                    val alignedSpace = spaceLeft - (spaceLeft % bytesPerFrame)
                    val bytesAvailable = minOf(alignedSpace, pcm.size - pcmOffset)
                    val alignedToWrite = bytesAvailable - (bytesAvailable % bytesPerFrame)
                    // If the buffer cannot hold even one frame, queued stays false, so the check
                    // below logs and drops the rest of the chunk.
                    if (alignedToWrite < bytesPerFrame) break

                    inputBuffer.put(pcm, pcmOffset, alignedToWrite)
                    encoder.queueInputBuffer(inputIndex, 0, alignedToWrite, currentPtsUs, 0)
                    val frames = alignedToWrite / bytesPerFrame
                    // Example: 1024 frames at 44100 Hz add 1024000000 / 44100 = 23219 µs,
                    // truncated by integer division.
                    currentPtsUs += frames * 1_000_000L / sampleRate
                    pcmOffset += alignedToWrite
                    queued = true
                }
                drainEncoder(encoder, muxer, bufferInfo, pendingSamples, false, onTrackAdded, getTrackIndex, isMuxerStarted)
            }
            if (!queued) {
                AppLog.w("AviToMp4Converter", "Audio slice queueing dropped after $tries attempts, offset=$pcmOffset")
                break
            }
        }
    }

    /**
     * Queues an empty input buffer flagged END_OF_STREAM with the given timestamp, retrying up to
     * 60 times with 10 ms waits. It returns false if no input buffer was obtained.
     */
    private fun sendEos(
        encoder: MediaCodec,
        muxer: MediaMuxer,
        bufferInfo: MediaCodec.BufferInfo,
        pendingSamples: MutableList<EncodedSample>,
        ptsUs: Long,
        isVideo: Boolean,
        onTrackAdded: (Int) -> Unit,
        getTrackIndex: () -> Int,
        isMuxerStarted: () -> Boolean
    ): Boolean {
        var queued = false
        var tries = 0
        while (!queued && tries < 60) {
            tries++
            val inputIndex = try {
                encoder.dequeueInputBuffer(10_000)
            } catch (e: Exception) {
                AppLog.e("AviToMp4Converter", "Error dequeuing input buffer for EOS (isVideo=$isVideo): ${e.message}")
                break
            }
            if (inputIndex >= 0) {
                encoder.queueInputBuffer(inputIndex, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                queued = true
            } else {
                // It drains only when no input buffer was free, so that pending output can release
                // one.
                drainEncoder(encoder, muxer, bufferInfo, pendingSamples, isVideo, onTrackAdded, getTrackIndex, isMuxerStarted)
            }
        }
        if (!queued) AppLog.w("AviToMp4Converter", "Failed to send EOS to codec (isVideo=$isVideo) after $tries attempts")
        return queued
    }

    /**
     * Reads a little-endian signed 16-bit sample at a byte index. A sample whose second byte lies
     * past the end reads as 0.
     */
    private fun readPcmSample(buf: ByteArray, index: Int): Int {
        if (index + 1 >= buf.size) return 0
        val lo = buf[index].toInt() and 0xFF
        val hi = buf[index + 1].toInt()
        // toShort() keeps the sign: bytes 0xFF, 0xFF give -1 rather than 65535.
        return ((hi shl 8) or lo).toShort().toInt()
    }

    /** Linear-interpolation resample of 16-bit PCM from [srcRate] to [dstRate]. */
    private fun resampleAudio(pcm: ByteArray, channels: Int, srcRate: Int, dstRate: Int): ByteArray {
        val ch = channels.coerceAtLeast(1)
        // Equal rates or a non-positive source rate return the input array unchanged, and so does
        // input shorter than one frame.
        if (srcRate == dstRate || srcRate <= 0) return pcm
        val frameSize = ch * 2
        val inFrames = pcm.size / frameSize
        if (inFrames <= 0) return pcm
        // Output length scales with the rate ratio, with at least one frame. For example, 800
        // frames from 8000 Hz to 44100 Hz give 800*44100/8000 = 4410 frames. The Long math keeps
        // inFrames*dstRate from overflowing Int.
        val outFrames = ((inFrames.toLong() * dstRate) / srcRate).toInt().coerceAtLeast(1)
        val out = ByteArray(outFrames * frameSize)
        for (of in 0 until outFrames) {
            // Each output frame maps back to a fractional source position. In the example above,
            // frame 1 maps to 8000/44100 ≈ 0.181, so it blends source frames 0 and 1 with weight
            // 0.181 on frame 1.
            val srcPos = of.toDouble() * srcRate / dstRate
            val i0 = srcPos.toInt().coerceIn(0, inFrames - 1)
            // At the last source frame i1 equals i0, so the tail repeats that frame instead of
            // reading past the end.
            val i1 = (i0 + 1).coerceAtMost(inFrames - 1)
            val frac = (srcPos - i0).coerceIn(0.0, 1.0)
            for (c in 0 until ch) {
                val s0 = readPcmSample(pcm, (i0 * ch + c) * 2)
                val s1 = readPcmSample(pcm, (i1 * ch + c) * 2)
                // Interpolated values are clamped to the signed 16-bit range and written back
                // little-endian.
                val v = (s0 + (s1 - s0) * frac).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                out[(of * ch + c) * 2] = (v and 0xFF).toByte()
                out[(of * ch + c) * 2 + 1] = ((v shr 8) and 0xFF).toByte()
            }
        }
        return out
    }

    /**
     * Scales the bitmap to the encoder size if needed, then packs it as a Y plane followed by
     * interleaved U,V byte pairs, one pair per 2x2 block, matching the semi-planar color format
     * set in convert.
     */
    private fun convertBitmapToYuv(inputBitmap: Bitmap, dstW: Int, dstH: Int): ByteArray {
        val bitmap = if (inputBitmap.width != dstW || inputBitmap.height != dstH) {
            Bitmap.createScaledBitmap(inputBitmap, dstW, dstH, true)
        } else inputBitmap

        val pixels = IntArray(dstW * dstH)
        bitmap.getPixels(pixels, 0, dstW, 0, 0, dstW, dstH)

        val ySize = dstW * dstH
        // With even dimensions the chroma area holds (dstW/2)*(dstH/2) pairs, exactly ySize/2
        // bytes. For example, 320x240 gives 76800 Y bytes and 38400 UV bytes.
        val uvSize = ySize / 2
        val yuv = ByteArray(ySize + uvSize)

        var yIndex = 0
        var uvIndex = ySize
        for (j in 0 until dstH) {
            for (i in 0 until dstW) {
                val color = pixels[j * dstW + i]
                val r = (color shr 16) and 0xFF
                val g = (color shr 8) and 0xFF
                val b = color and 0xFF

                // Y value
                val y = ((77 * r + 150 * g + 29 * b + 128) shr 8)
                // The integer weights sum to 256, and the +128 rounds before the shift. White
                // (255,255,255) gives (256*255+128)>>8 = 255.
                yuv[yIndex++] = (if (y > 255) 255 else if (y < 0) 0 else y).toByte()

                // U, V value (2x2 subsampling)
                if (j % 2 == 0 && i % 2 == 0) {
                    // Chroma comes from the top-left pixel of each 2x2 block only, not an average.
                    // The bound check stops writes past the array end.
                    if (uvIndex + 1 < yuv.size) {
                        // For gray pixels the U and V weights cancel, so white gives (0+128)>>8 +
                        // 128 = 128 for both.
                        val u = ((-43 * r - 85 * g + 128 * b + 128) shr 8) + 128
                        val v = ((128 * r - 107 * g - 21 * b + 128) shr 8) + 128
                        yuv[uvIndex++] = (if (u > 255) 255 else if (u < 0) 0 else u).toByte()
                        yuv[uvIndex++] = (if (v > 255) 255 else if (v < 0) 0 else v).toByte()
                    }
                }
            }
        }

        // Only a scaled copy is recycled here. The caller's bitmap is recycled in convert.
        if (bitmap != inputBitmap) bitmap.recycle()
        return yuv
    }

    /**
     * Converts the AVI at [sourceAvi] into an MP4 at [outputMp4].
     * Returns the output file on success, null on failure.
     */
    fun convert(sourceAvi: File, outputMp4: File): File? {
        if (!sourceAvi.exists() || sourceAvi.length() < 64L) {
            AppLog.e("AviToMp4Converter", "Source AVI file does not exist or too small: ${sourceAvi.absolutePath}")
            return null
        }

        // The parser supplies the location of each frame and audio chunk (file offset, size and
        // millisecond timestamp), which are later read back through a RandomAccessFile.
        val metadata = AviMjpegParser.parse(sourceAvi)
        if (metadata == null || metadata.videoFrames.isEmpty()) {
            AppLog.e("AviToMp4Converter", "Failed to parse AVI metadata or no video frames found")
            return null
        }

        // Any earlier output is removed first so MediaMuxer writes a fresh file.
        if (outputMp4.exists()) outputMp4.delete()
        outputMp4.parentFile?.mkdirs()

        var encoder: MediaCodec? = null
        var audioEncoder: MediaCodec? = null
        var muxer: MediaMuxer? = null
        var inputRaf: RandomAccessFile? = null
        try {
            inputRaf = RandomAccessFile(sourceAvi, "r")
            val width = metadata.width.coerceAtLeast(16)
            val height = metadata.height.coerceAtLeast(16)
            // Dimensions are at least 16 and rounded up to even, as 2x2 chroma subsampling needs.
            // For example, 175x99 becomes 176x100.
            val evenW = if (width % 2 == 0) width else width + 1
            val evenH = if (height % 2 == 0) height else height + 1
            // The fps is truncated and clamped, so 29.97 becomes 29 and 120 becomes 60.
            val frameRate = metadata.videoFps.toInt().coerceIn(5, 60)

            // For example, 320x240 gives 307200, raised to 800000; 1280x720 gives 3686400, which
            // is kept; 1920x1080 is capped at 4000000.
            val bitRate = (evenW * evenH * 4).coerceIn(800_000, 4_000_000)
            val videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, evenW, evenH).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
                setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                // A key frame is requested every second.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            encoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            encoder.start()

            val enableAudio = metadata.audioChunks.isNotEmpty()
            // Any sample rate other than 44100 or 48000 is resampled to 44100 before AAC encoding.
            val targetRate = if (metadata.audioSampleRate == 44100 || metadata.audioSampleRate == 48000) metadata.audioSampleRate else 44100
            var audioEnabled = false

            if (enableAudio) {
                try {
                    val aFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, targetRate, metadata.audioChannels.coerceAtLeast(1)).apply {
                        setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                        setInteger(MediaFormat.KEY_BIT_RATE, 64_000)
                        setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64 * 1024)
                    }
                    audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
                    audioEncoder.configure(aFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    audioEncoder.start()
                    audioEnabled = true
                } catch (e: Exception) {
                    AppLog.w("AviToMp4Converter", "Audio AAC encoder init failed (sampleRate=${metadata.audioSampleRate}): ${e.message}, fallback video only")
                    audioEncoder?.release()
                    audioEncoder = null
                    audioEnabled = false
                }
            }

            val outMuxer = MediaMuxer(outputMp4.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxer = outMuxer
            // Track indices stay -1 until the matching encoder reports its output format, and -1
            // makes enqueueSample discard samples.
            var videoTrackIndex = -1
            var audioTrackIndex = -1
            var muxerStarted = false
            // Samples produced before the muxer starts are kept in memory here until
            // startMuxerIfReady flushes them.
            val pendingSamples = mutableListOf<EncodedSample>()
            val bufferInfo = MediaCodec.BufferInfo()
            // Reused for every JPEG frame up to 512 KiB; larger frames get their own array.
            val readBuf = ByteArray(512 * 1024)

            // Starts the muxer once video has a track and audio is either disabled or has a track
            // too. forceStart drops the audio condition but never the video one. Pending samples
            // are then written in the order they arrived.
            fun startMuxerIfReady(forceStart: Boolean = false) {
                if (!muxerStarted && videoTrackIndex >= 0 && (!audioEnabled || audioTrackIndex >= 0 || forceStart)) {
                    outMuxer.start()
                    muxerStarted = true
                    pendingSamples.forEach { writeSample(outMuxer, it) }
                    pendingSamples.clear()
                    AppLog.i("AviToMp4Converter", "MediaMuxer started (videoTrack=$videoTrackIndex, audioTrack=$audioTrackIndex)")
                }
            }

            // Interleave video frames and audio chunks by timestamp
            val videoFrames = metadata.videoFrames
            // When audio is disabled this list is empty, so the loop below handles video only.
            val audioChunks = if (audioEnabled && audioEncoder != null) metadata.audioChunks else emptyList()
            var videoIndex = 0
            var audioIndex = 0
            val audioOriginalRate = metadata.audioSampleRate
            val bytesPerFrame = metadata.audioChannels.coerceAtLeast(1) * 2

            while (videoIndex < videoFrames.size || audioIndex < audioChunks.size) {
                // Picks the stream whose next timestamp is earlier. On a tie the video frame goes
                // first, and once one stream ends the other is drained.
                val useAudio = if (videoIndex >= videoFrames.size) true
                               else if (audioIndex >= audioChunks.size) false
                               else audioChunks[audioIndex].timestampMs < videoFrames[videoIndex].timestampMs

                if (useAudio) {
                    val chunk = audioChunks[audioIndex]
                    val chunkLength = chunk.size
                    if (chunkLength > 0 && audioEncoder != null) {
                        val safeChunk = ByteArray(chunkLength)
                        // Audio chunks are treated as 16-bit PCM with the parsed channel count,
                        // the same layout bytesPerFrame assumes.
                        inputRaf.seek(chunk.fileOffset)
                        inputRaf.readFully(safeChunk)

                        val pcmToQueue = resampleAudio(safeChunk, metadata.audioChannels, audioOriginalRate, targetRate)

                        // The chunk's millisecond timestamp becomes the start pts, and
                        // queueAudioPcm advances it for later slices of the same chunk.
                        val ptsUs = chunk.timestampMs * 1000L
                        queueAudioPcm(
                            audioEncoder, outMuxer, bufferInfo, pendingSamples, pcmToQueue, bytesPerFrame, targetRate, ptsUs,
                            { idx -> audioTrackIndex = idx; startMuxerIfReady() },
                            { audioTrackIndex },
                            { muxerStarted }
                        )
                    }
                    audioIndex++
                } else {
                    val frame = videoFrames[videoIndex]
                    val frameLength = frame.size
                    if (frameLength > 0) {
                        // decodeByteArray is limited to frameLength, so stale bytes left in the
                        // reused buffer by a larger earlier frame are ignored.
                        val jpegBytes = if (frameLength > readBuf.size) ByteArray(frameLength) else readBuf
                        inputRaf.seek(frame.fileOffset)
                        inputRaf.readFully(jpegBytes, 0, frameLength)
                        val bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, frameLength)
                        // A frame that fails to decode is skipped, and the index still advances.
                        if (bitmap != null) {
                            val yuvFrame = convertBitmapToYuv(bitmap, evenW, evenH)
                            // The decoded bitmap is recycled right after conversion; only the YUV
                            // bytes go on.
                            bitmap.recycle()
                            val ptsUs = frame.timestampMs * 1000L
                            queueVideoFrame(
                                encoder, outMuxer, bufferInfo, pendingSamples, yuvFrame, ptsUs,
                                { idx -> videoTrackIndex = idx; startMuxerIfReady() },
                                { videoTrackIndex },
                                { muxerStarted }
                            )
                        }
                    }
                    videoIndex++
                }
            }

            // Both encoders get EOS stamped with the AVI's total duration in microseconds.
            val totalDurationUs = metadata.durationMs * 1000L
            sendEos(
                encoder, outMuxer, bufferInfo, pendingSamples, totalDurationUs, true,
                { idx -> videoTrackIndex = idx; startMuxerIfReady() },
                { videoTrackIndex },
                { muxerStarted }
            )
            if (audioEnabled && audioEncoder != null) {
                sendEos(
                    audioEncoder, outMuxer, bufferInfo, pendingSamples, totalDurationUs, false,
                    { idx -> audioTrackIndex = idx; startMuxerIfReady() },
                    { audioTrackIndex },
                    { muxerStarted }
                )
            }

            // Forcing here lets a video-only file start even if audio never produced a format. It
            // still waits while the video track is unknown.
            startMuxerIfReady(forceStart = true)
            drainUntilEos(encoder, outMuxer, bufferInfo, pendingSamples, { videoTrackIndex }, { muxerStarted },
                { idx -> videoTrackIndex = idx; startMuxerIfReady() })
            if (audioEnabled && audioEncoder != null) {
                drainUntilEos(audioEncoder, outMuxer, bufferInfo, pendingSamples, { audioTrackIndex }, { muxerStarted },
                    { idx -> audioTrackIndex = idx; startMuxerIfReady() })
            }
            // A second forced start covers a video format that first appeared while draining
            // above.
            startMuxerIfReady(forceStart = true)

            // Without a started muxer, stop is skipped. A stop error is only logged, and the file
            // is still returned.
            if (muxerStarted) {
                try {
                    outMuxer.stop()
                } catch (e: Exception) {
                    AppLog.w("AviToMp4Converter", "MediaMuxer stop warning: ${e.message}")
                }
            }

            AppLog.i("AviToMp4Converter", "AVI to MP4 conversion succeeded: ${outputMp4.absolutePath}, size=${outputMp4.length()} bytes")
            return outputMp4
        } catch (e: Exception) {
            AppLog.e("AviToMp4Converter", "AVI to MP4 conversion failed: ${e.message}", e)
            // On any exception the partial output is deleted and null is returned.
            if (outputMp4.exists()) outputMp4.delete()
            return null
        } finally {
            // Each resource is closed in its own try, so one failing release does not skip the
            // rest.
            try { inputRaf?.close() } catch (_: Exception) {}
            try { encoder?.stop(); encoder?.release() } catch (_: Exception) {}
            try { audioEncoder?.stop(); audioEncoder?.release() } catch (_: Exception) {}
            try { muxer?.release() } catch (_: Exception) {}
        }
    }
}
