/*
 * Converts MPEG audio files into 16-bit PCM WAV files and chooses output names that avoid
 * overwriting other existing files. needsConversionToWav decides whether a file must be converted,
 * and resolveNonClobberingWavFile picks the target path. transcodeToStandardWav then decodes
 * frames with JLayer into a temporary file, fills in the WAV header at the end and moves the
 * result onto that target. isAudioDownloadNameTaken checks a download name against both the file
 * itself and the WAV it would become. The object keeps no state between calls.
 */
package com.fenrozo.smartwatch.app.audio

import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile
import javazoom.jl.decoder.Bitstream
import javazoom.jl.decoder.Decoder
import javazoom.jl.decoder.SampleBuffer

/**
 * 音频转码管理器
 *
 * 将需要转换的 MPEG 音频解码并输出为标准 WAV（16 位 PCM）。
 * 检测逻辑复用 [MpegAudioDecoder]。
 */
object AudioTranscodeManager {

    private const val TAG = "AudioTranscodeManager"

    /**
     * Tries nameBase_1.wav through nameBase_9999.wav in order and returns the first that does not
     * exist; if all are taken it falls back to a name built from the current time in milliseconds.
     * A null parentDir gives a path relative to the working directory.
     */
    private fun findAvailableWavFile(parentDir: File?, nameBase: String): File {
        for (suffix in 1..9999) {
            val candidate = if (parentDir != null) {
                File(parentDir, "${nameBase}_$suffix.wav")
            } else {
                File("${nameBase}_$suffix.wav")
            }
            if (!candidate.exists()) return candidate
        }
        val fallbackName = "${nameBase}_${System.currentTimeMillis()}.wav"
        return if (parentDir != null) File(parentDir, fallbackName) else File(fallbackName)
    }

    private fun writeWavHeader(
        raf: RandomAccessFile,
        pcmDataSize: Long,
        sampleRate: Int,
        channels: Int,
    ) {
        // Builds the 44-byte RIFF/WAVE PCM header with every multi-byte field little-endian; e.g.
        // 44100 Hz stereo gives byteRate 44100*2*16/8 = 176400 and blockAlign 2*16/8 = 4.
        val bitsPerSample = 16
        val byteRate = sampleRate * channels * bitsPerSample / 8
        val blockAlign = channels * bitsPerSample / 8
        // The RIFF size counts everything after its own 8-byte prefix: the remaining 36 header
        // bytes plus the data.
        val chunkSize = 36 + pcmDataSize
        val header = byteArrayOf(
            'R'.code.toByte(), 'I'.code.toByte(), 'F'.code.toByte(), 'F'.code.toByte(),
            (chunkSize and 0xff).toByte(), ((chunkSize shr 8) and 0xff).toByte(),
            ((chunkSize shr 16) and 0xff).toByte(), ((chunkSize shr 24) and 0xff).toByte(),
            'W'.code.toByte(), 'A'.code.toByte(), 'V'.code.toByte(), 'E'.code.toByte(),
            'f'.code.toByte(), 'm'.code.toByte(), 't'.code.toByte(), ' '.code.toByte(),
            16, 0, 0, 0,
            1, 0,
            (channels and 0xff).toByte(), ((channels shr 8) and 0xff).toByte(),
            (sampleRate and 0xff).toByte(), ((sampleRate shr 8) and 0xff).toByte(), ((sampleRate shr 16) and 0xff).toByte(), ((sampleRate shr 24) and 0xff).toByte(),
            (byteRate and 0xff).toByte(), ((byteRate shr 8) and 0xff).toByte(), ((byteRate shr 16) and 0xff).toByte(), ((byteRate shr 24) and 0xff).toByte(),
            (blockAlign and 0xff).toByte(), ((blockAlign shr 8) and 0xff).toByte(),
            bitsPerSample.toByte(), 0,
            'd'.code.toByte(), 'a'.code.toByte(), 't'.code.toByte(), 'a'.code.toByte(),
            (pcmDataSize and 0xff).toByte(), ((pcmDataSize shr 8) and 0xff).toByte(),
            ((pcmDataSize shr 16) and 0xff).toByte(), ((pcmDataSize shr 24) and 0xff).toByte(),
        )
        // Writes at the current file position, so callers must seek to 0 first.
        raf.write(header, 0, header.size)
    }

    /**
     * A name counts as taken if that exact file exists, or, for an .mp3 or .mp2 name, if the .wav
     * it would be transcoded into exists; e.g. song.mp2 is taken when song.wav exists. Names with
     * no dot, or only a leading dot, are checked by the exact file alone.
     */
    fun isAudioDownloadNameTaken(directory: File, fileName: String): Boolean {
        if (File(directory, fileName).exists()) return true
        val dot = fileName.lastIndexOf('.')
        if (dot <= 0) return false
        val ext = fileName.substring(dot + 1).lowercase()
        return when (ext) {
            "wav" -> false
            "mp3", "mp2" -> File(directory, "${fileName.substring(0, dot)}.wav").exists()
            else -> false
        }
    }

    /**
     * 判断文件是否需要转码为 WAV
     * @param file 要检查的文件
     * @return true 表示需要转码，false 表示无需转码
     */
    fun isNonStandardMp3(file: File): Boolean = needsConversionToWav(file)

    /**
     * Missing files, files under 4 bytes and files that MpegAudioDecoder.isStandardWav accepts
     * need no conversion. A .wav name needs it only when its content is MPEG Layer 1 or 2; any
     * .mp3 name needs it, as does any other name whose content is Layer 1 or 2.
     */
    fun needsConversionToWav(file: File): Boolean {
        if (!file.exists() || file.length() < 4) return false
        if (MpegAudioDecoder.isStandardWav(file)) return false
        val ext = file.extension.lowercase()
        if (ext == "wav" && !MpegAudioDecoder.isMpegLayer2Or1(file)) return false
        return ext == "mp3" || MpegAudioDecoder.isMpegLayer2Or1(file)
    }

    fun resolveNonClobberingWavFile(
        sourceFile: File,
        explicitTarget: File? = null,
    ): File {
        // Without an explicit target the default is the source stem plus .wav in the source
        // directory, e.g. rec.mp2 -> rec.wav; numbered alternatives go in the explicit target's
        // directory when it has one.
        val parentDir = explicitTarget?.parentFile ?: sourceFile.parentFile
        val base = explicitTarget ?: sourceFile.name.substringBeforeLast('.').let { stem ->
            if (parentDir != null) File(parentDir, "$stem.wav")
            else File("$stem.wav")
        }
        // The base is kept when free or when it is the source itself (a .wav converted in place);
        // otherwise, e.g. with rec.wav taken, the result is rec_1.wav, or rec_2.wav if that is
        // taken too.
        if (!base.exists() || base.absolutePath == sourceFile.absolutePath) {
            return base
        }
        return findAvailableWavFile(parentDir, base.nameWithoutExtension)
    }

    /** 与 [transcodeToStandardWav] 相同的 WAV 转码流程。 */
    fun transcodeMp2ToStandardMp3(
        sourceFile: File,
        targetFile: File? = null,
        deleteSourceIfSuccess: Boolean = true,
    ): Result<File> = transcodeToStandardWav(sourceFile, targetFile, deleteSourceIfSuccess)

    /**
     * 将源音频解码并转码为标准 WAV。
     *
     * @param sourceFile 源音频文件
     * @param targetFile 目标 WAV 路径；为空时输出到源文件同目录、同主文件名的 .wav，已存在时另取不冲突的文件名。
     * @param deleteSourceIfSuccess 成功时是否删除源文件（默认 true）
     * @return 成功时 Result.success(目标文件)；失败时 Result.failure(异常)
     */
    fun transcodeToStandardWav(
        sourceFile: File,
        targetFile: File? = null,
        deleteSourceIfSuccess: Boolean = true,
    ): Result<File> {
        if (!sourceFile.exists() || sourceFile.length() < 4) {
            return Result.failure(
                IllegalArgumentException("源文件不存在或长度过小: ${sourceFile.absolutePath}"),
            )
        }

        // A parent directory is required because the temporary file is created beside the source,
        // not beside the target.
        val parent = sourceFile.parentFile ?: return Result.failure(
            IllegalStateException("无法获取父目录"),
        )

        val resolvedTarget = resolveNonClobberingWavFile(sourceFile, targetFile)
        // A source that already is its own target and needs no conversion, such as a standard
        // rec.wav, is returned unchanged without decoding.
        if (sourceFile.absolutePath == resolvedTarget.absolutePath && !needsConversionToWav(sourceFile)) {
            return Result.success(sourceFile)
        }

        // Decoding goes into a timestamped temp file, so nothing is written at the target path
        // until both data and header are complete.
        val tempFile = File(
            parent,
            "${resolvedTarget.name}.transcoding_${System.currentTimeMillis()}.tmp",
        )

        // Nullable vars let the finally block close whatever is still open; the success path sets
        // each to null once it has closed it.
        var decoderStream: FileInputStream? = null
        var bitstream: Bitstream? = null
        var raf: RandomAccessFile? = null

        try {
            decoderStream = FileInputStream(sourceFile)
            bitstream = Bitstream(BufferedInputStream(decoderStream, 65536))
            val decoder = Decoder()

            var sampleRate = 0
            var channels = 0
            var wavDataBytes = 0L

            raf = RandomAccessFile(tempFile, "rw")
            // Truncating clears any leftover bytes if a file with this name already exists.
            raf.setLength(0)
            // 预留 44 字节 WAV 头，数据写完后回填
            raf.write(ByteArray(44))

            var initialized = false
            while (true) {
                // readFrame returns null at end of stream, which ends the loop.
                val header = bitstream.readFrame() ?: break
                val output = decoder.decodeFrame(header, bitstream)
                if (output is SampleBuffer) {
                    // Sample rate and channel count come from the first decoded frame only and go
                    // into the header for the whole file.
                    if (!initialized) {
                        sampleRate = output.sampleFrequency
                        channels = output.channelCount
                        initialized = true
                        AppLog.i(
                            TAG,
                            "初始化 WAV 转码: 采样率=$sampleRate, 声道数=$channels, 源文件=${sourceFile.name} -> ${resolvedTarget.name}",
                        )
                    }
                    // bufferLength counts samples across all channels, each a 16-bit value written
                    // low byte first; e.g. 0x1234 becomes bytes 0x34, 0x12, so len samples give
                    // len*2 bytes.
                    val samples = output.buffer
                    val len = output.bufferLength
                    val pcm = ByteArray(len * 2)
                    var idx = 0
                    for (i in 0 until len) {
                        val sample = samples[i].toInt()
                        pcm[idx++] = (sample and 0xFF).toByte()
                        pcm[idx++] = ((sample shr 8) and 0xFF).toByte()
                    }
                    raf.write(pcm, 0, pcm.size)
                    wavDataBytes += pcm.size
                }
                // closeFrame releases the current frame before the next readFrame.
                bitstream.closeFrame()
            }

            // A stream with no decodable frames fails here instead of producing a header-only WAV.
            if (!initialized || wavDataBytes == 0L) {
                throw IllegalStateException("未解码出有效音频数据")
            }

            // The header is written last because its size fields need the final data byte count.
            raf.seek(0)
            writeWavHeader(raf, wavDataBytes, sampleRate, channels)
            // The file is closed before the length check and rename so its bytes are flushed and
            // it is not held open while being moved.
            raf.close()
            raf = null
            bitstream.close()
            bitstream = null
            decoderStream.close()
            decoderStream = null

            if (!tempFile.exists() || tempFile.length() < 44) {
                throw IllegalStateException("转码生成的 WAV 文件无效")
            }

            // The target was free when chosen, so a different existing file here appeared during
            // decoding and is refused; only the source itself may be replaced.
            if (resolvedTarget.exists() && resolvedTarget.absolutePath != sourceFile.absolutePath) {
                throw IllegalStateException("拒绝覆盖已有录音: ${resolvedTarget.absolutePath}")
            }
            if (resolvedTarget.exists()) {
                resolvedTarget.delete()
            }
            // If renaming fails, for instance across file systems, the temp file is copied over
            // the target and then deleted.
            if (!tempFile.renameTo(resolvedTarget)) {
                tempFile.copyTo(resolvedTarget, overwrite = true)
                tempFile.delete()
            }

            // The source is deleted only when it differs from the output, since an in-place
            // conversion has already replaced it.
            if (deleteSourceIfSuccess &&
                sourceFile.absolutePath != resolvedTarget.absolutePath &&
                sourceFile.exists()
            ) {
                sourceFile.delete()
            }

            AppLog.i(
                TAG,
                "WAV 转码成功完成: ${resolvedTarget.name}, 大小=${resolvedTarget.length()} 字节",
            )
            return Result.success(resolvedTarget)
        } catch (e: Exception) {
            AppLog.e(TAG, "WAV 转码失败: ${sourceFile.name}", e)
            // Any failure removes the temp file; errors while deleting it are ignored so the
            // original exception is what the caller receives.
            try {
                if (tempFile.exists()) tempFile.delete()
            } catch (_: Exception) {
            }
            return Result.failure(e)
        } finally {
            // Closes what the success path left open; runCatching swallows errors so one failed
            // close does not skip the others.
            runCatching { raf?.close() }
            runCatching { bitstream?.close() }
            runCatching { decoderStream?.close() }
        }
    }
}
