/*
 * Streams microphone PCM over a WebSocket to a realtime speech translation service and plays the
 * synthesized translation it sends back. `start` opens the socket, and `onOpen` sends a START
 * message with credentials, languages, sample rate and a TTS request before capture begins. A
 * background thread then sends audio frames while `recording` stays true. Text replies are parsed
 * into recognized text, sentence, translation and type for `onResult`. Binary replies are played
 * as MP3. The `playing` flag pauses capture during playback, and a live `webSocket` is what lets
 * playback callbacks resume it. `stop` ends capture, sends FINISH and closes the socket.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaPlayer
import android.media.MediaRecorder
import com.fenrozo.smartwatch.app.logging.AppLog
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

class BaiduRealtimeTranslator(
    private val context: Context,
    private val appId: String,
    private val appKey: String,
    private val sampleRate: Int = 16000,
    private val onResult: (String, String, String, String) -> Unit,
    private val onError: ((String) -> Unit)? = null
) {

    /**
     * Set by start and cleared by stop; playback callbacks treat a non-null value as a live
     * session and restart capture.
     */
    private var webSocket: WebSocket? = null
    private val httpClient = OkHttpClient()

    private var audioRecord: AudioRecord? = null
    /**
     * Loop condition of the sender thread; cleared by stop and by playMp3Audio.
     */
    private var recording = false

    /**
     * While true, startRecording refuses to start and a running sender thread exits.
     */
    private var playing = false
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Writes the MP3 bytes to a temporary cache file and plays it from that path. Every exit path
     * (completion, player error, exception) deletes the file, frees the player and restarts
     * capture if the socket is still open.
     */
    private fun playMp3Audio(mp3Data: ByteArray) {
        var tempAudio: File? = null
        try {
            // A new clip replaces any clip still playing.
            mediaPlayer?.release()
            mediaPlayer = null
            playing = true
            recording = false
            // Only stops the recorder here; startRecording releases it and builds a new one
            // afterwards.
            audioRecord?.stop() // 停止录音以避免干扰


            // 将字节数组保存为临时 MP3 文件
            val tempFile = File.createTempFile("tts_audio", ".mp3", context.cacheDir).also { tempAudio = it }
            FileOutputStream(tempFile).use { it.write(mp3Data) }

            // 使用 MediaPlayer 播放
            mediaPlayer = MediaPlayer().apply {
                mediaPlayer = this
                setDataSource(tempFile.absolutePath)
                // prepare() is synchronous, so it runs on whichever thread delivered the binary
                // message.
                prepare()
                start()
                setOnCompletionListener {
                    playing = false
                    tempFile.delete()
                    release()
                    mediaPlayer = null
                    // 播放完成后重新开始录音
                    if (webSocket != null) {
                        startRecording()
                    }
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                setOnErrorListener { mp, _, _ ->
                    playing = false
                    tempFile.delete()
                    mp.release()
                    mediaPlayer = null
                    if (webSocket != null) {
                        startRecording()
                    }
                    true
                }
            }
        } catch (e: Exception) {
            playing = false
            mediaPlayer?.release()
            mediaPlayer = null
            tempAudio?.delete()
            if (webSocket != null) {
                startRecording()
            }
            // Reports the failure after state is reset and capture is resumed.
            onError?.invoke("TTS 播放失败: ${e.message}")
        }
    }

    private fun startRecording(): Boolean {


        // Called from playback callbacks as well as onOpen; returning false while playing defers
        // capture until playback ends.
        if (playing) {
            AppLog.i("BaiduRealtimeTranslator", "正在播放音频，暂停录音")
            return false
        }
        // The minimum buffer size is used both for the recorder and as the chunk size of each
        // read.
        val bufferSize = AudioRecord.getMinBufferSize(
            sampleRate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )

// ✅ 正常初始化 AudioRecord
        try {
            // Frees the previous recorder so a restart after playback does not hold two instances.
            audioRecord?.release()
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize
            )
            // 开始录音线程
            audioRecord?.startRecording()
            recording = true

            Thread {
                val buffer = ByteArray(bufferSize)
                while (recording) {
                    if (playing) {
                        AppLog.i("BaiduRealtimeTranslator", "检测到音频播放，暂停录音")
                        break
                    }
                    // A null recorder (after stop) reads as 0 bytes, so nothing is sent.
                    val read = audioRecord?.read(buffer, 0, bufferSize) ?: 0
                    if (read > 0) {
                        // Sends only the bytes actually read, not the whole buffer.
                        webSocket?.send(buffer.toByteString(0, read))
                    }
                    // Paces reads at roughly 40 ms per loop.
                    Thread.sleep(40)
                }
            }.start()
            return true
        } catch (e: SecurityException) {
            // 麦克风权限被拒绝或系统限制
            AppLog.e("SimTranslator", "Mic capture security exception: ${e.message}")
            onError?.invoke( "录音权限被拒绝")
            return false
        } catch (e: Exception) {
            AppLog.e("SimTranslator", "Mic capture error: ${e.message}")
            onError?.invoke("音频录制启动失败: ${e.message}")
            return false
        }
    }
    /**
     * Connection is asynchronous; audio is sent only after onOpen has sent START, so configuration
     * always precedes the first frame.
     */
    fun start(fromLang: String, toLang: String) {
        val request = Request.Builder()
            .url("wss://aip.baidubce.com/ws/realtime_speech_trans")
            .build()

        webSocket = httpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(ws: WebSocket, response: Response) {
                val startMsg = JSONObject().apply {
                    put("type", "START")
                    put("app_id", appId)
                    put("app_key", appKey)
                    put("from", fromLang)
                    put("to", toLang)
                    put("sampling_rate", sampleRate)
                    put("return_target_tts", true) // ✅ 启用译文语音合成
                    put("tts_speaker", "woman")   // ✅ 指定 TTS 发音人
                }
                ws.send(startMsg.toString())

                startRecording()
            }

            override fun onMessage(ws: WebSocket, text: String) {
                try {
                    val json = JSONObject(text)
                    AppLog.i("BaiduRealtimeTranslator1","onMessage: $text")
                    // Fields are read from data.result; a missing object or key yields empty
                    // strings.
                    val result = json.optJSONObject("data")?.optJSONObject("result")

                    val asrText = result?.optString("asr") ?: ""
                    val sentence = result?.optString("sentence") ?: ""
                    val translated = result?.optString("sentence_trans") ?: ""
                    val type = result?.optString("type") ?: ""

                    // Replies in which all three text fields are empty are dropped, even if they
                    // carry a type.
                    if (asrText.isNotEmpty() || sentence.isNotEmpty() || translated.isNotEmpty()) {
                        onResult(asrText, sentence, translated, type)
                    }
                } catch (e: Exception) {
                    onError?.invoke("解析消息失败: ${e.message}")
                }
            }
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                val data = bytes.toByteArray()
                // Only non-empty frames whose first byte is 0x01 are treated as audio; the
                // remaining bytes are the MP3 payload, and other frames are ignored.
                if (data.isNotEmpty() && data[0] == 0x01.toByte()) {
                    val mp3Data = data.copyOfRange(1, data.size)
                    playMp3Audio(mp3Data)
                }
            }

            override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
                onError?.invoke("连接失败: ${t.message}")
                // stop clears webSocket, so a clip that is still playing will not restart capture
                // when it ends.
                stop()
            }
        })
    }

    /**
     * Stops capture before sending FINISH, then closes with the normal closure code 1000; any
     * playing audio is left to stopAudioPlayback.
     */
    fun stop() {
        recording = false
        audioRecord?.stop()
        audioRecord?.release()
        audioRecord = null

        val stopMsg = JSONObject().apply {
            put("type", "FINISH")
        }
        webSocket?.send(stopMsg.toString())
        webSocket?.close(1000, "Done")
        webSocket = null
    }

    fun stopAudioPlayback() {
        // Clearing playing lets the next startRecording call proceed. This method does not
        // restart recording itself.
        playing = false
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
