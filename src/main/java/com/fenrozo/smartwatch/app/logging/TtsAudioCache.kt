/*
 * Records TTS PCM sessions as WAV files. Every file operation runs on one single-thread executor,
 * so currentWavFile and dataBytes are only touched from that thread and calls run in submission
 * order. openSession writes a 44-byte header with zero sizes, appendBytes adds PCM after it while
 * counting bytes, and closeSession seeks back to rewrite the header with the real sizes. Bytes
 * that arrive when no session is open are dropped.
 */
package com.fenrozo.smartwatch.app.logging

import com.fenrozo.smartwatch.app.utils.PathUtils
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * 将 TTS 音频 PCM 片段写入 WAV 文件。
 *
 * 16-bit PCM LE，mono，16 kHz；每个 session 一个 WAV，目录 `{LogDir}/tts_pcm/`。
 */
object TtsAudioCache {

    private val ioExecutor = Executors.newSingleThreadExecutor()

    private var currentWavFile: RandomAccessFile? = null

    /**
     * Counts the PCM bytes written after the header in the open session and supplies the header
     * sizes at close.
     */
    private var dataBytes: Long = 0L

    /**
     * 打开一个新 session 的 WAV 文件。
     * 若已有文件打开，先关闭它再新建。
     */
    fun openSession(sessionKey: Int, dialogId: String) {
        ioExecutor.execute { startWavFile(dialogId, sessionKey) }
    }

    /**
     * 写入一段 S16_LE mono PCM 帧字节。可从任意线程调用。
     */
    fun appendBytes(bytes: ByteArray) {
        if (bytes.isEmpty()) return
        ioExecutor.execute { writeBytes(bytes) }
    }

    /**
     * 关闭当前 WAV 并 patch 文件头。
     */
    fun closeSession() {
        ioExecutor.execute { finalizeCurrentSession() }
    }

    /**
     * 返回 TTS PCM 输出目录，不存在时返回 null。
     */
    fun getTtsPcmDir(): File? {
        val dir = File("${PathUtils.getLogDir()}tts_pcm")
        return if (dir.isDirectory) dir else null
    }

    // ── 内部实现 ──────────────────────────────────────────────

    private fun startWavFile(dialogId: String, sessKey: Int) {
        // Closes and patches any still-open session first, so calling openSession twice without
        // closing keeps the earlier file valid.
        finalizeCurrentSession()
        val dir = ensurePcmDir() ?: return
        // Pruning runs before the new file exists, so at most 19 old files plus this one remain.
        pruneOldFiles(dir)

        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // Example: "ab-12_cd99" is cut to "ab-12_cd" and then stripped to "ab12cd".
        val safeDialog = dialogId.take(8).replace(Regex("[^A-Za-z0-9]"), "")
        val fileName = "tts_sess${sessKey}_${safeDialog}_${ts}.wav"
        val dst = File(dir, fileName)
        try {
            val raf = RandomAccessFile(dst, "rw")
            currentWavFile = raf
            dataBytes = 0L
            writeEmptyHeader(raf)
            AppLog.d("TtsAudioCache", "opened: ${dst.name}")
        } catch (e: IOException) {
            // With currentWavFile cleared, appends are dropped until the next openSession.
            AppLog.w("TtsAudioCache", "open failed: ${e.message}")
            runCatching { currentWavFile?.close() }
            currentWavFile = null
        }
    }

    private fun writeBytes(bytes: ByteArray) {
        val raf = currentWavFile ?: return
        try {
            raf.write(bytes)
            // Only successful writes are counted, so a failed chunk is left out of the header
            // sizes.
            dataBytes += bytes.size
        } catch (e: IOException) {
            AppLog.w("TtsAudioCache", "write failed: ${e.message}")
        }
    }

    private fun finalizeCurrentSession() {
        val raf = currentWavFile ?: return
        try {
            // seek 到开头，按实际数据长度重写文件头
            raf.seek(0L)
            writeWavHeader(raf, dataBytes)
            raf.close()
            AppLog.d("TtsAudioCache", "closed, dataBytes=$dataBytes")
        } catch (e: IOException) {
            AppLog.w("TtsAudioCache", "close failed: ${e.message}")
            runCatching { raf.close() }
        }
        // State is reset even when patching failed, so the next session starts with no file and a
        // zero count.
        currentWavFile = null
        dataBytes = 0L
    }

    private fun ensurePcmDir(): File? {
        val dir = File("${PathUtils.getLogDir()}tts_pcm")
        if (!dir.exists()) dir.mkdirs()
        return if (dir.isDirectory) dir else null
    }

    // 按修改时间删除最旧的 .wav，只保留最新的 19 个
    private fun pruneOldFiles(dir: File) {
        val files = dir.listFiles { f -> f.isFile && f.name.endsWith(".wav") }
            ?.sortedBy { it.lastModified() } ?: return
        val toDelete = files.size - 19
        // Example: 25 files sorted oldest first give toDelete 6, which removes the six oldest.
        if (toDelete > 0) files.take(toDelete).forEach { it.delete() }
    }

    private fun writeLeShort(file: RandomAccessFile, v: Int) {
        file.write(v and 0xff)
        file.write((v shr 8) and 0xff)
    }

    private fun writeLeInt(file: RandomAccessFile, v: Int) {
        // Low byte first: 16000 (0x3E80) is written as 80 3E 00 00.
        file.write(v and 0xff)
        file.write((v shr 8) and 0xff)
        file.write((v shr 16) and 0xff)
        file.write((v shr 24) and 0xff)
    }

    private fun writeWavHeader(file: RandomAccessFile, dataSize: Long) {
        val sampleRate = 16000
        val channels = 1
        val bitsPerSample = 16
        // For these values byteRate is 32000 and blockAlign is 2, so one second of audio is 32000
        // data bytes.
        val byteRate = sampleRate * channels * bitsPerSample / 8
        val blockAlign = channels * bitsPerSample / 8
        // Counts the 36 header bytes after the RIFF size field plus the data; e.g. 32000 data
        // bytes gives 32036.
        val chunkSize = (36L + dataSize).toInt()

        file.write("RIFF".toByteArray(Charsets.US_ASCII))
        writeLeInt(file, chunkSize)
        file.write("WAVE".toByteArray(Charsets.US_ASCII))
        file.write("fmt ".toByteArray(Charsets.US_ASCII))
        writeLeInt(file, 16)
        writeLeShort(file, 1)
        writeLeShort(file, channels)
        writeLeInt(file, sampleRate)
        writeLeInt(file, byteRate)
        writeLeShort(file, blockAlign)
        writeLeShort(file, bitsPerSample)
        file.write("data".toByteArray(Charsets.US_ASCII))
        writeLeInt(file, dataSize.toInt())
    }

    private fun writeEmptyHeader(file: RandomAccessFile) {
        writeWavHeader(file, 0L)
    }
}
