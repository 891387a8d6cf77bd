/*
 * Records an MP4 from bitmaps and PCM audio that callers push in. feedVideoFrame and feedAudioPcm
 * put items into bounded queues, dropping the oldest entry when a queue is full. Two IO coroutines
 * take items from the queues, convert them and queue them into H.264 and AAC MediaCodec encoders,
 * then drain the encoded output into one MediaMuxer. The muxer starts only after every expected
 * track has reported its output format, and every addTrack, start, write and stop runs under
 * muxerMutex. stop ends the feed loops, sends end-of-stream, releases the codecs and muxer, and
 * passes the temp file to saveVideoToGallery, which reports the result through the callback.
 */
package com.fenrozo.smartwatch.app.live

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.max

/**
 * Width and height set both the encoder format and the size each bitmap is scaled to. sampleRate
 * and channelCount configure the AAC encoder, and hasAudio decides whether an audio track is
 * required before the muxer starts.
 */
class LiveStreamRecorder(
    private val context: Context,
    private val width: Int = 1280,
    private val height: Int = 720,
    private val frameRate: Int = 25,
    private val sampleRate: Int = 16000,
    private val channelCount: Int = 1,
    private val hasAudio: Boolean = true
) {
    /**
     * Set under muxerMutex by startMuxerIfReady; the drain loops write samples only while this is
     * true and release earlier output unwritten.
     */
    private var muxerStarted = false

    @Volatile
    var totalAudioFramesEncoded = 0L
        private set

    @Volatile
    var totalAudioFramesReceived = 0L
        private set
    /**
     * Makes sure only the first PCM packet per instance is logged.
     */
    private var audioReceivedLogged = false

    /**
     * Keeps a private copy of the PCM bytes together with the System.nanoTime value taken when
     * feedAudioPcm received them, so presentation times follow arrival rather than encode time.
     */
    private class AudioPacket(
        val data: ByteArray,
        val captureTimeNs: Long
    )

    private var mediaMuxer: MediaMuxer? = null
    private var videoCodec: MediaCodec? = null
    private var audioCodec: MediaCodec? = null

    /**
     * -1 means the track has not been added yet; startMuxerIfReady compares these indices against
     * 0.
     */
    private var videoTrackIndex = -1
    private var audioTrackIndex = -1
    /**
     * Time base for all presentation timestamps; both video and audio PTS are measured in
     * microseconds from this value.
     */
    private var startNanoTime = 0L
    private var tempFile: File? = null

    /**
     * Volatile because the caller threads that feed data and the IO feed loops read it, while
     * start and stop write it.
     */
    @Volatile
    private var running = false

    /**
     * At most 60 pending frames; at 25 fps that is about 2.4 seconds of video before the oldest
     * frames start being dropped.
     */
    private val videoQueue = LinkedBlockingQueue<Bitmap>(60)
    /**
     * At most 300 pending PCM packets; with 640-byte packets at 16 kHz mono 16-bit, that is about
     * 6 seconds of audio.
     */
    private val audioQueue = LinkedBlockingQueue<AudioPacket>(300)

    private val recorderScope = CoroutineScope(Dispatchers.IO)

    private var videoJob: Job? = null
    private var audioJob: Job? = null

    /**
     * Serialises addTrack, muxer start, writeSampleData and the final stop between the video and
     * audio coroutines.
     */
    private val muxerMutex = Mutex()

    // 完整的 YUV420SemiPlanar (NV12) 转换
    private fun convertBitmapToYuv420(input: Bitmap, targetW: Int, targetH: Int): ByteArray {
        // Scales the bitmap only when its size differs from the encoder size, so the pixel array
        // always holds exactly targetW * targetH entries.
        val scaled = if (input.width != targetW || input.height != targetH) {
            Bitmap.createScaledBitmap(input, targetW, targetH, true)
        } else {
            input
        }

        // The Y plane takes one byte per pixel; for 1280x720 that is 921,600 bytes, and the whole
        // buffer is 1,382,400 bytes.
        val frameSize = targetW * targetH
        val pixels = IntArray(frameSize)
        scaled.getPixels(pixels, 0, targetW, 0, 0, targetW, targetH)

        // 4:2:0 layout: a full Y plane followed by an interleaved chroma plane a quarter of its
        // size times two, so the total is 1.5 bytes per pixel.
        val yuv = ByteArray(frameSize * 3 / 2)
        var yIndex = 0
        // Chroma writing starts right after the Y plane.
        var uvIndex = frameSize

        for (y in 0 until targetH) {
            for (x in 0 until targetW) {
                val color = pixels[y * targetW + x]

                val r = (color shr 16) and 0xFF
                val g = (color shr 8) and 0xFF
                val b = color and 0xFF

                // Y
                val yy = (77 * r + 150 * g + 29 * b + 128) shr 8
                // Fixed-point luma weights that sum to 256; white (255,255,255) gives
                // (256*255+128) shr 8 = 255.
                yuv[yIndex++] = yy.coerceIn(0, 255).toByte()

                // UV sampled by 2x2 block
                if (y % 2 == 0 && x % 2 == 0) {
                    // The top-left pixel of each 2x2 block stands for the whole block; its chroma
                    // is centred on 128, so white gives U = V = 128.
                    val u = ((-43 * r - 85 * g + 128 * b + 128) shr 8) + 128
                    val v = ((128 * r - 107 * g - 21 * b + 128) shr 8) + 128

                    // NV12: UVUVUV...
                    yuv[uvIndex++] = u.coerceIn(0, 255).toByte()
                    // Pure red gives V = (32640+128) shr 8 + 128 = 256, which coerceIn clamps to
                    // 255; U = (-10837 shr 8) + 128 = 85.
                    yuv[uvIndex++] = v.coerceIn(0, 255).toByte()
                }
            }
        }

        return yuv
    }

    private fun setupVideoEncoder() {
        // The bitrate steps by resolution: 640x480 or smaller gets 1.5 Mbps, and anything larger,
        // such as the default 1280x720, gets 3 Mbps.
        val bitrate = if (width <= 640 && height <= 480) {
            1_500_000
        } else {
            3_000_000
        }

        val format = MediaFormat.createVideoFormat(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            width,
            height
        ).apply {
            // The encoder is told to expect the semi-planar byte layout that convertBitmapToYuv420
            // produces.
            setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
            )
            setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
            setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
            // Requests a key frame every second.
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        }

        // The encoder is started here, and runVideoFeedLoop is the only place it is fed; its
        // output appears only through drainVideoCodec.
        videoCodec = startEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, format)
    }

    private fun setupAudioEncoder() {
        val format = MediaFormat.createAudioFormat(
            MediaFormat.MIMETYPE_AUDIO_AAC,
            sampleRate,
            channelCount
        ).apply {
            setInteger(
                MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC
            )
            setInteger(
                MediaFormat.KEY_BIT_RATE,
                64_000
            )
            // Caps the size of a single PCM input buffer at 8192 bytes.
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192)
        }

        audioCodec = startEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, format)
    }

    /** Creates, configures and starts an encoder; one that fails to configure or start is released. */
    private fun startEncoder(mime: String, format: MediaFormat): MediaCodec =
        MediaCodec.createEncoderByType(mime).apply {
            try {
                configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                start()
            } catch (e: Exception) {
                release()
                throw e
            }
        }

    private fun startMuxerIfReady() {
        // Called only while muxerMutex is held. The muxer starts once the video track exists and,
        // when hasAudio is true, the audio track exists as well; muxerStarted makes a second call
        // do nothing.
        if (!muxerStarted &&
            videoTrackIndex >= 0 &&
            (!hasAudio || audioTrackIndex >= 0)
        ) {
            mediaMuxer?.start()
            muxerStarted = true
            AppLog.i(TAG, "MediaMuxer started (hasAudio=$hasAudio, videoTrack=$videoTrackIndex, audioTrack=$audioTrackIndex)!")
        }
    }

    private suspend fun drainAudioCodec(bufferInfo: MediaCodec.BufferInfo, isEos: Boolean = false) {
        try {
            while (true) {
                // During normal feeding, dequeueOutputBuffer does not block. After end-of-stream,
                // each dequeue waits up to 10 ms so the remaining output can come out.
                val timeoutUs = if (isEos) 10_000L else 0L
                val outIdx = audioCodec?.dequeueOutputBuffer(bufferInfo, timeoutUs) ?: -1

                // The first output event carries the real format, including codec-specific data.
                // Adding the track from it is what lets the muxer start.
                if (outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    muxerMutex.withLock {
                        // This return leaves drainAudioCodec entirely, not just the lock block,
                        // when the codec has already been cleared.
                        val fmt = audioCodec?.outputFormat ?: return
                        audioTrackIndex = mediaMuxer?.addTrack(fmt) ?: -1
                        startMuxerIfReady()
                    }
                } else if (outIdx >= 0) {
                    // Codec-config buffers are skipped because the track format already carries
                    // them; output that arrives before the muxer starts is dropped, not queued.
                    audioCodec?.getOutputBuffer(outIdx)?.let { encodedBuffer ->
                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && muxerStarted && bufferInfo.size > 0) {
                            muxerMutex.withLock {
                                encodedBuffer.position(bufferInfo.offset)
                                encodedBuffer.limit(bufferInfo.offset + bufferInfo.size)
                                mediaMuxer?.writeSampleData(
                                    audioTrackIndex,
                                    encodedBuffer,
                                    bufferInfo
                                )
                            }
                        }
                    }
                    // Every dequeued buffer is handed back to the codec, whether or not it was
                    // written, so the codec does not run out of output buffers.
                    audioCodec?.releaseOutputBuffer(outIdx, false)

                    // Stops draining once the encoder reports end-of-stream after stop() queued
                    // the EOS input.
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        AppLog.i(TAG, "Audio EOS received from encoder")
                        break
                    }
                } else if (isEos && audioCodec != null) {
                    // After end-of-stream was queued, try-again-later only means the encoder is
                    // still flushing, so the drain keeps waiting until it reports end-of-stream.
                    continue
                } else {
                    // Any other negative index, such as try-again-later, ends this drain pass, and
                    // the feed loop runs another one on its next iteration.
                    break
                }
            }
        } catch (e: Exception) {
            AppLog.w(TAG, "drainAudioCodec error: ${e.message}")
        }
    }

    /**
     * Works the same way as drainAudioCodec, but for the H.264 encoder and videoTrackIndex; the
     * muxer cannot start until this has added the video track.
     */
    private suspend fun drainVideoCodec(bufferInfo: MediaCodec.BufferInfo, isEos: Boolean = false) {
        try {
            while (true) {
                val timeoutUs = if (isEos) 10_000L else 0L
                val outIdx = videoCodec?.dequeueOutputBuffer(bufferInfo, timeoutUs) ?: -1

                if (outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    muxerMutex.withLock {
                        val fmt = videoCodec?.outputFormat ?: return
                        videoTrackIndex = mediaMuxer?.addTrack(fmt) ?: -1
                        startMuxerIfReady()
                    }
                } else if (outIdx >= 0) {
                    videoCodec?.getOutputBuffer(outIdx)?.let { encodedBuffer ->
                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && muxerStarted && bufferInfo.size > 0) {
                            muxerMutex.withLock {
                                encodedBuffer.position(bufferInfo.offset)
                                encodedBuffer.limit(bufferInfo.offset + bufferInfo.size)
                                mediaMuxer?.writeSampleData(
                                    videoTrackIndex,
                                    encodedBuffer,
                                    bufferInfo
                                )
                            }
                        }
                    }
                    videoCodec?.releaseOutputBuffer(outIdx, false)

                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        AppLog.i(TAG, "Video EOS received from encoder")
                        break
                    }
                } else if (isEos && videoCodec != null) {
                    continue
                } else {
                    break
                }
            }
        } catch (e: Exception) {
            AppLog.w(TAG, "drainVideoCodec error: ${e.message}")
        }
    }

    private suspend fun runVideoFeedLoop() {
        val bufferInfo = MediaCodec.BufferInfo()
        // Exits when stop clears running; stop then joins this job before sending end-of-stream.
        while (running && recorderScope.isActive) {
            // poll does not block; when the queue is empty the loop waits 5 ms but still drains
            // the encoder.
            val frame = videoQueue.poll()
            if (frame != null) {
                try {
                    val inputIdx = videoCodec?.dequeueInputBuffer(10_000L) ?: -1
                    if (inputIdx >= 0) {
                        videoCodec?.getInputBuffer(inputIdx)?.let { inputBuffer ->
                            inputBuffer.clear()

                            // The conversion runs on this IO coroutine, not on the thread that
                            // calls feedVideoFrame.
                            val yuvData = convertBitmapToYuv420(frame, width, height)
                            inputBuffer.put(yuvData)

                            // Video PTS is the time this frame is queued, not the time it was fed,
                            // so any wait in the queue shifts the frame later.
                            val ptsUs = (System.nanoTime() - startNanoTime) / 1000L
                            videoCodec?.queueInputBuffer(
                                inputIdx,
                                0,
                                yuvData.size,
                                ptsUs,
                                0
                            )
                        }
                    }
                } catch (e: Exception) {
                    AppLog.w(TAG, "Video queueInputBuffer error: ${e.message}")
                }
            } else {
                // Waiting here keeps the loop from spinning while no frames are arriving.
                delay(5)
            }

            // Output is drained after every iteration, so format-change events and encoded frames
            // reach the muxer even while no new input arrives.
            drainVideoCodec(bufferInfo)
        }
    }

    private suspend fun runAudioFeedLoop() {
        val bufferInfo = MediaCodec.BufferInfo()
        var lastAudioPtsUs = 0L
        var feedCount = 0L

        while (running && recorderScope.isActive) {
            val packet = audioQueue.poll()
            if (packet != null) {
                val pcmData = packet.data
                try {
                    val inputIdx = audioCodec?.dequeueInputBuffer(10_000L) ?: -1
                    if (inputIdx >= 0) {
                        audioCodec?.getInputBuffer(inputIdx)?.let { inputBuffer ->
                            inputBuffer.clear()
                            inputBuffer.put(pcmData)

                            // The capture time is converted to microseconds on the same clock as
                            // the video PTS.
                            val elapsedUs = (packet.captureTimeNs - startNanoTime) / 1000L
                            // Assumes 2 bytes per sample: 640 bytes at 16000 Hz gives
                            // 640*1,000,000/32000 = 20,000 µs.
                            val pcmDurationUs = pcmData.size * 1_000_000L / (sampleRate.toLong() * 2L)
                            
                            // The first packet uses its capture offset, clamped to 0. After that,
                            // timestamps advance by each packet's PCM duration so audio stays
                            // continuous despite jitter in when packets arrive.
                            val ptsUs = if (feedCount == 0L) {
                                max(elapsedUs, 0L)
                            } else {
                                // Example: if lastAudioPtsUs is 100,000 and the packet is 640
                                // bytes, the target is 120,000. A capture offset of 250,000 is
                                // more than 220,000, so the PTS jumps to 250,000; otherwise it
                                // stays 120,000.
                                val targetPts = lastAudioPtsUs + pcmDurationUs
                                // 如果两帧之间有较大的时间跳变（大于0.1秒），以捕获时间实际流逝来对齐
                                if (elapsedUs > targetPts + 100_000L) {
                                    elapsedUs
                                } else {
                                    // Keeps PTS strictly increasing even if a zero-length packet
                                    // gives a duration of 0.
                                    max(targetPts, lastAudioPtsUs + 1L)
                                }
                            }

                            // Updated only when a buffer was actually queued, so packets dropped
                            // for lack of an input buffer do not advance the timeline.
                            lastAudioPtsUs = ptsUs
                            feedCount++

                            audioCodec?.queueInputBuffer(
                                inputIdx,
                                0,
                                pcmData.size,
                                ptsUs,
                                0
                            )
                        }
                    }
                } catch (e: Exception) {
                    AppLog.w(TAG, "Audio queueInputBuffer error: ${e.message}")
                }
            } else {
                delay(5)
            }

            drainAudioCodec(bufferInfo)
        }
    }

    /**
     * Does nothing unless recording is running. The bitmap is stored as given, not copied, so the
     * caller must not recycle it before the feed loop converts it.
     */
    fun feedVideoFrame(bitmap: Bitmap) {
        if (!running) return

        // When the queue is full, the oldest frame is dropped so the newest one is kept.
        if (!videoQueue.offer(bitmap)) {
            videoQueue.poll()
            videoQueue.offer(bitmap)
        }
    }

    /**
     * Does nothing unless recording is running and hasAudio is set.
     */
    fun feedAudioPcm(pcmData: ByteArray, length: Int) {
        if (!running || !hasAudio) return
        // Taking the time at arrival is what lets runAudioFeedLoop detect gaps between packets.
        val captureTime = System.nanoTime()
        totalAudioFramesReceived++
        if (!audioReceivedLogged) {
            audioReceivedLogged = true
            AppLog.i(TAG, "LiveStreamRecorder received first audio PCM packet: length=$length")
        }

        // copyOf(length) copies the first length bytes, so the caller can reuse pcmData; a length
        // larger than the array pads with zeros.
        val copy = pcmData.copyOf(length)
        val packet = AudioPacket(copy, captureTime)
        if (!audioQueue.offer(packet)) {
            audioQueue.poll()
            audioQueue.offer(packet)
        }
    }

    /**
     * Creates the temp file, muxer and encoders, launches the feed coroutines and sets the time
     * base. A second call while running does nothing.
     */
    fun start() {
        if (running) return

        try {
            val cacheDir = context.cacheDir
            // The temp MP4 goes in the cache directory; saveVideoToGallery deletes it once saving
            // is done.
            val file = File(cacheDir, "live_record_${System.currentTimeMillis()}.mp4")
            tempFile = file
            mediaMuxer = MediaMuxer(file.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            // If encoder setup throws, the failure is logged and passed to stop(null).
            setupVideoEncoder()
            if (hasAudio) {
                setupAudioEncoder()
            }

            // The track indices and muxerStarted are reset here so a recorder can be started again
            // after an earlier stop.
            running = true
            muxerStarted = false
            videoTrackIndex = -1
            audioTrackIndex = -1
            startNanoTime = System.nanoTime()

            if (hasAudio) {
                audioJob = recorderScope.launch { runAudioFeedLoop() }
            }
            videoJob = recorderScope.launch { runVideoFeedLoop() }
            AppLog.i(TAG, "LiveStreamRecorder started (resolution=${width}x$height, hasAudio=$hasAudio), temp file: ${tempFile?.absolutePath}")
        } catch (e: Exception) {
            // Failures during setup are logged with the exception.
            AppLog.e(TAG, "Failed to start LiveStreamRecorder: ${e.message}", e)
            running = true
            stop(null)
        }
    }

    /**
     * Returns right away; the shutdown runs on recorderScope and calls callback from that IO
     * coroutine. The callback gets (true, gallery file name) on success or (false, message) on
     * failure.
     */
    fun stop(callback: ((Boolean, String?) -> Unit)?) {
        if (!running) return
        // Clearing running first makes both feed loops leave their while loops, which the joins
        // below wait for.
        running = false
        
        recorderScope.launch {
            try {
                // 1. Wait for feed jobs to complete their clean loops
                videoJob?.join()
                audioJob?.join()

                // 2. Send END_OF_STREAM to the encoders and drain them
                try {
                    // End-of-stream is sent only after the feed jobs have finished, so no other
                    // coroutine is using the codec at the same time. The empty buffer only carries
                    // the EOS flag.
                    val videoInIdx = videoCodec?.dequeueInputBuffer(10_000L) ?: -1
                    if (videoInIdx >= 0) {
                        val ptsUs = (System.nanoTime() - startNanoTime) / 1000L
                        videoCodec?.queueInputBuffer(
                            videoInIdx,
                            0,
                            0,
                            ptsUs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM
                        )
                    }
                    // The EOS drain waits up to 10 ms per dequeue until the encoder reports
                    // end-of-stream.
                    val videoBufferInfo = MediaCodec.BufferInfo()
                    drainVideoCodec(videoBufferInfo, isEos = videoInIdx >= 0)
                } catch (e: Exception) {
                    AppLog.w(TAG, "Video EOS drain exception: ${e.message}")
                }

                try {
                    if (hasAudio) {
                        val audioInIdx = audioCodec?.dequeueInputBuffer(10_000L) ?: -1
                        if (audioInIdx >= 0) {
                            val ptsUs = (System.nanoTime() - startNanoTime) / 1000L
                            audioCodec?.queueInputBuffer(
                                audioInIdx,
                                0,
                                0,
                                ptsUs,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            )
                        }
                        val audioBufferInfo = MediaCodec.BufferInfo()
                        drainAudioCodec(audioBufferInfo, isEos = audioInIdx >= 0)
                    }
                } catch (e: Exception) {
                    AppLog.w(TAG, "Audio EOS drain exception: ${e.message}")
                }

                // 3. Stop and release encoders safely
                try {
                    // Each codec is stopped and released in its own try block, so a failure on one
                    // does not keep the other or the muxer from being released.
                    videoCodec?.stop()
                    videoCodec?.release()
                } catch (e: Exception) {
                    AppLog.w(TAG, "videoCodec stop error: ${e.message}")
                }
                videoCodec = null

                try {
                    audioCodec?.stop()
                    audioCodec?.release()
                } catch (e: Exception) {
                    AppLog.w(TAG, "audioCodec stop error: ${e.message}")
                }
                audioCodec = null

                // 4. Stop and release muxer inside mutex lock to ensure completion of all writes
                muxerMutex.withLock {
                    // The muxer is stopped only if it was started, so a recording that never got
                    // every track is only released.
                    if (muxerStarted) {
                        try {
                            mediaMuxer?.stop()
                            AppLog.i(TAG, "MediaMuxer stopped cleanly.")
                        } catch (e: Exception) {
                            AppLog.w(TAG, "mediaMuxer stop error: ${e.message}")
                        }
                    }
                    try {
                        mediaMuxer?.release()
                    } catch (e: Exception) {
                        AppLog.w(TAG, "mediaMuxer release error: ${e.message}")
                    }
                    mediaMuxer = null
                }

                // A missing or zero-length temp file is reported as a failure without touching the
                // gallery.
                val savedFile = tempFile
                if (savedFile != null && savedFile.exists() && savedFile.length() > 0) {
                    saveVideoToGallery(savedFile, callback)
                } else {
                    // The message says the recording file is empty.
                    callback?.invoke(false, "录制文件为空")
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "Stop recorder exception: ${e.message}", e)
                callback?.invoke(false, e.message)
            } finally {
                // Runs on every path, so frames or packets left in the queues are released.
                videoQueue.clear()
                audioQueue.clear()
            }
        }
    }

    /**
     * First copies the recording into the app's own video folder, then inserts a MediaStore video
     * entry and streams the file into it. Failure of the local copy is only logged. The gallery
     * step decides the callback result.
     */
    private fun saveVideoToGallery(file: File, callback: ((Boolean, String?) -> Unit)?) {
        try {
            // The same timestamped name is used for the local copy and the gallery entry, and on
            // success it is returned to the callback.
            val fileName = "VID_AI_${System.currentTimeMillis()}.mp4"
            
            // 0. 复制一份到应用目录的 video 文件夹下
            try {
                val externalStorageState = Environment.getExternalStorageState()
                // Uses app-specific external storage when it is mounted and available, and
                // internal files storage otherwise.
                val baseDir = if (externalStorageState == Environment.MEDIA_MOUNTED) {
                    context.getExternalFilesDir(null)?.absolutePath ?: context.filesDir.absolutePath
                } else {
                    context.filesDir.absolutePath
                }
                val videoDir = File(baseDir, "video")
                if (!videoDir.exists()) {
                    videoDir.mkdirs()
                }
                val targetVideoFile = File(videoDir, fileName)
                // overwrite = true replaces any existing file with the same name.
                file.copyTo(targetVideoFile, overwrite = true)
                AppLog.i(TAG, "Saved live video to app local video folder: ${targetVideoFile.absolutePath}")
            } catch (e: Exception) {
                AppLog.w(TAG, "Failed to save live video to local video folder: ${e.message}")
            }

            // On Android Q and newer, the entry goes under DCIM/Camera and is marked pending, so
            // other apps do not see a half-written file.
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/Camera")
                    put(MediaStore.Video.Media.IS_PENDING, 1)
                }
            }

            // A null uri means the insert failed; the callback gets false and the finally block
            // still deletes the temp file.
            val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            if (uri == null) {
                callback?.invoke(false, "Insert into MediaStore failed")
                return
            }

            // If openOutputStream returns null, nothing is copied, but the code below still
            // reports success.
            context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                file.inputStream().use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            // Clearing IS_PENDING makes the finished video visible in the gallery.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.Video.Media.IS_PENDING, 0)
                context.contentResolver.update(uri, values, null, null)
            }

            AppLog.i(TAG, "Video successfully saved to gallery: $uri")
            // Success returns the display name, not the content URI.
            callback?.invoke(true, fileName)
        } catch (e: Exception) {
            AppLog.e(TAG, "Save video to gallery failed: ${e.message}", e)
            callback?.invoke(false, e.message)
        } finally {
            // The temp file is deleted on every outcome, including the early return after a failed
            // insert.
            file.delete()
        }
    }

    companion object {
        private const val TAG = "LiveStreamRecorder"
    }
}
