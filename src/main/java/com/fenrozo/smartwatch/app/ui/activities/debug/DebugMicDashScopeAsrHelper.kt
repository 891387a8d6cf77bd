/*
 * Runs a debug speech-recognition session. start() checks the preconditions, opens a realtime
 * recognizer with a result callback, and then starts a capture thread. That thread reads 16 kHz
 * mono 16-bit PCM from the microphone and forwards it either raw or through the Opus encoder and
 * Ogg muxer. All teardown goes through the synchronized releaseResources(), which stops the
 * capture loop first, flushes encoder output, and then stops the recognizer and the recorder.
 * stop() and the recognizer's completion and error callbacks each run that teardown on a new
 * thread, and running blocks a second start() until a teardown has finished.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.alibaba.dashscope.audio.asr.translation.TranslationRecognizerParam
import com.alibaba.dashscope.audio.asr.translation.TranslationRecognizerRealtime
import com.alibaba.dashscope.audio.asr.translation.results.TranslationRecognizerResult
import com.alibaba.dashscope.common.ResultCallback
import com.fenrozo.smartwatch.app.dashscope.DashScopeOggOpusMuxer
import com.fenrozo.smartwatch.app.logging.AppLog
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 调试页：[AudioRecord] 取帧后经 [PcmToOpusMediaCodecEncoder]（硬件）编码，再经 [DashScopeOggOpusMuxer] 封装为 Ogg Opus
 * 发送至 DashScope；Opus 编码需要 [Build.VERSION_CODES.Q]（API 29）及以上，否则直接发送 PCM 帧。
 */
class DebugMicDashScopeAsrHelper(
    private val context: Context,
    private val onTranscript: (text: String, isFinal: Boolean) -> Unit,
    private val onError: (String) -> Unit,
    private val onSessionEnded: () -> Unit = {},
) {

    // Assigned in start() and read by the capture thread and by the encoder output callbacks; once
    // releaseResources() clears it, sends made through this field do nothing.
    private var recognizer: TranslationRecognizerRealtime? = null
    private var audioRecord: AudioRecord? = null
    // Volatile so that releaseResources(), running on a different thread, sees the thread that
    // start() assigned and can join it.
    @Volatile
    private var captureThread: Thread? = null
    // Set true only after recording has started and cleared as the last step of
    // releaseResources(), so isRunning() stays true until teardown is complete.
    @Volatile
    private var running: Boolean = false
    // Non-null only during Opus sessions; it is flushed and released together with oggMuxer.
    private var opusEncoder: PcmToOpusMediaCodecEncoder? = null
    private var oggMuxer: DashScopeOggOpusMuxer? = null

    private val sampleRate = 16000
    // Used both as the recorder buffer and as the size of each read in the capture loop. For
    // example, a minimum of 1280 bytes would give reads of at most 640 samples, which is 40 ms at
    // 16 kHz.
    private val bufferSize: Int = AudioRecord.getMinBufferSize(
        sampleRate,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT
    )

    // The capture loop's condition. releaseResources() clears it first, so the loop can exit
    // before the encoder and the recorder are released.
    private val capturing = AtomicBoolean(false)

    /**
     * @param useOpus 为 true 时走麦克风 PCM → Opus 硬件编码 → Ogg → DashScope（需 API 29+）；为 false 时仍发送 PCM 帧
     */
    fun start(apiKey: String, useOpus: Boolean = false): Boolean {
        // The checks run in this order, and each failure reports exactly one message and returns
        // false before any resource is touched.
        if (apiKey.isBlank()) {
            onError("API Key 为空，请先获取令牌")
            return false
        }
        if (!hasRecordPermission()) {
            onError("未授予录音权限")
            return false
        }
        if (!isNetworkAvailable()) {
            onError("网络不可用")
            return false
        }
        if (running) {
            onError("识别已在运行")
            return false
        }

        // On API 28 with useOpus=true, this is false and the next check rejects the call, so a
        // request for Opus never falls back to PCM silently.
        val encodeOpus = useOpus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        if (useOpus && !encodeOpus) {
            onError("本机 Opus 编码需要 Android 10（API 29）及以上")
            return false
        }
        if (encodeOpus && !PcmToOpusMediaCodecEncoder.isSupported()) {
            onError("本机不支持 Opus 硬件编码，请改用 PCM")
            return false
        }

        // Clears anything left from an earlier session before new objects are assigned; because
        // the method is synchronized, this waits for any release already running on another
        // thread.
        releaseResources()

        // The encoder stays local until it has started; if start() throws, the instance that was
        // built is released here and no field ever refers to it.
        var encoder: PcmToOpusMediaCodecEncoder? = null
        if (encodeOpus) {
            try {
                encoder = PcmToOpusMediaCodecEncoder()
                encoder.start()
            } catch (e: Exception) {
                AppLog.e("DebugMicDashScopeAsr", "opus encoder start", e)
                encoder?.release()
                onError("Opus 编码器启动失败: ${e.message}")
                return false
            }
        }

        try {
            val param = TranslationRecognizerParam.builder()
                .model("gummy-realtime-v1")
                .format(if (encodeOpus) "opus" else "pcm")
                .sampleRate(sampleRate)
                .transcriptionEnabled(true)
                .translationEnabled(false)
                .maxEndSilence(2000)
                .apiKey(apiKey)
                .build()

            // Assigned before the recognizer is created, so any exception later in this try
            // reaches releaseResources() with the encoder still referenced and gets it released.
            opusEncoder = encoder
            recognizer = TranslationRecognizerRealtime().apply {
                call(param, object : ResultCallback<TranslationRecognizerResult>() {
                    override fun onEvent(result: TranslationRecognizerResult) {
                        val transcription = result.transcriptionResult
                        val text = transcription?.text
                        if (text.isNullOrBlank()) return
                        // A non-blank text implies transcription is non-null, so the assertion
                        // cannot fail here.
                        val isFinal = transcription!!.isSentenceEnd
                        AppLog.d("DebugMicDashScopeAsr", "onEvent text=$text isFinal=$isFinal")
                        onTranscript(text, isFinal)
                    }

                    override fun onComplete() {
                        AppLog.d("DebugMicDashScopeAsr", "onComplete")
                        // The end-of-session callbacks post to the main looper, so the release
                        // starts only after a start() running there has finished; it then runs on
                        // a background thread, and onSessionEnded/onError run on the main thread,
                        // not on the recognizer's callback thread.
                        Handler(Looper.getMainLooper()).post {
                            Thread {
                                releaseResources()
                                Handler(Looper.getMainLooper()).post { onSessionEnded() }
                            }.start()
                        }
                    }

                    // Uses the same deferred teardown as onComplete, but reports "ASR: " plus the
                    // exception message through the helper's onError, which the this@ qualifier
                    // selects over the callback's own method.
                    override fun onError(e: Exception) {
                        AppLog.e("DebugMicDashScopeAsr", "recognizer error", e)
                        val msg = "ASR: ${e.message}"
                        Handler(Looper.getMainLooper()).post {
                            Thread {
                                releaseResources()
                                Handler(Looper.getMainLooper()).post {
                                    this@DebugMicDashScopeAsrHelper.onError(msg)
                                }
                            }.start()
                        }
                    }
                })
            }

            // Created only for Opus sessions; in PCM sessions mux stays null, so the capture loop
            // takes the raw-frame branch.
            oggMuxer = if (encodeOpus) DashScopeOggOpusMuxer(sampleRate) else null

            val record = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize
            )
            audioRecord = record
            // If initialization fails, releaseResources() also stops the recognizer that was
            // already created above.
            if (record.state != AudioRecord.STATE_INITIALIZED) {
                releaseResources()
                onError("麦克风初始化失败")
                return false
            }
            // The flags are set only after recording starts, so the capture loop and isRunning()
            // never see a recorder that has not started.
            record.startRecording()
            capturing.set(true)
            running = true

            // Captured as locals so the loop keeps the encoder and muxer of this session and does
            // not re-read the fields that releaseResources() sets to null.
            val enc = encoder
            val mux = oggMuxer
            captureThread = Thread(
                {
                    val buf = ByteArray(bufferSize)
                    while (capturing.get()) {
                        try {
                            // A null recorder yields 0, and zero or negative counts are skipped
                            // without ending the loop.
                            val read = audioRecord?.read(buf, 0, buf.size) ?: 0
                            if (read > 0) {
                                val rec = recognizer
                                if (enc != null && rec != null && mux != null) {
                                    // The config output goes to the muxer and is not sent. Each
                                    // audio output becomes zero or more muxer packets, which are
                                    // sent in order.
                                    enc.encode(buf, read) { isCodecConfig, data, endOfStream ->
                                        if (isCodecConfig) {
                                            mux.onCodecConfigFromMediaCodec(data)
                                        } else {
                                            try {
                                                for (packet in mux.packetsForAudioFrame(data, endOfStream)) {
                                                    // Sends through the field rather than rec, so
                                                    // packets produced after the recognizer has been
                                                    // cleared are dropped. A send failure is logged and
                                                    // capture continues.
                                                    recognizer?.sendAudioFrame(ByteBuffer.wrap(packet))
                                                }
                                            } catch (e: Exception) {
                                                AppLog.e("DebugMicDashScopeAsr", "send ogg opus", e)
                                            }
                                        }
                                    }
                                } else if (rec != null) {
                                    try {
                                        // Wraps only the first read bytes, so leftover bytes from
                                        // an earlier, longer read in the reused buffer are not
                                        // sent.
                                        val byteBuffer = ByteBuffer.wrap(buf, 0, read)
                                        rec.sendAudioFrame(byteBuffer)
                                    } catch (e: Exception) {
                                        AppLog.e("DebugMicDashScopeAsr", "send pcm frame", e)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // An exception from reading ends the loop, but the recorder and
                            // recognizer stay open until releaseResources() runs.
                            AppLog.e("DebugMicDashScopeAsr", "read mic", e)
                            break
                        }
                    }
                },
                "DebugDashScopeMic"
            ).also { it.start() }

            return true
        } catch (e: Exception) {
            AppLog.e("DebugMicDashScopeAsr", "start failed", e)
            releaseResources()
            onError("启动失败: ${e.message}")
            return false
        }
    }

    // Returns at once. Teardown, including a join of up to 2000 ms, runs on a new thread, so
    // isRunning() can still return true right after this call.
    fun stop() {
        Thread { releaseResources() }.start()
    }

    // Synchronized so that callers from start(), stop() and the recognizer callbacks release one
    // at a time; a later call finds the fields null and does little.
    @Synchronized
    private fun releaseResources() {
        capturing.set(false)
        try {
            // Waits up to 2000 ms for the capture thread to leave its loop before the encoder and
            // recorder are released; after that timeout, release continues anyway.
            captureThread?.join(2000)
        } catch (e: InterruptedException) {
            AppLog.w("DebugMicDashScopeAsr", "join mic", e)
            // Restores the interrupt flag so the calling thread can still see the interruption.
            Thread.currentThread().interrupt()
        }
        captureThread = null

        val enc = opusEncoder
        val mux = oggMuxer
        if (enc != null && mux != null) {
            try {
                // End of stream is signalled while the recognizer is still open, so the last
                // encoded audio is sent before stop(); the endOfStream flag is passed on to the
                // muxer.
                enc.signalEndOfStream { isCodecConfig, data, endOfStream ->
                    if (isCodecConfig) {
                        mux.onCodecConfigFromMediaCodec(data)
                    } else {
                        try {
                            for (packet in mux.packetsForAudioFrame(data, endOfStream)) {
                                recognizer?.sendAudioFrame(ByteBuffer.wrap(packet))
                            }
                        } catch (e: Exception) {
                            AppLog.w("DebugMicDashScopeAsr", "send final ogg opus", e)
                        }
                    }
                }
            } catch (e: Exception) {
                AppLog.w("DebugMicDashScopeAsr", "opus eos", e)
            }
            try {
                enc.release()
            } catch (e: Exception) {
                AppLog.w("DebugMicDashScopeAsr", "opus release", e)
            }
        } else if (enc != null) {
            try {
                enc.release()
            } catch (e: Exception) {
                AppLog.w("DebugMicDashScopeAsr", "opus release", e)
            }
        }
        opusEncoder = null
        oggMuxer = null

        try {
            // Stopped only after the final frames are sent. A failure is logged and the field is
            // cleared either way.
            recognizer?.stop()
        } catch (e: Exception) {
            AppLog.e("DebugMicDashScopeAsr", "stop recognizer", e)
        }
        recognizer = null
        try {
            // The recorder is stopped after the recognizer, because the capture loop has already
            // exited or timed out by this point.
            audioRecord?.stop()
            audioRecord?.release()
        } catch (e: Exception) {
            AppLog.e("DebugMicDashScopeAsr", "stop AudioRecord", e)
        }
        audioRecord = null
        // Cleared last, so a new start() passes its running check only after the whole teardown is
        // done.
        running = false
    }

    fun isRunning(): Boolean = running

    fun hasRecordPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("ObsoleteSdkInt")
    fun isNetworkAvailable(): Boolean {
        // Returns false when the service, an active network, or its capabilities are missing. Only
        // the Wi-Fi, cellular or Ethernet transports count, and whether the network actually
        // reaches the internet is not checked.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    companion object
}
