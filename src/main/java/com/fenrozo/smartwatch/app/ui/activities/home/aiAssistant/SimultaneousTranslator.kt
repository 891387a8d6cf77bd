/*
 * Runs a live speech-translation session: it captures 16 kHz mono PCM from the microphone, feeds
 * it to the NativeNui engine when asked, and turns the engine's recognition and translation events
 * into onResult, onError and onUntranslatedFinal calls. start checks permission, network and
 * running state, initializes the engine once per instance, sends the session parameters and opens
 * the dialog; stop closes the dialog and frees the recorder. While a dialog runs, the engine
 * drives everything through the INativeNuiCallback methods: onNuiAudioStateChanged opens, pauses
 * or frees the AudioRecord, onNuiNeedAudioData reads frames, measures their volume and zeroes them
 * when muted or gated, and onNuiEventCallback assembles each sentence. The current texts and the
 * two end flags are shared by all event branches and cleared by resetCurrentSentence after each
 * delivery or drop.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.KwsResult
import com.alibaba.idst.nui.NativeNui
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.AiModelConfigManager
import com.fenrozo.smartwatch.app.service.SimultaneousTranslationLangRegistry
import com.fenrozo.smartwatch.app.utils.CommonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * 同声传译管理器 - 基于阿里云实时语音识别和翻译技术
 *
 * 本类封装了阿里云NUI SDK来实现同声传译功能
 */
class SimultaneousTranslator(
    private val context: Context,
    @Volatile private var apiKey: String,
    private val onResult: (originalText: String, translatedText: String, isFinal: Boolean, newItem: Boolean) -> Unit,
    private val onError: ((String) -> Unit)? = null,
    private var onVolumeUpdate: ((Float) -> Unit)? = null,
    // 回调：当语音端点已识别但翻译未返回结果时，触发兜底翻译
    private val onUntranslatedFinal: ((originalText: String) -> Unit)? = null
) : INativeNuiCallback {

    /**
     * Audio is captured at this rate, and start sends the same value to the engine as sample_rate,
     * so the two always agree.
     */
    private val sampleRate = 16000
    /**
     * Number of samples in 40 ms: 16000 * 40 / 1000 = 640 samples, which is 1280 bytes of 16-bit
     * mono audio.
     */
    private val waveFrameSize = sampleRate * 40 / 1000
    /**
     * 640 * 4 = 2560, passed to AudioRecord as its buffer size in bytes, which holds 80 ms of
     * 16-bit mono audio.
     */
    private val bufferSize = waveFrameSize * 4

    /**
     * A single engine instance per translator; it is initialized at most once (see isInitialized)
     * and reused by every later start.
     */
    private val nuiInstance = NativeNui()

    /**
     * Created lazily when the engine reports STATE_OPEN and set to null on STATE_CLOSE or in stop;
     * while it is null, onNuiNeedAudioData returns -1.
     */
    private var audioRecord: AudioRecord? = null
    @Volatile private var sessionAudioFrames: Long = 0
    @Volatile private var sessionMaxVolume: Float = 0f
    @Volatile private var sessionVolumeSum: Double = 0.0
    /**
     * Becomes true only after startDialog succeeds, and false on stop, an ASR error, a mic error
     * or transcriber completion; start refuses to run while it is true, and the SENTENCE_END
     * branch uses it to spot duplicates.
     */
    var isRecognizerStarted = false
    /**
     * Set after the first successful initialize; later starts skip initialization and keep the
     * engine with the URL chosen at that time.
     */
    private var isInitialized = false

    // 当前句子的文本缓存
    private var currentOriginalText = ""
    /**
     * Blank means no translation has arrived yet for this sentence, which is what decides between
     * delivering a final result and calling onUntranslatedFinal.
     */
    private var currentTranslatedText = ""
    // 记录当前识别的源语言代码（用于最终文本过滤）
    private var currentSourceLanguageCode = "zh"
    /**
     * Each flag is set again right after resetCurrentSentence in one case, so that the other end
     * event for an already delivered sentence is recognised and ignored.
     */
    private var isAsrEnded = false      // ASR 是否已结束（收到 SENTENCE_END）
    private var isTranslationEnded = false  // 翻译是否已结束（收到 TRANSLATED_END）
    // 发音门控：对录音音量做能量门控（Noise Gate）。
    // 门控关闭时送给引擎的 PCM 数据被置零。
    private val speechGate = SpeechGate(
        { noise, threshold ->
            AppLog.i("SimTranslator", "Speech gate opened: noise=$noise threshold=$threshold")
        },
        { silenceMs ->
            AppLog.i("SimTranslator", "Speech gate closed after ${silenceMs}ms silence")
        }
    )

    /**
     * Speech measured by speechGate below 700 ms counts as too short; the pattern matches text
     * made only of punctuation, space separators and the listed filler characters, e.g. "嗯，啊。" or
     * "...".
     */
    private companion object {
        private const val MIN_VALID_SPEECH_MS: Long = 700L
        private val MEANINGLESS_TEXT_PATTERN = Regex("^[\\p{Punct}\\p{Zs}。！？、，,.!?~…嗯啊呃额喂哈呵]+$")
    }

    // 本地扬声器播放期间将上行麦克风数据置零
    @Volatile
    private var uplinkMutedForLocalSpeakerPlayback = false

    /**
     * Checked first in start, so without RECORD_AUDIO the session is refused with an onError
     * message before any engine or recorder work.
     */
    private fun hasRecordAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Compares the speech time that speechGate has accumulated since its last reset with 700 ms;
     * e.g. 650 ms gives false, 700 ms gives true.
     */
    private fun hasValidSpeechDuration(): Boolean {
        return speechGate.sessionValidSpeechMs >= MIN_VALID_SPEECH_MS
    }

    /**
     * A network counts only if the active one has a Wi-Fi, cellular or Ethernet transport; a
     * missing service, no active network or no capabilities all give false.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
               capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
               capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * 过滤无意义识别文本（仅用于 isFinal=true 最终识别结果）
     * 规则：
     * 1. 空文本 / 纯标点、语气词
     * 2. 非英文源语言：过滤英文口水词
     */
    private fun isValidFinalText(text: String): Boolean {
        // Trimmed first so surrounding whitespace never turns an empty or filler-only result into
        // a valid one.
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return false
        // 纯标点/语气词
        if (trimmed.matches(MEANINGLESS_TEXT_PATTERN)) return false
        // Keeps only ASCII letters after lowercasing, e.g. "Ok." becomes "ok" and "嗯 yes!" becomes
        // "yes"; text with no Latin letters becomes "", which is not in the set below.
        val nonPunctuation = trimmed.lowercase().replace(Regex("[^a-z]"), "")
        // 过滤常见口水词
        val noise = setOf("je", "see", "hey", "yes", "no", "oh", "ah", "ok", "um", "uh")
        // Drops text only when its letters form one of these words, the source is not English and
        // the word has at most 3 letters; e.g. "Ok." with source "zh" is dropped, with "en" it is
        // kept.
        if (noise.contains(nonPunctuation) && !currentSourceLanguageCode.startsWith("en") && nonPunctuation.length <= 3) return false
        return true
    }

    /**
     * 过滤中间态识别结果，只拦截极低质量输出（纯标点、碎片占位符）
     */
    private fun isValidPartialText(text: String): Boolean {
        val trimmed = text.trim()
        // Partial results shorter than 2 characters after trimming, such as "a", are never
        // forwarded.
        if (trimmed.length < 2) return false
        if (trimmed.matches(MEANINGLESS_TEXT_PATTERN)) return false
        return true
    }

    /**
     * Logs frame count, peak and mean volume and then zeroes the counters; with no frames it
     * returns without logging, so back-to-back calls log at most once. E.g. volumes 0.1, 0.2 and
     * 0.3 give avg 0.2 and max 0.3.
     */
    private fun logAndResetAudioStats(stage: String) {
        val frames = sessionAudioFrames
        if (frames <= 0) return

        val maxVolume = sessionMaxVolume
        val avgVolume = (sessionVolumeSum / frames).toFloat()
        sessionAudioFrames = 0
        sessionMaxVolume = 0f
        sessionVolumeSum = 0.0

        val maxVolumeText = String.format("%.4f", maxVolume)
        val avgVolumeText = String.format("%.4f", avgVolume)
        AppLog.i("SimTranslator", "Audio stats ($stage): frames=$frames, maxVol=$maxVolumeText, avgVol=$avgVolumeText, speechMs=${speechGate.sessionValidSpeechMs}")
    }

    // 重置当前句子状态
    private fun resetCurrentSentence() {
        // Both end flags are cleared here; callers that must mark the sentence as already
        // delivered set one of them again after this call.
        isAsrEnded = false
        isTranslationEnded = false
        currentOriginalText = ""
        currentTranslatedText = ""
        // 重置发音门控状态
        speechGate.resetSentence()
        // 此处不修改 isRecognizerStarted
    }

    // ========================================
    // INativeNuiCallback Implementation
    // ========================================

    /**
     * 处理语音识别和翻译事件回调
     */
    override fun onNuiEventCallback(
        event: Constants.NuiEvent,
        resultCode: Int,
        arg2: Int,
        kwsResult: KwsResult?,
        asrResult: AsrResult?
    ) {
        AppLog.i("SimTranslator", "onNuiEventCallback event=$event resultCode=$resultCode")

        // Every branch that parses JSON uses this string; when asrResult is null it is "", parsing
        // fails and that branch's catch only logs.
        val result = asrResult?.allResponse ?: ""

        when (event) {
            Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED -> {
                AppLog.i("SimTranslator", "EVENT_TRANSCRIBER_STARTED")
            }

            // text plus stash replaces the previous partial instead of being appended, and is sent
            // with the latest translation as a non-final, same-item update.
            Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT -> {
                try {
                    val jsonResult = JSONObject(result)
                    val text = jsonResult.optString("text", "")
                    val stash = jsonResult.optString("stash", "")
                    currentOriginalText = text + stash
                    // Returns from the whole callback, but the text has already been stored, so a
                    // later translation or end event still sees it.
                    if (!isValidPartialText(currentOriginalText)) return
                    onResult(currentOriginalText, currentTranslatedText, false, false)
                } catch (e: Exception) {
                    AppLog.e("SimTranslator", "Error parsing EVENT_ASR_PARTIAL_RESULT: ${e.message}")
                }
            }

            // Marks the session stopped so a new start is allowed; sentence state and the recorder
            // are left as they are.
            Constants.NuiEvent.EVENT_ASR_ERROR -> {
                AppLog.e("SimTranslator", "EVENT_ASR_ERROR resultCode=$resultCode")
                isRecognizerStarted = false
                onError?.invoke("翻译错误: $resultCode")
            }

            // The dialog has ended: a sentence that neither end event delivered is flushed once,
            // but only if its original text is valid and enough speech was measured; the state is
            // cleared in every case.
            Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE -> {
                AppLog.i("SimTranslator", "EVENT_TRANSCRIBER_COMPLETE")
                // dialog 已自然完成
                isRecognizerStarted = false
                logAndResetAudioStats("complete")
                // 对话结束时若仍有未交付的句子：有译文则强制以 final 下发，仅有原文则触发兜底翻译。
                if (isValidFinalText(currentOriginalText) && hasValidSpeechDuration()) {
                    if (currentTranslatedText.isNotBlank()) {
                        AppLog.w("SimTranslator", "TRANSCRIBER_COMPLETE 时仍有未交付结果，强制下发: $currentOriginalText -> $currentTranslatedText")
                        onResult(currentOriginalText, currentTranslatedText, true, true)
                    } else {
                        AppLog.w("SimTranslator", "TRANSCRIBER_COMPLETE 时仅识别到原文未翻译，触发兜底翻译: $currentOriginalText")
                        onUntranslatedFinal?.invoke(currentOriginalText)
                    }
                }
                resetCurrentSentence()
            }

            // Final source text for a sentence: it is delivered here when translation already
            // ended or a partial translation exists, otherwise handed to onUntranslatedFinal.
            Constants.NuiEvent.EVENT_SENTENCE_END -> {
                // If we already invoked the drop path and reset state for this sentence,
                // the duplicate callback path must not turn this into another fallback pass.
                if (!isRecognizerStarted && currentOriginalText.isBlank() && currentTranslatedText.isBlank()) {
                    AppLog.d("SimTranslator", "EVENT_SENTENCE_END: sentence already delivered, ignoring duplicate event")
                    return
                }
                // Translation end already delivered this sentence before ASR end.
                if (isTranslationEnded && currentTranslatedText.isBlank()) {
                    AppLog.d("SimTranslator", "EVENT_SENTENCE_END: sentence already delivered by translated end, ignoring")
                    // Resetting also clears isTranslationEnded, so only one SENTENCE_END is
                    // swallowed for each sentence that translation end already delivered.
                    resetCurrentSentence()
                    return
                }
                try {
                    val jsonResult = JSONObject(result)
                    // An empty transcript keeps the text built up from partial results.
                    val finalText = jsonResult.optString("transcript", "")
                    if (finalText.isNotBlank()) {
                        currentOriginalText = finalText
                    }
                    isAsrEnded = true

                    // isValid is true when either side passes; e.g. original "嗯。" fails the
                    // pattern test but a translation "Hmm." passes, so the sentence is kept.
                    val isOriginalValid = isValidFinalText(currentOriginalText)
                    val isTranslatedValid = isValidFinalText(currentTranslatedText)

                    // 只要原文或相关翻译属于有效句子，就不应把整句按“总时长过短”直接判死。
                    val isValid = isOriginalValid || isTranslatedValid
                    // Together these drop a sentence exactly when neither text is valid; because
                    // the duration test is combined with !isValid, a short speech time alone never
                    // drops it here.
                    val shouldDropForInvalidSentence = !isValid
                    val shouldDropForShortDuration = !hasValidSpeechDuration() && !isValid
                    if (shouldDropForInvalidSentence || shouldDropForShortDuration) {
                        AppLog.i("SimTranslator", "Drop invalid/short ASR sentence: text=$currentOriginalText speechMs=${speechGate.sessionValidSpeechMs}")
                        resetCurrentSentence()
                        return
                    }

                    // All three outcomes end in resetCurrentSentence; the first two differ only in
                    // the log line, both sending a final, new-item result.
                    if (isTranslationEnded) {
                        // 翻译已结束，可以发送完整的结果
                        onResult(currentOriginalText, currentTranslatedText, true, true)
                    } else if (currentTranslatedText.isNotBlank()) {
                        AppLog.i("SimTranslator", "ASR sentence ended before translated end, deliver partial translation")
                        onResult(currentOriginalText, currentTranslatedText, true, true)
                    } else {
                        // 尚无译文，触发兜底翻译
                        AppLog.i("SimTranslator", "ASR sentence ended before translation, fallback translate: $currentOriginalText")
                        onUntranslatedFinal?.invoke(currentOriginalText)
                    }
                    resetCurrentSentence()
                    // Set again after the reset so that a TRANSLATED_END for this same sentence,
                    // arriving with both texts blank, is taken as a duplicate by the first check
                    // of that branch.
                    isAsrEnded = true
                } catch (e: Exception) {
                    AppLog.e("SimTranslator", "Error parsing EVENT_SENTENCE_END: ${e.message}")
                }
            }

            // Stores text plus stash as the running translation and forwards it as a non-final
            // update if either the original or the translation passes isValidPartialText.
            Constants.NuiEvent.EVENT_RESULT_TRANSLATED -> {
                try {
                    val jsonResult = JSONObject(result)
                    val text = jsonResult.optString("text", "")
                    val stash = jsonResult.optString("stash", "")
                    currentTranslatedText = text + stash
                    if (!isValidPartialText(currentOriginalText) && !isValidPartialText(currentTranslatedText)) return
                    onResult(currentOriginalText, currentTranslatedText, false, false)
                } catch (e: Exception) {
                    AppLog.e("SimTranslator", "Error parsing EVENT_RESULT_TRANSLATED: ${e.message}")
                }
            }

            Constants.NuiEvent.EVENT_RESULT_TRANSLATED_END -> {
                // If ASR already ended and delivered/dropped this sentence, ignore late translation-end duplicates.
                if (isAsrEnded && currentOriginalText.isBlank() && currentTranslatedText.isBlank()) {
                    AppLog.d("SimTranslator", "EVENT_RESULT_TRANSLATED_END: sentence already delivered by ASR end, ignoring duplicate event")
                    // Clearing the flag means only one late TRANSLATED_END is ignored per sentence
                    // delivered by ASR end.
                    isAsrEnded = false
                    return
                }
                try {
                    val jsonResult = JSONObject(result)
                    // An empty transcript keeps the translation built up from partial results.
                    val finalText = jsonResult.optString("transcript", "")
                    if (finalText.isNotBlank()) {
                        currentTranslatedText = finalText
                    }
                    isTranslationEnded = true

                    val isOriginalValid = isValidFinalText(currentOriginalText)
                    val isTranslatedValid = isValidFinalText(currentTranslatedText)

                    // 只要原文或相关翻译属于有效句子，就不应把整句按“总时长过短”直接判死。
                    val isValid = isOriginalValid || isTranslatedValid
                    val shouldDropForInvalidSentence = !isValid
                    val shouldDropForShortDuration = !hasValidSpeechDuration() && !isValid
                    if (shouldDropForInvalidSentence || shouldDropForShortDuration) {
                        AppLog.i("SimTranslator", "Drop invalid/short translated sentence: original=$currentOriginalText translated=$currentTranslatedText speechMs=${speechGate.sessionValidSpeechMs}")
                        resetCurrentSentence()
                        return
                    }

                    // Both branches deliver the same final result; they differ only in which flag
                    // is left set afterwards.
                    if (isAsrEnded) {
                        // ASR已结束，可以发送完整的结果
                        onResult(currentOriginalText, currentTranslatedText, true, true)
                        resetCurrentSentence()
                    } else {
                        // ASR未结束，同样以 final 下发整句
                        AppLog.i("SimTranslator", "Translated sentence ended before ASR end, deliver sentence")
                        onResult(currentOriginalText, currentTranslatedText, true, true)
                        resetCurrentSentence()
                        // Set again after the reset so the following SENTENCE_END for this
                        // sentence, seeing a blank translation, is treated as already delivered.
                        isTranslationEnded = true
                    }
                } catch (e: Exception) {
                    AppLog.e("SimTranslator", "Error parsing EVENT_RESULT_TRANSLATED_END: ${e.message}")
                }
            }

            // No audio input for 2 seconds: mark the recognizer as stopped and notify.
            Constants.NuiEvent.EVENT_MIC_ERROR -> {
                AppLog.e("SimTranslator", "EVENT_MIC_ERROR: 2s no audio data input")
                // Only the running state changes; the recorder is released later by STATE_CLOSE or
                // stop.
                isRecognizerStarted = false
                onError?.invoke("麦克风错误: $resultCode")
            }

            else -> {}
        }
    }

    /**
     * 向SDK提供音频数据
     */
    override fun onNuiNeedAudioData(buffer: ByteArray, len: Int): Int {
        // No recorder, or one that failed to initialize, makes the engine receive -1 instead of
        // audio, e.g. after stop has set audioRecord to null.
        val record = audioRecord ?: return -1
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            return -1
        }
        // Reads up to len bytes; the count returned, which may be 0 or a negative AudioRecord
        // error code, is passed straight back to the engine.
        val nread = record.read(buffer, 0, len)
        if (nread > 0) {
            // 计算本帧 16 位 PCM 的 RMS 音量（归一化到 0..1）
            val sumSq = (0 until nread step 2).fold(0L) { acc, i ->
                if (i + 1 < nread) {
                    // Little-endian 16-bit samples; e.g. bytes 0x00 and 0x40 give 16384. A
                    // trailing odd byte is skipped by the bounds check above.
                    val sample = ((buffer[i].toInt() and 0xFF) or (buffer[i + 1].toInt() shl 8)).toShort().toLong()
                    acc + sample * sample
                } else acc
            }
            // Mean of squares uses integer division by the sample count; e.g. every sample at
            // 16384 gives rms 16384 and volume 16384 / 32768 = 0.5.
            val rms = kotlin.math.sqrt((sumSq / (nread / 2).coerceAtLeast(1)).toDouble())
            val volume = (rms / 32768.0).toFloat().coerceIn(0f, 1f)

            // Statistics and onVolumeUpdate use the volume measured before any zeroing, so the
            // reported level still moves while the uplink is muted.
            sessionAudioFrames++
            if (volume > sessionMaxVolume) sessionMaxVolume = volume
            sessionVolumeSum += volume

            onVolumeUpdate?.invoke(volume)
            // speechGate receives every frame's volume, including frames that are zeroed because
            // of local speaker playback.
            val shouldSuppressAudioData = speechGate.onFrame(volume)
            // 本地扬声器播报期间或门控要求抑制时，直接将 buffer 填 0。
            if (uplinkMutedForLocalSpeakerPlayback || shouldSuppressAudioData) {
                // Only the bytes actually read are zeroed and nread is still returned, so the
                // engine gets a continuous stream of silent frames rather than a gap.
                buffer.fill(0, 0, nread)
            }
        }
        return nread
    }

    /**
     * Left empty; the level passed to onVolumeUpdate is computed from the PCM in
     * onNuiNeedAudioData.
     */
    override fun onNuiAudioRMSChanged(vol: Float) {
        // 音量变化回调
    }

    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    override fun onNuiAudioStateChanged(state: Constants.AudioState) {
        AppLog.i("SimTranslator", "onNuiAudioStateChanged: $state")
        
        if (state == Constants.AudioState.STATE_OPEN) {
            // Created only when none exists, so an OPEN after PAUSE reuses the stopped recorder
            // and just restarts it.
            if (audioRecord == null) {
                // Mono 16-bit PCM at 16 kHz, matching the pcm format and sample_rate sent to the
                // engine in start.
                audioRecord = AudioRecord(
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION, 
                    sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, 
                    AudioFormat.ENCODING_PCM_16BIT, 
                    bufferSize
                )
            }
            val record = audioRecord
            // Recording starts only on a successfully initialized recorder; otherwise just an
            // error is logged and onNuiNeedAudioData keeps returning -1 through its state check.
            if (record != null && record.state == AudioRecord.STATE_INITIALIZED) {
                audioRecord?.startRecording()
                AppLog.i("SimTranslator", "AudioRecord start recording successfully")
                return
            }
            AppLog.e("SimTranslator", "AudioRecord initialize failed")
        } else if (state == Constants.AudioState.STATE_PAUSE) {
            // PAUSE stops capture but keeps the object for the next OPEN.
            try { audioRecord?.stop() } catch (e: Exception) { AppLog.e("SimTranslator", "AudioRecord pause stop error: ${e.message}") }
            AppLog.i("SimTranslator", "AudioRecord paused (mic released)")
        } else if (state == Constants.AudioState.STATE_CLOSE) {
            // Each step has its own try, so a failing stop does not prevent release or the reset
            // of the field.
            try { audioRecord?.stop() } catch (e: Exception) { AppLog.e("SimTranslator", "AudioRecord stop error: ${e.message}") }
            try { audioRecord?.release() } catch (e: Exception) { AppLog.e("SimTranslator", "AudioRecord release error: ${e.message}") }
            audioRecord = null
            AppLog.i("SimTranslator", "AudioRecord stop and release successfully")
        }
    }

    override fun onNuiVprEventCallback(event: Constants.NuiVprEvent?) {
        AppLog.i("SimTranslator", "onNuiVprEventCallback event=$event")
    }

    /**
     * 设置音量回调
     */
    fun setOnVolumeUpdateListener(listener: (Float) -> Unit) {
        // Replaces the listener read on every audio frame; it takes effect from the next frame.
        this.onVolumeUpdate = listener
    }

    // ========================================
    // Public API
    // ========================================

    /**
     * 设置扬声器播放期防回声回环状态。
     */
    fun setUplinkMutedForLocalSpeakerPlayback(muted: Boolean) {
        // While true, every uplink frame is zeroed; start and stop both clear it, so a mute never
        // carries over into the next session.
        uplinkMutedForLocalSpeakerPlayback = muted
    }

    /**
     * 开始翻译
     */
    suspend fun start(sourceLanguage: String, targetLanguage: String): Boolean {
        // Checks and engine calls run on Dispatchers.IO; every failure goes to onError and returns
        // false, and true is returned only after startDialog returns 0.
        return withContext(Dispatchers.IO) {
            if (!hasRecordAudioPermission()) {
                onError?.invoke("录音权限未授予")
                return@withContext false
            }

            if (!isNetworkAvailable()) {
                onError?.invoke("网络连接失败，请检查网络设置")
                return@withContext false
            }
            // 避免重复启动
            if (isRecognizerStarted) {
                onError?.invoke("翻译器已经在运行")
                return@withContext false
            }

            // Display names go through the registry; a null for either side means an unsupported
            // language and start stops after logging both codes.
            val sourceLanguageCode = convertLanguageNameToCode(sourceLanguage)
            val targetLanguageCode = convertLanguageNameToCode(targetLanguage)
            AppLog.i("SimTranslator", "sourceLanguageCode: $sourceLanguageCode, targetLanguageCode: $targetLanguageCode")

            if (sourceLanguageCode == null || targetLanguageCode == null) {
                onError?.invoke("不支持的语言名称")
                return@withContext false
            }

            // 设置当前源语言（必须在 start 之前，以用于实时过滤）
            currentSourceLanguageCode = sourceLanguageCode

            try {
                // 1. Initialize NativeNui instance
                if (!isInitialized) {
                    // The debug folder lives under externalCacheDir; an existing one is pruned of
                    // entries older than three days, a missing one is created.
                    val debugDir = File(context.externalCacheDir, "debug_nui").absolutePath
                    val dir = File(debugDir)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    } else {
                        cleanOldDebugNuiFiles(dir)
                    }

                    val initParams = JSONObject()
                    initParams.put("device_id", "empty_device_id")
                    val regionModel = AiModelConfigManager.translateModel
                    // A URL from the registry takes precedence; otherwise the host is chosen by
                    // CommonUtils.isForeign() and the model comes from
                    // AiModelConfigManager.translateModel.
                    val regionUrl = SimultaneousTranslationLangRegistry.translateUrl ?: if (CommonUtils.isForeign()) {
                        "wss://dashscope-intl.aliyuncs.com/api-ws/v1/realtime?model=$regionModel"
                    } else {
                        "wss://dashscope.aliyuncs.com/api-ws/v1/realtime?model=$regionModel"
                    }
                    initParams.put("url", regionUrl)
                    initParams.put("save_wav", "false")
                    initParams.put("debug_path", debugDir)
                    initParams.put("log_track_level", Constants.LogLevel.toInt(Constants.LogLevel.LOG_LEVEL_NONE).toString())
                    initParams.put("service_mode", "1")
                    val initParamsJson = initParams.toString()

                    AppLog.i("SimTranslator", "Initializing NativeNui with params: $initParamsJson")
                    // The translator registers itself as the callback, so all engine events and
                    // audio requests come back to this instance. A non-zero code leaves
                    // isInitialized false, so the next start retries initialization.
                    val code = nuiInstance.initialize(this@SimultaneousTranslator, initParamsJson, Constants.LogLevel.LOG_LEVEL_DEBUG, true)
                    if (code != 0) {
                        AppLog.e("SimTranslator", "NativeNui initialize failed: $code")
                        onError?.invoke("初始化失败: $code")
                        return@withContext false
                    }

                    isInitialized = true
                }

                // 2. Set config params
                val nlsConfig = JSONObject()
                nlsConfig.put("sr_format", "pcm")
                nlsConfig.put("model", AiModelConfigManager.asrModel)
                nlsConfig.put("model_basename", "qwen-livetranslate")
                nlsConfig.put("modalities", "[\"text\", \"audio\"]")
                nlsConfig.put("sample_rate", sampleRate)
                
                // 允许句间最长静音时间（ms）
                nlsConfig.put("max_silence_time", 600)
                nlsConfig.put("max_single_segment_time", 10000)
                
                // Only pass source_language when the source is not auto-detected.
                if (sourceLanguageCode != "auto") {
                    nlsConfig.put("source_language", sourceLanguageCode)
                }

                val targetLangArray = JSONArray()
                targetLangArray.put(targetLanguageCode)
                // A single-element array sent as text, e.g. target "en" gives ["en"].
                nlsConfig.put("translation_target_languages", targetLangArray.toString())

                val params = JSONObject()
                params.put("nls_config", nlsConfig)
                params.put("service_type", 4)

                val paramsJson = params.toString()
                AppLog.i("SimTranslator", "NativeNui setParams: $paramsJson")
                nuiInstance.setParams(paramsJson)

                // 3. Initialize output variables and start the dialog
                currentOriginalText = ""
                currentTranslatedText = ""
                isAsrEnded = false
                isTranslationEnded = false
                sessionAudioFrames = 0
                sessionMaxVolume = 0f
                sessionVolumeSum = 0.0
                speechGate.reset()
                uplinkMutedForLocalSpeakerPlayback = false

                val openDialogParams = JSONObject()
                // The key is read here, so a change made through updateApiKey is used from the
                // next start on.
                openDialogParams.put("apikey", apiKey)

                val openDialogParamsJson = openDialogParams.toString()

                AppLog.i("SimTranslator", "NativeNui startDialog")
                val startResult = nuiInstance.startDialog(Constants.VadMode.TYPE_P2T, openDialogParamsJson)
                if (startResult != 0) {
                    AppLog.e("SimTranslator", "NativeNui startDialog failed: $startResult")
                    onError?.invoke("启动失败: $startResult")
                    return@withContext false
                }

                // Set only after startDialog succeeds, so any failed start leaves the translator
                // ready for another attempt.
                isRecognizerStarted = true
                return@withContext true

            } catch (e: Exception) {
                AppLog.e("SimTranslator", "Start error: ${e.message}")
                onError?.invoke("启动失败: ${e.message}")
                return@withContext false
            }
        }
    }

    /**
     * 停止翻译
     */
    suspend fun stop() {
        withContext(Dispatchers.IO) {
            // When not running, only the statistics are logged and cleared; the engine and
            // recorder are not touched.
            if (!isRecognizerStarted) {
                logAndResetAudioStats("stop_idle")
                return@withContext
            }

            // Flags are cleared before stopDialog, so events raised while stopping already see the
            // session as stopped.
            uplinkMutedForLocalSpeakerPlayback = false
            isRecognizerStarted = false
            logAndResetAudioStats("stop")

            try {
                AppLog.i("SimTranslator", "NativeNui stopDialog")
                nuiInstance.stopDialog()
            } catch (e: Exception) {
                AppLog.e("SimTranslator", "Stop dialog error: ${e.message}")
            }

            // The field is nulled before the recorder is stopped, so later onNuiNeedAudioData
            // calls return -1 instead of reading from a released recorder.
            val record = audioRecord
            audioRecord = null
            try {
                record?.stop()
                record?.release()
            } catch (e: Exception) {
                AppLog.e("SimTranslator", "Stop audio record error: ${e.message}")
            }
        }
    }

    /**
     * 动态更新 API Key，在下次 start 时生效
     */
    fun updateApiKey(newApiKey: String) {
        // Blank keys and the key already in use are ignored; only the first 8 characters reach the
        // log.
        if (newApiKey.isNotBlank() && apiKey != newApiKey) {
            AppLog.i("SimTranslator", "动态更新 SimultaneousTranslator apiKey (前8位: ${newApiKey.take(8)}...)")
            apiKey = newApiKey
        }
    }

    // ========================================
    // Helper Methods
    // ========================================

    /**
     * 将语言显示名称转换为语言代码
     */
    private fun convertLanguageNameToCode(languageName: String): String? {
        // Returns null for names the registry does not know, which start reports as an unsupported
        // language.
        return SimultaneousTranslationLangRegistry.displayToCode(languageName)
    }

    /**
     * 清理 debug_nui 目录下超过 3 天的过期缓存。
     */
    private fun cleanOldDebugNuiFiles(debugDir: File) {
        try {
            val currentTime = System.currentTimeMillis()
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms.
            val threeDaysInMillis = 3 * 24 * 60 * 60 * 1000L
            // listFiles gives null when the directory cannot be listed; then nothing is deleted.
            val files = debugDir.listFiles() ?: return
            var deleteCount = 0
            for (file in files) {
                // Entries whose last-modified time is more than three days before now are deleted;
                // directories are removed with their contents.
                if (currentTime - file.lastModified() > threeDaysInMillis) {
                    val deleted = if (file.isDirectory) {
                        file.deleteRecursively()
                    } else {
                        file.delete()
                    }
                    // Only successful deletions are counted, so the log reflects what was actually
                    // removed.
                    if (deleted) deleteCount++
                }
            }
            if (deleteCount > 0) {
                AppLog.i("SimTranslator", "Cleaned up $deleteCount old debug_nui cache files/dirs")
            }
        } catch (e: Exception) {
            AppLog.e("SimTranslator", "Failed to clean old debug_nui files", e)
        }
    }
}
