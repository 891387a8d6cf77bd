/*
 * Detects MPEG Layer I/II audio files and decodes MPEG audio to 16-bit little-endian PCM using
 * JLayer, and estimates duration from the first frame's bitrate. The format checks read only the
 * first few kilobytes and reject RIFF/WAVE files first. Decoding streams one frame at a time: the
 * first decoded frame reports sample rate and channel count once through onHeader, then each
 * frame's PCM goes to onPcmChunk.
 */
package com.fenrozo.smartwatch.app.audio

import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import javazoom.jl.decoder.Bitstream
import javazoom.jl.decoder.Decoder
import javazoom.jl.decoder.Header
import javazoom.jl.decoder.Obuffer
import javazoom.jl.decoder.SampleBuffer
import kotlin.coroutines.cancellation.CancellationException

/**
 * MPEG 音頻解碼器（JLayer）
 *
 * **設計說明**：
 * - 輸出 16-bit PCM LE，取樣率與聲道數透過 onHeader 回報
 * - PCM 串流以每幀一段的小陣列透過 onPcmChunk 回傳
 */
object MpegAudioDecoder {

    /** 是否為 MPEG Layer II / Layer I 裸流（可略過開頭的 ID3v2 tag） */
    fun isMpegLayer2Or1(file: File): Boolean {
        return try {
            // 進入前置快速判斷，如果檔案真的比 4 位元組還小，肯定不是合法音訊
            if (!file.exists() || file.length() < 4L) return false
            
            // 標準 RIFF....WAVE 容器不視為 MPEG
            if (isStandardWav(file)) return false

            BufferedInputStream(FileInputStream(file)).use { fis ->
                val header = ByteArray(4096)
                val headerLen = fis.read(header)
                if (headerLen < 4) return@use false

                var offset = 0
                // ID3v2 tag（以 ID3 開頭）— 音訊幀從整個 tag 之後開始
                if (headerLen >= 10 && header[0] == 0x49.toByte() && header[1] == 0x44.toByte() &&
                    header[2] == 0x33.toByte()
                ) {
                    // The ID3v2 size is stored as four 7-bit bytes; for example, size bytes 00 00
                    // 02 01 give (2 shl 7) or 1 = 257, so frames start at offset 267 after the
                    // 10-byte tag header.
                    val tagSize = ((header[6].toInt() and 0x7F) shl 21) or
                        ((header[7].toInt() and 0x7F) shl 14) or
                        ((header[8].toInt() and 0x7F) shl 7) or
                        (header[9].toInt() and 0x7F)
                    offset = tagSize + 10
                } else {
                    return@use findLayer2Or1Header(header, headerLen)
                }

                // ID3 的長度驗證，確保不越界
                if (offset <= 0 || offset >= file.length()) {
                    return@use findLayer2Or1Header(header, headerLen)
                }
                // 以新的串流從檔頭跳過整個 tag 後再讀取
                FileInputStream(file).use { afterTag ->
                    afterTag.skip(offset.toLong())
                    val buf = ByteArray(4096)
                    // If the stream is at end of file, read returns -1, the scan loop does not
                    // run, and the result is false.
                    val read = afterTag.read(buf)
                    findLayer2Or1Header(buf, read)
                }
            }
        } catch (e: Exception) {
            AppLog.w("MpegAudioDecoder", "isMpegLayer2Or1 check error: ${e.message}")
            false
        }
    }

    /**
     * Only the "RIFF" marker at bytes 0–3 and the "WAVE" marker at bytes 8–11 are compared; the
     * size field at bytes 4–7 is ignored.
     */
    fun isStandardWav(file: File): Boolean {
        if (!file.exists() || file.length() < 12L) return false
        return try {
            FileInputStream(file).use { fis ->
                val header = ByteArray(12)
                val n = fis.read(header)
                if (n < 12) return false
                header[0] == 0x52.toByte() && header[1] == 0x49.toByte() && header[2] == 0x46.toByte() && header[3] == 0x46.toByte() &&
                    header[8] == 0x57.toByte() && header[9] == 0x41.toByte() && header[10] == 0x56.toByte() && header[11] == 0x45.toByte()
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun findLayer2Or1Header(buf: ByteArray, len: Int): Boolean {
        // The first position that passes every header check decides the result, so a file whose
        // first valid header is Layer III returns false without scanning further.
        for (i in 0 until len - 4) {
            val b0 = buf[i].toInt() and 0xFF
            val b1 = buf[i + 1].toInt() and 0xFF
            val b2 = buf[i + 2].toInt() and 0xFF
            // 幀同步字: 0xFF 0xEx
            if (b0 != 0xFF || (b1 and 0xE0) != 0xE0) continue
            val layerId = (b1 shr 1) and 0x03
            val bitrateIndex = (b2 shr 4) and 0x0F
            val mpegId = (b1 shr 3) and 0x03
            // 過濾保留版本欄位（mpegId == 1）
            if (mpegId == 1) continue
            // Positions with layer bits 00, a free (0) or invalid (15) bitrate index, or the
            // reserved sample-rate index 3 are rejected as false sync matches.
            if (layerId !in 1..3 || bitrateIndex !in 1..14 ||
                ((b2 shr 2) and 0x03) == 0x03
            ) continue
            // layerId：1 = Layer III，2 = Layer II，3 = Layer I
            if (layerId == 1) return false // Layer III
            if (layerId == 2 || layerId == 3) return true
        }
        return false
    }

    /**
     * 串流解碼為 16-bit PCM LE；回傳是否至少解出一幀（發生例外時回傳 false）
     */
    suspend fun decodeToPcmStream(
        file: File,
        isActive: () -> Boolean,
        onHeader: (sampleRate: Int, channels: Int) -> Unit,
        onPcmChunk: suspend (ByteArray) -> Unit
    ): Boolean {
        if (!file.exists()) return false

        var headerReported = false
        var fis: FileInputStream? = null
        var bitstream: Bitstream? = null

        try {
            fis = FileInputStream(file)
            bitstream = Bitstream(BufferedInputStream(fis, 32 * 1024))
            val decoder = Decoder()

            // isActive is polled before each frame, so a stop request takes effect at the next
            // frame boundary.
            while (isActive()) {
                // A null frame from readFrame means end of stream.
                val header: Header = bitstream.readFrame() ?: break
                val output: Obuffer = decoder.decodeFrame(header, bitstream)
                
                // 非 SampleBuffer 的輸出略過此幀
                val sampleBuffer = output as? SampleBuffer
                if (sampleBuffer == null) {
                    // closeFrame must run before the next readFrame, including on skipped frames.
                    bitstream.closeFrame()
                    continue
                }

                if (!headerReported) {
                    onHeader(sampleBuffer.sampleFrequency, sampleBuffer.channelCount)
                    headerReported = true
                }

                // SampleBuffer 儲存的是 16-bit 有號短整數陣列，正確將其轉為 8-bit Byte (Little-Endian)
                val rawBuffer = sampleBuffer.buffer
                // bufferLength counts interleaved 16-bit samples across all channels, so each
                // frame yields twice that many bytes.
                val length = sampleBuffer.bufferLength
                val pcmBytes = ByteArray(length * 2)
                var j = 0
                for (i in 0 until length) {
                    val sample = rawBuffer[i].toInt()
                    // A sample of 0x1234 becomes bytes 0x34 then 0x12; a sample of -1 becomes
                    // 0xFF, 0xFF.
                    pcmBytes[j++] = (sample and 0xFF).toByte()         // 低位元
                    pcmBytes[j++] = ((sample shr 8) and 0xFF).toByte() // 高位元
                }

                bitstream.closeFrame()
                onPcmChunk(pcmBytes)
            }
            if (!headerReported) {
                AppLog.e(
                    "MpegAudioDecoder",
                    "decodeToPcmStream: 0 frames from ${file.name} " +
                        "(check jlayer MP2 patch; unpatched JLayer halves MPEG-2 Layer II framesize)"
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of being logged as a decode
            // failure.
            throw e
        } catch (e: Exception) {
            AppLog.e("MpegAudioDecoder", "decodeToPcmStream failed: ${file.name}", e)
            // An exception makes the result false even when some frames were already delivered to
            // onPcmChunk.
            headerReported = false
        } finally {
            try { bitstream?.close() } catch (_: Exception) {}
            try { fis?.close() } catch (_: Exception) {}
        }

        // True only when at least one frame was decoded and no exception occurred.
        return headerReported
    }

    /**
     * 簡單估算音訊時長 (毫秒)
     * 取首個幀的位元率，以檔案大小推算
     */
    fun estimateMpegDurationMs(file: File): Long {
        if (!file.exists() || file.length() <= 0L) return 0L
        return try {
            FileInputStream(file).use { fis ->
                val bitstream = Bitstream(fis)
                val header = bitstream.readFrame() ?: return 0L
                // JLayer's bitrate is in bits per second; for example, a 1,000,000-byte file at
                // 128000 bps gives 8,000,000,000 / 128000 = 62,500 ms.
                val bitrateKbps = header.bitrate()
                bitstream.closeFrame()
                bitstream.close()
                if (bitrateKbps <= 0) return 0L
                // 時長(ms) = 檔案大小(bytes) * 8 / 位元率(bps) * 1000
                (file.length() * 8L * 1000L) / bitrateKbps
            }
        } catch (_: Exception) {
            // Any read or parse failure yields a duration of 0.
            0L
        }
    }
}
