/*
 * Wraps a MediaCodec Opus encoder for mono PCM. start creates and starts the codec, and encode
 * queues one PCM chunk and then drains whatever output is ready. signalEndOfStream queues the end
 * marker and waits for the remaining output, and release tears everything down. Every output
 * buffer passes through one handler that copies it out and reports whether it is config data or
 * the final piece, and before start or after release the codec is null, so encode and
 * signalEndOfStream return immediately.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import androidx.annotation.RequiresApi
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.IOException
import java.nio.ByteBuffer

@RequiresApi(Build.VERSION_CODES.Q)
class PcmToOpusMediaCodecEncoder(
    private val sampleRate: Int = 16000,
    private val bitrate: Int = 32000,
) {
    /**
     * Stays null until configure and start both succeed, so a failed start leaves the encoder
     * unusable rather than half-started.
     */
    private var codec: MediaCodec? = null
    /**
     * Running timestamp for the next input buffer; it starts at zero and only release resets it.
     */
    private var presentationTimeUs: Long = 0L

    @Throws(IOException::class)
    fun start() {
        val format =
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, sampleRate, 1).apply {
                setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                // encode copies its chunk into the input buffer with ByteBuffer.put, which throws
                // BufferOverflowException if the chunk exceeds the space left in that buffer.
                setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192)
            }
        val enc = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS)
        try {
            enc.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            enc.start()
        } catch (e: Exception) {
            // Releases the newly created codec before rethrowing, so a configure or start failure
            // does not leave it allocated.
            enc.release()
            throw e
        }
        codec = enc
    }

    fun release() {
        // stop and release each get their own try, so a failing stop still lets release run.
        try {
            codec?.stop()
        } catch (e: Exception) {
            AppLog.w(TAG, "codec stop", e)
        }
        try {
            codec?.release()
        } catch (e: Exception) {
            AppLog.w(TAG, "codec release", e)
        }
        codec = null
        presentationTimeUs = 0L
    }

    /** EOS 后 flush，回调内最后一包带 [componentFinal]=true。 */
    fun signalEndOfStream(onOutput: (isCodecConfig: Boolean, body: ByteArray, componentFinal: Boolean) -> Unit) {
        val enc = codec ?: return
        // Waits up to 20 ms for an input slot before moving on to drain.
        val inIndex = enc.dequeueInputBuffer(20_000)
        if (inIndex >= 0) {
            enc.queueInputBuffer(inIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        }
        drainOutputWithRetries(onOutput)
    }

    fun encode(
        buffer: ByteArray,
        length: Int,
        onOutput: (isCodecConfig: Boolean, body: ByteArray, componentFinal: Boolean) -> Unit,
    ) {
        val enc = codec ?: return
        val inIndex = enc.dequeueInputBuffer(20_000)
        if (inIndex < 0) {
            AppLog.w(TAG, "dequeueInputBuffer timeout, draining output")
            // With no free input slot, the chunk is dropped, but ready output is still drained.
            drainOutput(onOutput)
            return
        }
        val inBuf: ByteBuffer = enc.getInputBuffer(inIndex)!!
        inBuf.clear()
        inBuf.put(buffer, 0, length)
        val pts = presentationTimeUs
        // Treats every two bytes as one mono sample. Example: 640 bytes at 16000 Hz gives 320
        // samples, and 320 × 1,000,000 / 16000 = 20,000 µs; multiplying before dividing keeps
        // short chunks from rounding to zero.
        presentationTimeUs += (length / 2) * 1_000_000L / sampleRate
        enc.queueInputBuffer(inIndex, 0, length, pts, 0)

        drainOutput(onOutput)
    }

    private fun drainOutput(onOutput: (Boolean, ByteArray, Boolean) -> Unit) {
        val enc = codec ?: return
        val info = MediaCodec.BufferInfo()
        while (true) {
            // A zero timeout makes this a non-blocking sweep of output that is already available.
            val outIndex = enc.dequeueOutputBuffer(info, 0)
            when {
                outIndex == MediaCodec.INFO_TRY_AGAIN_LATER -> break
                outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> Unit
                outIndex >= 0 -> {
                    handleOutputBuffer(enc, outIndex, info, onOutput)
                    if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break
                }
                else -> break
            }
        }
    }

    /** 连续 200 次超时无输出才放弃；每拿到一次输出或格式变化就重新计数。 */
    private fun drainOutputWithRetries(onOutput: (Boolean, ByteArray, Boolean) -> Unit) {
        val enc = codec ?: return
        val info = MediaCodec.BufferInfo()
        var tries = 0
        // With 20 ms waits, 200 consecutive timeouts is about four seconds without output.
        while (tries < 200) {
            val outIndex = enc.dequeueOutputBuffer(info, 20_000)
            when {
                outIndex == MediaCodec.INFO_TRY_AGAIN_LATER -> tries++
                outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> tries = 0
                outIndex >= 0 -> {
                    handleOutputBuffer(enc, outIndex, info, onOutput)
                    if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return
                    tries = 0
                }
                else -> return
            }
        }
    }

    private fun handleOutputBuffer(
        enc: MediaCodec,
        outIndex: Int,
        info: MediaCodec.BufferInfo,
        onOutput: (Boolean, ByteArray, Boolean) -> Unit,
    ) {
        // The end-of-stream flag is read once here and shared by all three branches.
        val eos = (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
        val isCodecConfig = (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
        when {
            isCodecConfig -> {
                if (info.size > 0) {
                    val outBuf = enc.getOutputBuffer(outIndex)!!
                    outBuf.position(info.offset)
                    outBuf.limit(info.offset + info.size)
                    val body = ByteArray(info.size)
                    outBuf.get(body)
                    // Config data is reported with componentFinal false even when the
                    // end-of-stream flag is set on the same buffer.
                    onOutput(true, body, false)
                }
                enc.releaseOutputBuffer(outIndex, false)
            }
            info.size > 0 -> {
                val outBuf = enc.getOutputBuffer(outIndex)!!
                outBuf.position(info.offset)
                outBuf.limit(info.offset + info.size)
                val body = ByteArray(info.size)
                outBuf.get(body)
                // A data buffer that carries the end-of-stream flag is reported as the final
                // piece.
                onOutput(false, body, eos)
                enc.releaseOutputBuffer(outIndex, false)
            }
            else -> {
                if (eos) {
                    // An empty end-of-stream buffer still produces one empty final callback, so
                    // the caller learns the stream ended.
                    onOutput(false, ByteArray(0), true)
                }
                // Each branch returns the buffer to the codec; otherwise the codec would run out
                // of output slots.
                enc.releaseOutputBuffer(outIndex, false)
            }
        }
    }

    companion object {
        private const val TAG = "PcmToOpusEnc"

        fun isSupported(): Boolean {
            // Returns false below API level Q, which matches the RequiresApi level on the class.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
            return try {
                // Checks only the 16 kHz mono 32 kbps format, the same as the constructor
                // defaults, so an encoder built with other values is not checked here.
                val fmt = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_OPUS,
                    16000,
                    1,
                ).apply {
                    setInteger(MediaFormat.KEY_BIT_RATE, 32_000)
                }
                MediaCodecList(MediaCodecList.ALL_CODECS).findEncoderForFormat(fmt) != null
            } catch (e: Exception) {
                AppLog.w(TAG, "isSupported check failed", e)
                false
            }
        }
    }
}
