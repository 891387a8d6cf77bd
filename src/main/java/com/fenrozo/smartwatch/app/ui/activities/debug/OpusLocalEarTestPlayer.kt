/*
 * Decodes a stream of Opus packets with Android MediaCodec on its own handler thread, and plays
 * the 16-bit PCM output through AppPcmAudioPlayer for local listening tests. The listener
 * callbacks only post work to that thread, so the codec, the player and the timestamp cursor are
 * used from one thread in posting order. A stream start builds a decoder from the start info and
 * an OpusHead config. Each packet is then split into units, queued with synthetic timestamps and
 * drained right away. Stop and abort tear down the codec and player, and release also ends the
 * thread and waits for it.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import com.blankj.utilcode.util.StringUtils
import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.model.VoiceStreamListener
import com.fenrozo.filetransfer.model.VoiceStreamStartInfo
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.audio.AppPcmAudioPlayer
import com.fenrozo.smartwatch.app.logging.AppLog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 端侧耳返测试：用 [MediaCodec] 解码设备下发的 Opus 流，经 [AppPcmAudioPlayer] 播放。
 *
 * Opus 解码：
 * - 优先使用 `OMX.google.opus.decoder`，不存在或创建失败时回退至系统默认 `audio/opus` 解码器。
 * - 解码输出若为 float PCM，则转换为 16-bit PCM 后再写入播放器。
 */
internal class OpusLocalEarTestPlayer : VoiceStreamListener {

    /**
     * Null until a stream start succeeds; packets that arrive while it is null are dropped with a
     * warning.
     */
    private var codec: MediaCodec? = null
    private var pcmPlayer: AppPcmAudioPlayer? = null
    /**
     * The input parameters below are copied from the latest stream start; these defaults apply
     * only before the first start.
     */
    private var inSampleRate: Int = 16_000
    private var inChannels: Int = 1
    private var frameDurationUs: Long = 20_000L
    private var framesPerPacket: Int = 1
    /**
     * Presentation time for the next queued unit, in microseconds; it advances per queued unit and
     * is zeroed on start and on teardown.
     */
    private var ptsCursorUs: Long = 0L

    private var workerThread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * Makes release run its shutdown once, even if release is called repeatedly or from several
     * threads.
     */
    private val released = AtomicBoolean(false)

    /**
     * The thread starts at construction, so every instance holds a live thread until release is
     * called.
     */
    init {
        val ht = HandlerThread("OpusEarTest").apply { start() }
        workerThread = ht
        handler = Handler(ht.looper)
    }

    override fun onOpusFrame(seq: Int, opusPayload: ByteArray) {
        if (opusPayload.isEmpty()) return
        // Copied before posting because the task runs later on the worker thread; changes the
        // caller makes to its array afterwards do not reach the queued work.
        val payload = opusPayload.copyOf()
        handler?.post {
            try {
                // The header is already given to the decoder as csd-0 at start, so an in-band copy
                // is skipped and not fed in as audio.
                if (isOpusHead(payload)) {
                    AppLog.v(VoiceStreamDiagnostics.androidLogTag, "skip in-band OpusHead seq=$seq")
                    return@post
                }
                val toc = payload[0].toInt() and 0xff
                AppLog.d(
                    VoiceStreamDiagnostics.androidLogTag,
                    String.format("opus ingress seq=$seq len=${payload.size} toc=0x%02X head=%s", toc, payload.toHexPreview())
                )
                if (codec == null) {
                    AppLog.w(VoiceStreamDiagnostics.androidLogTag, "opus seq=$seq dropped: codec not ready (start not finished?)")
                    return@post
                }
                // The packet's single frame slot is shared evenly among the units returned here.
                val units = OpusMultiPacketSplit.splitForMediaCodec(payload, framesPerPacket)
                if (units.size > 1) {
                    AppLog.d(
                        VoiceStreamDiagnostics.androidLogTag,
                        "split BLE opus seq=$seq totalBytes=${payload.size} units=${units.size}"
                    )
                }
                // Each unit gets an equal share of one frame duration, with a floor of 1000 µs;
                // e.g. 20 000 µs and 3 units gives 6 666 µs each. An empty list queues nothing, so
                // its branch value is not used.
                val ptsEach = if (units.isEmpty()) frameDurationUs else maxOf(frameDurationUs / units.size, 1_000L)
                for (u in units) {
                    queueFrame(u, ptsEach)
                }
            } catch (e: Exception) {
                AppLog.e(VoiceStreamDiagnostics.androidLogTag, "onOpusFrame seq=$seq", e)
            }
        }
    }

    override fun onVoiceStreamStart(info: VoiceStreamStartInfo) {
        handler?.post {
            try {
                startStream(info)
            } catch (e: Exception) {
                AppLog.e(VoiceStreamDiagnostics.androidLogTag, "onVoiceStreamStart", e)
            }
        }
    }

    override fun onVoiceStreamStop(reason: Byte) {
        AppLog.d(
            VoiceStreamDiagnostics.androidLogTag,
            String.format("onVoiceStreamStop reason=0x%02X", reason.toInt() and 0xff)
        )
        // Posted so that teardown runs after the packets already waiting on the thread.
        handler?.post { releaseCodecAndPlayer() }
    }

    override fun onVoiceStreamAbort(reason: Byte) {
        AppLog.d(
            VoiceStreamDiagnostics.androidLogTag,
            String.format("onVoiceStreamAbort reason=0x%02X", reason.toInt() and 0xff)
        )
        handler?.post { releaseCodecAndPlayer() }
    }

    fun release() {
        if (!released.compareAndSet(false, true)) return
        val th = workerThread
        val h = handler
        workerThread = null
        handler = null
        if (th == null || h == null) return
        // Cleanup and quitSafely run on the worker after all earlier posted tasks; finally makes
        // the thread quit even if cleanup throws.
        h.post {
            try {
                releaseCodecAndPlayer()
            } finally {
                th.quitSafely()
            }
        }
        try {
            // Waits at most 2.5 seconds for the worker to end; on interrupt the flag is set again
            // for the caller.
            th.join(2500)
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Format the current player was built for; -1 means there is no player, which forces
     * ensurePlayer to build one.
     */
    private var outSampleRate = -1
    private var outChannels = -1

    @Volatile
    private var firstPcmWritten = false

    /**
     * 采样率或声道变化时（重）建 PCM 播放器，固定 3.0 倍增益。
     */
    private fun ensurePlayer(sampleRate: Int, channels: Int) {
        // Rebuilding only on a change keeps one player, with its queued audio, across packets.
        // Start builds it for the input format, and a decoder that reports a different rate or
        // channel count replaces it at the next output.
        if (pcmPlayer != null && outSampleRate == sampleRate && outChannels == channels) return
        try {
            pcmPlayer?.stop()
            pcmPlayer?.release()
        } catch (_: Exception) {
        }
        // Any count other than 1 maps to stereo; startStream clamps input channels to 1..2.
        val channelConfig = if (channels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
        pcmPlayer =
            AppPcmAudioPlayer(
                sampleRate = sampleRate,
                channelConfig = channelConfig,
                audioFormat = AudioFormat.ENCODING_PCM_16BIT
            ).apply {
                setPcmGain(3.0f)
                play()
            }
        outSampleRate = sampleRate
        outChannels = channels
        AppLog.d(
            VoiceStreamDiagnostics.androidLogTag,
            "AppPcmAudioPlayer created sr=$sampleRate ch=$channels (gain=3.0x)"
        )
    }

    /**
     * Encoding from the decoder's latest output format; float output is converted to 16-bit before
     * it is enqueued.
     */
    private var pcmEncoding: Int = AudioFormat.ENCODING_PCM_16BIT

    /**
     * Pulls every output buffer that is ready without waiting (timeout 0) and enqueues its PCM. It
     * stops on TRY_AGAIN_LATER, end of stream or an unknown negative index. It is called after
     * each queued input and when no input slot is free, so pending output does not keep input from
     * being accepted.
     */
    private fun drainOutput(mc: MediaCodec) {
        val info = MediaCodec.BufferInfo()
        while (true) {
            val out = mc.dequeueOutputBuffer(info, 0L)
            if (out >= 0) {
                if (info.size > 0) {
                    try {
                        // The format is read again for every buffer, so the player follows the
                        // decoder even without a separate format-changed signal.
                        val outputFormat = mc.outputFormat
                        val sr = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        val ch = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                        pcmEncoding = pcmEncodingOf(outputFormat)
                        // 确保播放器与当前输出格式一致
                        ensurePlayer(sr, ch)
                        val buf = mc.getOutputBuffer(out)!!
                        // Position and limit restrict reads to the valid bytes the decoder
                        // reported for this buffer.
                        buf.position(info.offset)
                        buf.limit(info.offset + info.size)

                        val bytes = if (pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                            buf.toPcm16Bytes()
                        } else {
                            val tmp = ByteArray(buf.remaining())
                            buf.get(tmp)
                            tmp
                        }
                        if (bytes.isNotEmpty()) {
                            pcmPlayer?.enqueue(bytes)
                            if (!firstPcmWritten) {
                                firstPcmWritten = true
                                AppLog.i(
                                    VoiceStreamDiagnostics.androidLogTag,
                                    "first PCM written bytes=${bytes.size}"
                                )
                            }
                        }
                    } catch (e: Exception) {
                        AppLog.e(VoiceStreamDiagnostics.androidLogTag, "pcmPlayer.enqueue", e)
                    }
                }
                // The buffer goes back to the codec even when enqueueing failed; otherwise the
                // codec would run out of output buffers.
                mc.releaseOutputBuffer(out, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
            } else if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break
            } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                try {
                    val outputFormat = mc.outputFormat
                    val sr = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    val ch = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    pcmEncoding = pcmEncodingOf(outputFormat)
                    ensurePlayer(sr, ch)
                } catch (e: Exception) {
                    AppLog.e(VoiceStreamDiagnostics.androidLogTag, "ensurePlayer on format changed", e)
                }
            } else if (out == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // 忽略，继续读取
            } else if (out < 0) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "drainOutput unexpected outIndex=$out")
                break
            }
        }
    }

    private fun queueFrame(opusPayload: ByteArray, ptsDeltaUs: Long) {
        val mc = codec ?: return
        // Waits up to 10 ms for an input slot. If there is none, draining output may let the
        // decoder free one, so it retries once and drops the unit if the codec is still full.
        var idx = mc.dequeueInputBuffer(10_000L)
        if (idx < 0) {
            drainOutput(mc)
            idx = mc.dequeueInputBuffer(10_000L)
            if (idx < 0) {
                AppLog.w(
                    VoiceStreamDiagnostics.androidLogTag,
                    "dequeueInputBuffer skip frame len=${opusPayload.size}"
                )
                return
            }
        }
        val inBuf = mc.getInputBuffer(idx)!!
        inBuf.clear()
        if (opusPayload.size > inBuf.remaining()) {
            AppLog.w(
                VoiceStreamDiagnostics.androidLogTag,
                "opus packet too large ${opusPayload.size} > ${inBuf.remaining()}"
            )
            // An empty buffer is queued to hand the dequeued slot back to the codec instead of
            // keeping it held.
            mc.queueInputBuffer(idx, 0, 0, 0L, 0)
            return
        }
        inBuf.put(opusPayload)
        // The cursor advances only for units that are actually queued, so dropped units leave no
        // gap in the timestamps.
        val pts = ptsCursorUs
        ptsCursorUs += ptsDeltaUs
        try {
            mc.queueInputBuffer(idx, 0, opusPayload.size, pts, 0)
        } catch (e: MediaCodec.CodecException) {
            AppLog.e(
                VoiceStreamDiagnostics.androidLogTag,
                "CodecException queueInput len=${opusPayload.size} pts=$pts recoverable=${e.isRecoverable} diagnostic=${e.diagnosticInfo}",
                e
            )
            throw e
        }
        drainOutput(mc)
    }

    /**
     * Any previous codec and player are released first, so a repeated start replaces the session.
     * Below API 29, or when no decoder accepts the probe format, it returns without a codec and
     * later packets are dropped.
     */
    private fun startStream(info: VoiceStreamStartInfo) {
        releaseCodecAndPlayer()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, StringUtils.getString(R.string.opus_debug_api_error))
            return
        }
        if (!isOpusDecoderSupported()) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, StringUtils.getString(R.string.opus_debug_no_decoder))
            return
        }
        inSampleRate = info.sampleRateHz
        inChannels = info.channels.coerceIn(1, 2)
        // Zero or negative durations become 1 ms, i.e. 1 000 µs; framesPerPacket likewise becomes
        // at least 1.
        frameDurationUs = (info.frameDurationMs.coerceAtLeast(1)) * 1_000L
        framesPerPacket = info.framesPerPacket.coerceAtLeast(1)

        val csd0 = buildOpusHead(inSampleRate, inChannels)
        // csd-1 and csd-2 are 8-byte little-endian values passed along with the OpusHead; csd-1 is
        // zero and csd-2 is a fixed constant.
        val csd1 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(0L).array()
        val csd2 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(80_000_000L).array()

        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, inSampleRate, inChannels).apply {
            setByteBuffer("csd-0", ByteBuffer.wrap(csd0))
            setByteBuffer("csd-1", ByteBuffer.wrap(csd1))
            setByteBuffer("csd-2", ByteBuffer.wrap(csd2))
        }

        // If configure or start fails, the codec is released and the exception propagates. codec
        // is then never assigned and stays null from the earlier teardown.
        codec = createDecoder().apply {
            try {
                configure(format, null, null, 0)
                start()
            } catch (e: Exception) {
                release()
                throw e
            }
        }
        pcmEncoding = AudioFormat.ENCODING_PCM_16BIT
        ptsCursorUs = 0L
        firstPcmWritten = false

        // The player starts at the input format; drainOutput replaces it if the decoder reports a
        // different one.
        ensurePlayer(inSampleRate, inChannels)

        AppLog.i(VoiceStreamDiagnostics.androidLogTag, StringUtils.getString(R.string.opus_debug_log_hint))
        AppLog.d(
            VoiceStreamDiagnostics.androidLogTag,
            "decoder started inputSampleRate=$inSampleRate (STREAM_START) ch=$inChannels frameUs=$frameDurationUs deviceFrameMs=${info.frameDurationMs}; using AppPcmAudioPlayer with jitter buffer"
        )
        AppLog.i(VoiceStreamDiagnostics.androidLogTag, "decoder instance name=${codec!!.name}")
    }

    private fun hasCodec(codecName: String): Boolean {
        return try {
            val list = MediaCodecList(MediaCodecList.ALL_CODECS)
            // Only decoders count, matched by exact name; any failure while listing codecs counts
            // as absent.
            list.codecInfos.any { !it.isEncoder && it.name == codecName }
        } catch (_: Exception) {
            false
        }
    }

    private fun isOpusHead(data: ByteArray): Boolean {
        if (data.size < 8) return false
        return data.decodeToString(0, 8) == "OpusHead"
    }

    private fun pcmEncodingOf(fmt: MediaFormat): Int = if (fmt.containsKey(MediaFormat.KEY_PCM_ENCODING) && fmt.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_FLOAT)
        AudioFormat.ENCODING_PCM_FLOAT else AudioFormat.ENCODING_PCM_16BIT

    /**
     * Reads the remaining bytes as floats in the buffer's byte order, clamps each to -1..1, scales
     * by 32767 and writes little-endian 16-bit samples. For example, 0.5 gives 16383, which
     * becomes bytes 0xFF 0x3F, and 1.5 is clamped to 32767.
     */
    private fun ByteBuffer.toPcm16Bytes(): ByteArray {
        val f = asFloatBuffer()
        val n = f.remaining()
        val shorts = ShortArray(n)
        for (j in 0 until n) {
            shorts[j] = (f.get().coerceIn(-1.0f, 1.0f) * 32767f).toInt().coerceIn(-32768, 32767).toShort()
        }
        val b = ByteArray(n * 2)
        for (j in 0 until n) {
            val s = shorts[j].toInt()
            b[j * 2] = (s and 0xff).toByte()
            b[j * 2 + 1] = (s shr 8 and 0xff).toByte()
        }
        return b
    }

    /**
     * Each step has its own try, so one failure still lets the rest run, and null-safe calls let
     * it run when nothing is open. Resetting the output format forces a fresh player next time.
     */
    private fun releaseCodecAndPlayer() {
        try {
            codec?.stop()
        } catch (_: Exception) {
        }
        try {
            codec?.setCallback(null)
        } catch (_: Exception) {
        }
        try {
            codec?.release()
        } catch (_: Exception) {
        }
        codec = null
        try {
            pcmPlayer?.stop()
            pcmPlayer?.release()
        } catch (_: Exception) {
        }
        pcmPlayer = null
        outSampleRate = -1
        outChannels = -1
        ptsCursorUs = 0L
    }

    /**
     * Uses the named software decoder when it is listed and can be created; otherwise it falls
     * back to the default Opus decoder, and a failure there propagates to the caller.
     */
    private fun createDecoder(): MediaCodec {
        val preferred = "OMX.google.opus.decoder"
        if (hasCodec(preferred)) {
            try {
                val c = MediaCodec.createByCodecName(preferred)
                AppLog.i(VoiceStreamDiagnostics.androidLogTag, "using preferred Opus decoder: $preferred")
                return c
            } catch (e: Exception) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "$preferred create failed: ${e.message}")
            }
        }
        val c = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS)
        AppLog.i(VoiceStreamDiagnostics.androidLogTag, "using default Opus decoder: ${c.name}")
        return c
    }

    companion object {
        /**
         * 先以 csd-0 + csd-1、再以仅 csd-0 的格式探测 Opus 解码器；低于 API 29 视为不支持。
         */
        fun isOpusDecoderSupported(): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
            val probeRate = 16_000
            val probeCh = 1
            try {
                val list = MediaCodecList(MediaCodecList.ALL_CODECS)
                val opusHead = buildOpusHead(probeRate, probeCh)
                val csd1 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(0L).array()

                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, probeRate, probeCh).apply {
                    setByteBuffer("csd-0", ByteBuffer.wrap(opusHead))
                    setByteBuffer("csd-1", ByteBuffer.wrap(csd1))
                }.let { probe ->
                    list.findDecoderForFormat(probe)?.let { return true }
                }
                // A match on the first probe has already returned true, so this result only
                // decides the csd-0-only fallback; any exception gives false.
                return list.findDecoderForFormat(
                    MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, probeRate, probeCh).apply {
                        setByteBuffer("csd-0", ByteBuffer.wrap(opusHead))
                    }
                ) != null
            } catch (e: Exception) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "isOpusDecoderSupported", e)
                return false
            }
        }
    }
}
