/*
 * Keeps a folder of device voice recordings, lists them with date, size and an estimated length,
 * and plays, deletes or trims them. One file at a time counts as current through playingPath. WAV
 * files play through a MediaPlayer on the calling thread. OPUS files are read as length-prefixed
 * packets on a single-thread executor, decoded by MediaCodec and streamed into an
 * AppPcmAudioPlayer. Each play first calls stopPlayback, which raises stopRequested, clears
 * playingPath and releases the player and decoder, so the old decode loop and its callbacks, which
 * recheck both, end. Playing-state changes reach the one listener on the main thread.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.fenrozo.smartwatch.app.audio.AppPcmAudioPlayer
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.PathUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max

/**
 * 管理设备端录制的音频文件：列表展示、播放、删除与目录维护。
 *
 * **线程模型**：
 * - [executor] 单线程：Opus 解码循环
 * - 播放相关：WAV 走 [MediaPlayer]；OPUS 走 [MediaCodec] 解码 + [AppPcmAudioPlayer] 播放。
 * - OPUS 解码的采样率与声道数取自文件头。
 */
object DeviceVoiceRecordManager {

    private const val TAG = "DeviceVoiceRecordManager"

    // ---------- OPUS 解码参数 ----------
    private const val OPUS_CSD_PRE_SKIP_NS = 0L
    // ---------- Listener ----------
    private var playbackListener: ((filePath: String, isPlaying: Boolean) -> Unit)? = null

    // ---------- Internals ----------
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Runs tasks one at a time, so a new OPUS decode starts only after the previous decode loop
     * has returned.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Set only while a WAV file is current; stopPlayback stops it, releases it and sets it back to
     * null.
     */
    private var wavPlayer: MediaPlayer? = null

    /**
     * Assigned on the executor thread once the PCM player exists, so stopPlayback can stop OPUS
     * output from any thread.
     */
    private var opusPlayer: AppPcmAudioPlayer? = null
    private var opusDecoder: MediaCodec? = null
    /**
     * Absolute path of the current file, or null when nothing plays. Decode loops and completion
     * callbacks compare it with their own path to tell whether they are still current.
     */
    private var playingPath: String? = null
    /**
     * Set by every stopPlayback and cleared only when an OPUS playback starts. The packet loop,
     * the segment loop and drainDecoder all check it.
     */
    private val stopRequested = AtomicBoolean(false)

    /**
     * Holds a single listener: a new call replaces the old one, and null removes it.
     */
    fun setPlaybackListener(listener: ((filePath: String, isPlaying: Boolean) -> Unit)?) {
        playbackListener = listener
    }

    // ========== 目录管理 ==========

    /** 录制文件存放目录 */
    fun getRecordsDir(): File =
        File(PathUtils.getLogDir() + "device_voice_records").also { if (!it.exists()) it.mkdirs() }

    // ========== 播放控制 ==========

    fun isPlaying(filePath: String): Boolean = playingPath == filePath

    /** 当前正在播放的文件路径 */
    fun getCurrentlyPlayingPath(): String? = playingPath

    /**
     * 列出录制目录下可播放的 .wav / .opus 文件，时长等由文件类型与内容推导。
     */
    fun listRecords(): List<DeviceVoiceRecordItem> {
        // listFiles returns null when the folder cannot be listed, and that yields an empty list.
        // Files of 8 bytes or less are left out.
        val list = getRecordsDir().listFiles(FileFilter { isPlayableRecord(it) }) ?: return emptyList()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // isPlaying is a snapshot taken at listing time. The result is sorted newest first by
        // last-modified time.
        return list.map { file ->
            val ts = file.lastModified()
            val pathStr = file.absolutePath
            val dateStr = dateFormat.format(Date(ts))
            val size = file.length()
            val sizeStr = formatSize(size)
            val (secs, frames) = readRecordPlayTime(file)
            DeviceVoiceRecordItem(
                file = file,
                fileName = file.name,
                timestampMs = ts,
                formattedTime = dateStr,
                durationSec = secs,
                frameCount = frames,
                fileSizeBytes = size,
                formattedSize = sizeStr,
                isPlaying = pathStr == playingPath
            )
        }.sortedByDescending { it.timestampMs }
    }

    /**
     * 录制音频文件（WAV 或 OPUS 封装）。
     */
    private fun isRecordFile(file: File): Boolean =
        file.isFile && (file.name.endsWith(".opus") || file.name.endsWith(".wav"))

    /**
     * A record must be longer than MIN_VALID_AUDIO_PAYLOAD_BYTES to be listed. clearAllRecords
     * still deletes the shorter ones.
     */
    private fun isPlayableRecord(file: File): Boolean =
        isRecordFile(file) && file.length() > MIN_VALID_AUDIO_PAYLOAD_BYTES

    /**
     * 播放录制文件。
     *
     * - WAV 用 [MediaPlayer] 直接播放。
     * - OPUS 用 [MediaCodec] 逐包解码、
     *   [AppPcmAudioPlayer] 流式输出。
     *
     * 播放自然结束或出错时回调 [onFinished]（OPUS 仅在该文件仍为当前播放文件时）。
     */
    fun play(file: File, onFinished: (() -> Unit)? = null) {
        // 停止当前可能正在播放的内容
        stopPlayback()

        // Any name that does not end in .wav takes the OPUS path, including files that are not
        // OPUS. Those then fail the header check in runOpusPlayback.
        if (file.name.endsWith(".wav")) {
            startWavPlayback(file, onFinished)
        } else {
            // OPUS：MediaCodec 解码 + AppPcmAudioPlayer 播放
            startOpusPlayback(file, onFinished)
        }
    }

    /**
     * 停止当前播放
     */
    fun stopPlayback() {
        // The flag and playingPath are cleared before anything is released, so a decode loop
        // running at the same time sees the stop on its next check.
        stopRequested.set(true)
        val stoppedPath = playingPath
        playingPath = null
        // Each release sits in its own try block, so a failure in one still lets the others be
        // released and cleared.
        try {
            wavPlayer?.stop()
            wavPlayer?.release()
        } catch (_: Exception) {}
        wavPlayer = null

        try {
            opusPlayer?.stop()
        } catch (_: Exception) {}
        opusPlayer = null

        try {
            opusDecoder?.stop()
            opusDecoder?.release()
        } catch (_: Exception) {}
        opusDecoder = null

        // The listener hears false only if a file was actually current. A second call in a row
        // sends nothing.
        if (stoppedPath != null) {
            notifyPlaybackState(stoppedPath, false)
        }
    }

    /**
     * 切换播放/停止
     */
    fun togglePlay(file: File, onFinished: (() -> Unit)? = null) {
        // Compares absolute paths, so a File built from a relative path still matches the current
        // file.
        if (file.absolutePath == playingPath) {
            stopPlayback()
        } else {
            play(file, onFinished)
        }
    }

    /**
     * 记录列表用时长与帧数：
     * - .wav：按文件大小反推时长，帧数按每秒 50 帧估算（仅展示用）。
     * - 其它（.opus）：读容器头；头无效时按文件大小粗估，读取失败则为 0。
     */
    private fun readRecordPlayTime(file: File): Pair<Float, Int> {
        val len = file.length()
        if (len <= MIN_VALID_AUDIO_PAYLOAD_BYTES) return 0f to 0
        return when {
            file.name.endsWith(".wav") -> {
                // Assumes 16-bit mono at 16 kHz behind a 44-byte header. A 32,044-byte file gives
                // (32044 - 44) / 32000 = 1.0 s and 50 estimated frames.
                val bytesPerSec = 2 * 16_000
                val headerBytes = (44 + 0).toLong()
                val dur = if (len > headerBytes) (len - headerBytes).toFloat() / bytesPerSec else 0f
                // WAV 帧数不基于 OPUS 帧大小，给一个大致估算（用于 UI 占位）
                val estFrames = (dur * 50).toInt()
                dur to estFrames
            }
            else -> {
                try {
                    FileInputStream(file).use { fis ->
                        val hdr = ByteArray(13)
                        // A single read may return fewer than 13 bytes. With 12 bytes the header
                        // is still accepted, and with fewer it falls through to the size estimate.
                        val n = fis.read(hdr)
                        // OPUS 文件头
                        if (n >= 12 && hdr.decodeToString(0, 4) == "OPUS") {
                            // Byte 7 is the frame length in milliseconds. A zero is raised to 1 so
                            // the duration is never zero because of this byte.
                            val ms = (hdr[7].toInt() and 0xFF).coerceAtLeast(1)
                            // Bytes 8–11 are a little-endian 32-bit frame count. Byte 12 is the
                            // multi-packet option; playback splits each frame's duration across
                            // its segments, so it does not change the length. With frames=100
                            // and 20 ms, this gives 100 frames and 2.0 s.
                            val frames = (hdr[8].toInt() and 0xFF) or
                                ((hdr[9].toInt() and 0xFF) shl 8) or
                                ((hdr[10].toInt() and 0xFF) shl 16) or
                                ((hdr[11].toInt() and 0xFF) shl 24)
                            val ch = if (n >= 13) (hdr[12].toInt() and 0xFF).coerceAtLeast(1) else 1
                            // A frame count of zero, or a negative one from a set top bit, falls
                            // through to the size estimate.
                            if (frames > 0) {
                                val totalFrames = frames
                                val dur = totalFrames.toFloat() * (ms.toFloat() / 1000f)
                                return dur to totalFrames
                            }
                        }
                        // 兜底: 用文件大小粗估
                        val avgPacketSize = 50
                        // Assumes 50-byte packets of 20 ms each. A 5,000-byte file gives 100
                        // frames and 2.0 s, and any file gives at least 1 frame.
                        val estFrames = (len / avgPacketSize).toInt().coerceAtLeast(1)
                        estFrames.toFloat() * 0.02f to estFrames
                    }
                } catch (_: Exception) {
                    // A read or open failure shows as zero length instead of failing the whole
                    // listing.
                    0f to 0
                }
            }
        }
    }

    // ========== 私有实现 ==========

    private fun startWavPlayback(file: File, onFinished: (() -> Unit)?) {
        try {
            wavPlayer = MediaPlayer().apply {
                // Stored before prepare so that, if prepare or start throws, the catch block can
                // still release this player.
                wavPlayer = this
                setDataSource(file.absolutePath)
                // Completion first stops playback, which clears state and notifies the listener,
                // and only then calls the caller's onFinished.
                setOnCompletionListener { mp ->
                    stopPlayback()
                    onFinished?.invoke()
                }
                setOnErrorListener { mp, what, extra ->
                    AppLog.e(TAG, "WAV MediaPlayer error what= extra=")
                    stopPlayback()
                    onFinished?.invoke()
                    true
                }
                prepare()
                start()
            }
            // playingPath and the listener are updated only after start succeeds. Any exception
            // before that lands in the catch block.
            playingPath = file.absolutePath
            notifyPlaybackState(file.absolutePath, true)
            AppLog.i(TAG, "Started playing WAV: ")
        } catch (e: Exception) {
            AppLog.e(TAG, "Failed to play WAV", e)
            try {
                wavPlayer?.release()
            } catch (_: Exception) {}
            // stopPlayback finds playingPath already null here, so no false event is sent, but
            // wavPlayer is still cleared.
            stopPlayback()
            onFinished?.invoke()
        }
    }

    private fun startOpusPlayback(file: File, onFinished: (() -> Unit)?) {
        val filePath = file.absolutePath
        // The path is set and the listener notified on the caller's thread before decoding starts.
        // The UI shows playing even while the task waits in the executor queue.
        playingPath = filePath
        notifyPlaybackState(filePath, true)
        // This must run after play's stopPlayback, or the new decode loop would exit at once.
        stopRequested.set(false)

        executor.execute {
            runOpusPlayback(file, filePath, onFinished)
        }
    }

    private fun runOpusPlayback(file: File, filePath: String, onFinished: (() -> Unit)?) {
        var decoder: MediaCodec? = null
        try {
            BufferedInputStream(FileInputStream(file), 32768).use { bis ->

                val header = ByteArray(13)
                val headerRead = bis.read(header)
                // At least 8 bytes are needed for the magic, sample rate, channel count and frame
                // length that follow.
                if (headerRead < 8 || !header.decodeToString(0, 4).equals("OPUS")) {
                    AppLog.e(TAG, "Invalid OPUS file header: " + file.name)
                    if (playingPath == filePath) {
                        stopPlayback()
                        onFinished?.invoke()
                    }
                    return
                }

                // Bytes 4 and 5 hold the sample rate in little-endian order. For example, 0x80
                // then 0x3E gives 16000.
                val sampleRate = (header[4].toInt() and 0xFF) or ((header[5].toInt() and 0xFF) shl 8)
                val channels = header[6].toInt() and 0xFF
                val frameDurationMs = (header[7].toInt() and 0xFF).coerceAtLeast(1)
                // Without byte 12 the option defaults to 1, and a zero is raised to 1.
                val multiPacketOption = if (headerRead >= 13) (header[12].toInt() and 0xFF).coerceAtLeast(1) else 1

                // Any channel count other than 1 is played as stereo.
                val channelConfig = if (channels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
                val player = AppPcmAudioPlayer(
                    sampleRate = sampleRate,
                    channelConfig = channelConfig,
                    audioFormat = AudioFormat.ENCODING_PCM_16BIT,
                ).apply {
                    setPcmGain(3.0f)
                    setCallbacks(
                        onStart = {
                            AppLog.d(TAG, "Opus playback started: " + file.name)
                        },
                        onComplete = {
                            if (playingPath == filePath) {
                                stopPlayback()
                                onFinished?.invoke()
                            }
                        },
                    )
                    // Playback starts before the decoder exists. PCM is added only later, through
                    // enqueue.
                    play()
                }
                opusPlayer = player

                // ---- 创建 Opus 解码器 ----
                decoder = createOpusDecoder(sampleRate, channels)
                opusDecoder = decoder

                val lengthBuf = ByteArray(2)
                var timestampUs = 0L
                val frameDurationUs = frameDurationMs * 1000L

                // The loop ends on stop, on a change of current file, or on a short or invalid
                // length prefix.
                while (!stopRequested.get() && playingPath == filePath) {
                    val lenRead = bis.read(lengthBuf)
                    if (lenRead < 2) break

                    // Each packet starts with a 2-byte little-endian length. For example, 0x28
                    // then 0x00 means 40 bytes follow.
                    val packetLen = (lengthBuf[0].toInt() and 0xFF) or
                        ((lengthBuf[1].toInt() and 0xFF) shl 8)

                    if (packetLen <= 0 || packetLen > 65535) {
                        break
                    }

                    val packetData = ByteArray(packetLen)
                    var totalRead = 0
                    // Keeps reading until the packet is full. An end of stream in the middle of a
                    // packet ends playback instead of sending a partial packet.
                    while (totalRead < packetLen) {
                        val n = bis.read(packetData, totalRead, packetLen - totalRead)
                        if (n < 0) break
                        totalRead += n
                    }
                    if (totalRead < packetLen) break

                    val opusSegments = OpusMultiPacketSplit.splitForMediaCodec(packetData, multiPacketOption)
                    // 每段 PTS 步长：设备帧长按段数均分，至少 1ms
                    val segCount = opusSegments.size
                    // With a 20 ms frame split into 2 segments, each segment moves the timestamp
                    // 10,000 µs. With 40 segments the step would be 500 µs, so it is raised to
                    // 1,000 µs.
                    val perSegUs =
                        if (segCount <= 0) frameDurationUs
                        else max(frameDurationUs / segCount, 1_000L)
                    for (segData in opusSegments) {
                        if (stopRequested.get()) {
                            break
                        }
                        feedDecoder(decoder, segData, timestampUs, player)
                        timestampUs += perSegUs
                    }
                }

                // An end-of-stream input is queued first, so this drain also collects output the
                // decoder still holds.
                val eosIdx = decoder.dequeueInputBuffer(10_000L)
                if (eosIdx >= 0) {
                    decoder.queueInputBuffer(eosIdx, 0, 0, timestampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                }
                drainDecoder(decoder, player, true)
                // Tells the player no more PCM will arrive. Its onComplete then stops playback and
                // calls onFinished, but only if this file is still current.
                player.finishEnqueue()
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "Error during opus file playback", e)
            // The path check keeps a failure in an old file's task from stopping a newer file's
            // playback.
            if (playingPath == filePath) {
                stopPlayback()
                onFinished?.invoke()
            }
        } finally {
            try {
                decoder?.stop()
                decoder?.release()
            } catch (_: Exception) {}
            // Only the field still pointing at this task's decoder is cleared. stopPlayback may
            // already have released it, and a second stop or release is caught.
            if (opusDecoder == decoder) {
                opusDecoder = null
            }
        }
    }

    /**
     * 创建并配置 MediaCodec Opus 解码器。
     *
     * MediaFormat 的 csd-0 为 OpusHead，csd-1/csd-2 为预跳过与预滚时长。
     */
    private fun createOpusDecoder(sampleRate: Int, channels: Int): MediaCodec {
        // Builds a 19-byte OpusHead in little-endian order: the magic, version 1, channels limited
        // to 1 or 2, a pre-skip of 0, the sample rate, a gain of 0 and mapping family 0.
        val csd0 = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("OpusHead".toByteArray(Charsets.US_ASCII))
            put(1)
            put(channels.coerceIn(1, 2).toByte())
            putShort(0)
            putInt(sampleRate)
            putShort(0)
            put(0)
        }.array()
        // csd-1 and csd-2 hold nanosecond values: a pre-skip of 0 and a seek pre-roll of
        // 80,000,000 ns, which is 80 ms.
        val csd1 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(OPUS_CSD_PRE_SKIP_NS).array()
        val csd2 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(80_000_000L).array()
        val format = MediaFormat.createAudioFormat(
            MediaFormat.MIMETYPE_AUDIO_OPUS,
            sampleRate,
            channels
        ).apply {
            setByteBuffer("csd-0", ByteBuffer.wrap(csd0))
            setByteBuffer("csd-1", ByteBuffer.wrap(csd1))
            setByteBuffer("csd-2", ByteBuffer.wrap(csd2))
        }

        // Prefers the named software decoder when the codec list has it. If creating it throws, or
        // the list lacks it, any Opus decoder is used.
        val codec = if (isCodecAvailable("OMX.google.opus.decoder")) {
            try {
                MediaCodec.createByCodecName("OMX.google.opus.decoder")
            } catch (e: Exception) {
                MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS)
            }
        } else {
            MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS)
        }

        try {
            codec.configure(format, null, null, 0)
            codec.start()
        } catch (e: Exception) {
            // A codec that fails to configure or start is released before the exception goes on to
            // runOpusPlayback's catch block.
            codec.release()
            throw e
        }
        return codec
    }

    /**
     * 向解码器输入一个 Opus 包，并尽量把已解码输出交给播放器。
     */
    private fun feedDecoder(
        decoder: MediaCodec,
        packetData: ByteArray,
        timestampUs: Long,
        player: AppPcmAudioPlayer,
    ) {
        // Waits up to 10 ms for an input slot. If none comes, pending output is moved into the
        // player and one more attempt is made. If that also fails, the segment is dropped.
        var inputIdx = decoder.dequeueInputBuffer(10_000L)
        if (inputIdx < 0) {
            // 输入队列满 —— 先排空已有输出腾出空间，然后重试一次
            drainDecoder(decoder, player, false)
            inputIdx = decoder.dequeueInputBuffer(10_000L)
            if (inputIdx < 0) {
                return // 缓冲区彻底不可用，丢弃此包
            }
        }
        // 成功获取输入缓冲区，填入数据后送入解码器；数据超长则丢弃
        val inputBuffer = decoder.getInputBuffer(inputIdx) ?: return
        inputBuffer.clear()
        // A segment is queued only if it fits the input buffer. After queuing, any ready output is
        // drained without waiting.
        if (packetData.size <= inputBuffer.remaining()) {
            inputBuffer.put(packetData)
            decoder.queueInputBuffer(
                inputIdx, 0, packetData.size,
                timestampUs,
                0
            )
            drainDecoder(decoder, player, false)
        }
    }

    /**
     * 排空解码器输出并写入播放器。
     */
    private fun drainDecoder(
        decoder: MediaCodec,
        player: AppPcmAudioPlayer,
        endOfStream: Boolean,
    ) {
        val bufferInfo = MediaCodec.BufferInfo()
        while (!stopRequested.get()) {
            // While streaming, a zero timeout takes only the output that is ready now. At end of
            // stream it waits up to 10 ms for each buffer.
            val timeoutUs: Long = if (endOfStream) 10_000L else 0L
            val outIdx = decoder.dequeueOutputBuffer(bufferInfo, timeoutUs)
            when {
                // The format-changed and buffers-changed signals just poll again. Any other
                // negative index ends the drain.
                outIdx == MediaCodec.INFO_TRY_AGAIN_LATER -> break
                outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    continue
                }
                outIdx == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    continue
                }
                outIdx < 0 -> break
            }

            // Buffers of size zero, such as a bare end-of-stream marker, are still released but
            // add no PCM.
            if (bufferInfo.size > 0) {
                val outputBuffer = decoder.getOutputBuffer(outIdx)!!
                outputBuffer.position(bufferInfo.offset)
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
                val pcmData = ByteArray(outputBuffer.remaining())
                outputBuffer.get(pcmData)
                player.enqueue(pcmData)
            }
            decoder.releaseOutputBuffer(outIdx, false)

            // The end-of-stream flag stops the drain after its buffer has been released.
            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
        }
    }

    /**
     * 检查系统是否有指定解码器
     */
    private fun isCodecAvailable(codecName: String): Boolean {
        return try {
            // Any failure while reading the codec list counts as the codec being absent.
            val codecs = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
            codecs.any { !it.isEncoder && it.name == codecName }
        } catch (e: Exception) {
            false
        }
    }

    private fun notifyPlaybackState(path: String, playing: Boolean) {
        // Posted to the main looper, so the listener runs on the main thread even when the call
        // comes from the decode thread.
        mainHandler.post { notifyListener(path, playing) }
    }

    private fun notifyListener(path: String, playing: Boolean) {
        playbackListener?.invoke(path, playing)
    }

    /** 文件大小不超过此值视为无有效内容，不列表展示、时长按 0 计。 */
    private const val MIN_VALID_AUDIO_PAYLOAD_BYTES: Long = 8

    /**
     * 删除单条录制
     */
    fun deleteRecord(file: File): Boolean {
        // The file is stopped first if it is current, then deleted whether or not it was playing.
        if (file.absolutePath == playingPath) {
            stopPlayback()
        }
        return file.delete()
    }

    /**
     * 全部清空
     */
    fun clearAllRecords(): Boolean {
        stopPlayback()
        // A folder that cannot be listed counts as success. Any single failed delete makes the
        // result false, but the other files are still deleted.
        val files = getRecordsDir().listFiles(FileFilter { isRecordFile(it) }) ?: return true
        var allOk = true
        for (f in files) {
            if (!f.delete()) allOk = false
        }
        return allOk
    }

    /**
     * 清理旧录制文件（仅保留最新 49 条）
     */
    fun pruneOldFiles(dir: File) {
        val files = dir.listFiles(FileFilter { isAudioRecord(it) }) ?: return
        val sorted = files.sortedBy { it.lastModified() }
        // Files are sorted oldest first, so the first excess entries go. With 52 files, the 3
        // oldest are deleted. Failed deletes are ignored.
        val excess = sorted.size - 49
        if (excess <= 0) return
        for (i in 0 until excess) {
            sorted[i].delete()
        }
    }

    private fun isAudioRecord(file: File): Boolean =
        file.isFile && (file.name.endsWith(".opus") || file.name.endsWith(".wav"))

    /** 文件大小转易读字符串 */
    private fun formatSize(bytes: Long): String = when {
        // Under 1024 bytes shows whole bytes. For example, 1536 bytes shows as "1.5 KB" and
        // 3,145,728 bytes as "3.00 MB", with a dot as the decimal mark in every locale.
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024f)
        else -> String.format(Locale.US, "%.2f MB", bytes / (1024f * 1024f))
    }
}
