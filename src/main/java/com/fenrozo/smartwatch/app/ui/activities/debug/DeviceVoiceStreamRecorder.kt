/*
 * Records one device voice stream session at a time into a length-prefixed opus file. Every
 * listener callback queues its work on one writer thread, so opening, appending and closing run in
 * the order the callbacks arrived, and the file handle and counters are only changed there. A
 * start opens a new file whose header has a zero frame count. Each frame appends one packet. A
 * stop, abort or release closes the file, back-filling the count, or deletes the file if no packet
 * was written.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import com.fenrozo.filetransfer.model.VoiceStreamListener
import com.fenrozo.filetransfer.model.VoiceStreamStartInfo
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 将设备端语音流帧写入 opus 文件（.opus）的录音器。
 *
 * 文件格式：
 * - 13 字节头：magic(4) + sampleRate(2,LE) + channels(1) + frameDurationMs(1) +
 *   frameCount(4,LE) + framesPerPacket(1)
 * - 重复的 [2字节 LE 包长度][Opus 负载] 块
 *
 * 生成的 .opus 文件保存在
 * [DeviceVoiceRecordManager.getRecordsDir] 目录中。
 *
 * 调用 [release] 会在后台写入线程处理完已排队的帧后关闭当前文件。
 */
class DeviceVoiceStreamRecorder(
    private val onRecordSaved: ((File) -> Unit)? = null
) : VoiceStreamListener {

    private var randomAccessFile: RandomAccessFile? = null
    private var recordFile: File? = null
    private var framesWritten = 0
    private var bytesWritten = 0L
    /**
     * These format fields are written on the caller's thread when a stream starts. They are read
     * later by the queued openFile to build the header.
     */
    private var sampleRateHz: Int = 16000
    private var channels: Int = 1
    private var frameDurationMs: Int = 20
    private var framesPerPacket: Int = 1

    private val released = AtomicBoolean(false)

    /**
     * A single thread keeps packets in arrival order. Minimum priority keeps disk writes behind
     * other work.
     */
    private val writerExecutor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "DeviceVoiceDiskWriter").apply {
            priority = Thread.MIN_PRIORITY
        }
    }

    override fun onVoiceStreamStart(info: VoiceStreamStartInfo) {
        sampleRateHz = info.sampleRateHz
        // Out-of-range values are clamped before they reach one-byte header fields, so channels 3
        // becomes 2 and a frame duration of 0 becomes 1.
        channels = info.channels.coerceIn(1, 2)
        frameDurationMs = info.frameDurationMs.coerceAtLeast(1)
        framesPerPacket = info.framesPerPacket.coerceAtLeast(1)
        writerExecutor.execute { startRecording() }
    }

    override fun onVoiceStreamAbort(reason: Byte) {
        writerExecutor.execute { abortRecording() }
    }

    override fun onOpusFrame(seq: Int, opusPayload: ByteArray) {
        // Empty payloads are dropped, so they never add a zero-length block or count as a frame.
        if (opusPayload.isEmpty()) return
        // The queued write gets its own copy, so later changes to the caller's array do not reach
        // the file.
        val packet = opusPayload.clone()
        writerExecutor.execute { writePacket(packet) }
    }

    override fun onVoiceStreamStop(reason: Byte) {
        writerExecutor.execute { stopRecording() }
    }

    /**
     * 关闭录音器，等待写入队列处理完毕后关闭输出文件。
     * 可安全地多次调用；只有第一次调用会生效。
     */
    fun release() {
        // Only the first caller gets past this check.
        if (!released.compareAndSet(false, true)) return
        writerExecutor.execute { releaseRecording() }
        // shutdown does not block. Already-queued tasks, including the close above, still run
        // before the thread ends.
        writerExecutor.shutdown()
    }

    private fun startRecording() {
        openFile()
    }

    private fun stopRecording() {
        closeFile()
    }

    private fun abortRecording() {
        closeFile()
    }

    private fun releaseRecording() {
        closeFile()
    }

    private fun openFile() {
        val dir = DeviceVoiceRecordManager.getRecordsDir()
        if (!dir.exists()) dir.mkdirs()
        // Old recordings are pruned before the new file is created.
        DeviceVoiceRecordManager.pruneOldFiles(dir)

        // Names have one-second resolution. A second file in the same second gets a suffix such as
        // _1, then _2.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        var file = File(dir, "device_voice_$timestamp.opus")
        var index = 1
        while (file.exists()) {
            file = File(dir, "device_voice_${timestamp}_$index.opus")
            index++
        }
        recordFile = file
        framesWritten = 0
        bytesWritten = 0L

        var raf: RandomAccessFile? = null
        try {
            raf = RandomAccessFile(file, "rw")
            // Header offsets: magic 0-3, sample rate 4-5 (16000 gives 0x80 0x3E), channels 6,
            // frame duration 7, frame count 8-11, frames per packet 12, for 13 bytes in all.
            raf.write("OPUS".toByteArray(Charsets.US_ASCII))
            raf.write(sampleRateHz and 0xFF)
            raf.write((sampleRateHz shr 8) and 0xFF)
            raf.write(channels and 0xFF)
            raf.write(frameDurationMs and 0xFF)
            // This zero placeholder is overwritten in closeFile.
            writeLittleEndianInt(raf, 0)
            raf.write(framesPerPacket and 0xFF)
            randomAccessFile = raf
            AppLog.i("DeviceVoiceRecorder", "Opened raw opus file: ${file.name}")
        } catch (e: IOException) {
            AppLog.e("DeviceVoiceRecorder", "Failed to open opus file", e)
            // The file is only deleted if the open succeeded, meaning this call created or opened
            // it.
            if (raf != null) {
                runCatching { raf.close() }
                file.delete()
            }
            randomAccessFile = null
            recordFile = null
        }
    }

    private fun writePacket(packet: ByteArray) {
        // Packets that arrive with no open file are silently dropped, for example before a start,
        // after a failed open, or after a stop.
        val raf = randomAccessFile ?: return
        try {
            val length = packet.size
            // 2 字节 LE 包长度
            raf.write(length and 0xFF)
            // For a 60-byte packet the prefix is 0x3C 0x00.
            raf.write((length shr 8) and 0xFF)
            raf.write(packet)
            // This counts packets written. bytesWritten includes the 2-byte prefixes but not the
            // header, and is only logged.
            framesWritten++
            bytesWritten += (2 + length)
        } catch (e: IOException) {
            AppLog.e("DeviceVoiceRecorder", "Failed to write opus packet", e)
        }
    }

    private fun closeFile() {
        val raf = randomAccessFile
        val file = recordFile
        if (raf != null && file != null) {
            try {
                if (framesWritten > 0) {
                    // 回填 frameCount（偏移 8：magic+sampleRate+channels+frameDurationMs 之后）
                    raf.seek(8)
                    // Overwriting 4 bytes in place leaves the file length unchanged.
                    writeLittleEndianInt(raf, framesWritten)
                    raf.close()
                    AppLog.i("DeviceVoiceRecorder", "Saved raw opus record: ${file.name} (frames=$framesWritten, bytes=$bytesWritten)")
                    // The callback runs on the writer thread, after the file is closed.
                    onRecordSaved?.invoke(file)
                } else {
                    raf.close()
                    file.delete()
                }
            } catch (e: Exception) {
                AppLog.e("DeviceVoiceRecorder", "Failed to close opus file", e)
            }
        }
        // State is cleared even if closing failed, so later packets are dropped until the next
        // start.
        randomAccessFile = null
        recordFile = null
        framesWritten = 0
        bytesWritten = 0L
    }

    /**
     * Writes the low byte first, so 300 is written as 2C 01 00 00.
     */
    private fun writeLittleEndianInt(raf: java.io.RandomAccessFile, value: Int) {
        raf.write(value and 0xFF)
        raf.write((value shr 8) and 0xFF)
        raf.write((value shr 16) and 0xFF)
        raf.write((value shr 24) and 0xFF)
    }
}
