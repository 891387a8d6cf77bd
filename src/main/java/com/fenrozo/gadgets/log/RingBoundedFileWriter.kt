package com.fenrozo.gadgets.log

import android.util.Log
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.RandomAccessFile
import java.io.StringWriter
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets
import java.nio.file.StandardOpenOption
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

/**
 * Serial background writer that keeps a **rolling tail** of log text in one file.
 * Each append writes to the end of the file (no full-file read). When the file exceeds
 * [RingFileLogConfig.maxBytes] plus a small hysteresis band, it drops the oldest prefix and keeps
 * only the newest [RingFileLogConfig.compactTailBytes] of data (aligned to a newline when possible).
 */
class RingBoundedFileWriter(
    private val logFile: File,
    private val config: RingFileLogConfig = RingFileLogConfig(),
) {
    /**
     * One thread runs all writes in order, and dateFormat is used only on it, since
     * SimpleDateFormat is not thread-safe. Because it is a daemon, queued lines can be lost when
     * the process exits.
     */
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, TAG).apply { isDaemon = true }
    }
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    fun appendLine(level: Char, tag: String, message: String, throwable: Throwable?) {
        try { executor.execute {
            val sb = StringBuilder(message.length + 128)
            // The timestamp is taken when the task runs, which can be later than the call.
            sb.append(dateFormat.format(Date()))
            sb.append(' ')
            sb.append(level)
            sb.append('/')
            sb.append(tag)
            sb.append(": ")
            sb.append(message)
            if (throwable != null) {
                sb.append('\n')
                val sw = StringWriter()
                throwable.printStackTrace(PrintWriter(sw))
                sb.append(sw.toString())
            }
            sb.append('\n')
            appendBytes(sb.toString().toByteArray(StandardCharsets.UTF_8))
        } } catch (_: RejectedExecutionException) {
            // Shut down: the line is dropped.
        }
    }

    /** Appends a line with level 'F', used for [LogSink.file]. */
    fun appendFileLine(tag: String, message: String) {
        appendLine('F', tag, message, null)
    }

    fun shutdown() {
        // Waits up to 2 s for queued lines, then drops the rest. Later appendLine calls drop
        // their line.
        executor.shutdown()
        try {
            if (!executor.awaitTermination(2, TimeUnit.SECONDS)) executor.shutdownNow()
        } catch (_: InterruptedException) {
            executor.shutdownNow()
            Thread.currentThread().interrupt()
        }
    }

    /** Appends the bytes to the end of the log file, then compacts it if it grew too large. */
    private fun appendBytes(lineUtf8: ByteArray) {
        try {
            logFile.parentFile?.mkdirs()
            if (!logFile.exists() && !logFile.createNewFile()) {
                Log.w(TAG, "createNewFile failed: ${logFile.absolutePath}")
                return
            }
            FileChannel.open(
                logFile.toPath(),
                StandardOpenOption.CREATE,
                StandardOpenOption.WRITE,
                StandardOpenOption.APPEND,
            ).use { ch ->
                ch.position(ch.size())
                ch.write(ByteBuffer.wrap(lineUtf8))
            }
            // Runs after every append, but it returns at once while the file is at or below
            // highWaterBytes.
            compact()
        } catch (e: IOException) {
            Log.w(TAG, "append failed: ${logFile.absolutePath}", e)
        }
    }

    private fun compact() {
        // At most 64 passes, so a file that never shrinks cannot loop forever.
        repeat(64) {
            val len = logFile.length()
            if (len <= config.highWaterBytes) return

            // Defaults: a 33,100,000-byte file gives targetStart 6,361,312, keeping the newest
            // 26,738,688 bytes plus the rest of the line that is cut.
            val targetStart = (len - config.compactTailBytes).coerceAtLeast(0L)
            if (targetStart <= 0L) return

            val newStart = RandomAccessFile(logFile, "r").use { raf ->
                var start = findLineStart(raf, findUtf8Boundary(raf, targetStart.coerceAtMost(len)))
                var tailLen = len - start
                // Falls back when the nearest newline would keep more than maxBytes, or when no
                // bytes would be dropped.
                if (tailLen > config.maxBytes || start <= 0L || tailLen >= len) {
                    // No usable newline: cut at a UTF-8 boundary at the hard cap instead.
                    start = findUtf8Boundary(raf, (len - config.maxBytes).coerceAtLeast(0L).coerceAtMost(len))
                    tailLen = len - start
                }
                // -1 means there is nothing to cut, so the file is left untouched.
                if (start <= 0L || tailLen >= len) -1L else start
            }
            if (newStart < 0L) return

            val tmp = File(logFile.parentFile, "${logFile.name}.tmp")
            try {
                FileChannel.open(logFile.toPath(), StandardOpenOption.READ).use { src ->
                    FileChannel.open(
                        tmp.toPath(),
                        StandardOpenOption.CREATE,
                        StandardOpenOption.WRITE,
                        StandardOpenOption.TRUNCATE_EXISTING,
                    ).use { dst ->
                        val n = len - newStart
                        var written = 0L
                        while (written < n) {
                            val t = src.transferTo(newStart + written, n - written, dst)
                            // Stops on a zero-byte transfer so the loop cannot spin.
                            if (t <= 0L) break
                            written += t
                        }
                    }
                }
                replaceFile(tmp, logFile)
                // Stop when the rewrite did not shrink the file.
                if (!logFile.length().let { it < len }) return
            } catch (e: IOException) {
                Log.w(TAG, "compact failed, leaving log as-is: ${logFile.absolutePath}", e)
                tmp.delete()
                return
            }
        }
    }

    private companion object {
        const val TAG = "RingBoundedFileWriter"
    }
}
