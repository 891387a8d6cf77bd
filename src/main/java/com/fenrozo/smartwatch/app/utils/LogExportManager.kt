/*
 * Lists, zips, shares and clears the log folder's files. Every export collects a file list and
 * hands it to zipAndShare. On an empty list zipAndShare shows a toast and stops; otherwise it zips
 * the files into a timestamped archive in the export folder and passes that to ShareUtils. The
 * AI-voice export first writes its filtered lines to a .log in that same folder, so clearAllLogs
 * removes it along with the archives.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ZipUtils
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.logging.GadgetsLoggingBootstrap
import com.fenrozo.smartwatch.app.logging.TtsAudioCache
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日志目录（[PathUtils.getLogDir]）的查看、打包导出分享与清理；导出的 ZIP 放在缓存目录 log_export 下。
 */
object LogExportManager {
    private const val TAG = "LogExportManager"

    /** AI 语音链路在主机日志中使用的 tag 关键字。 */
    private val AI_VOICE_TAGS = listOf("Voice", "Multimodal", "Tts", "Asr", "Dashscope")

    class LogFileInfo(val name: String, val path: String, val size: Long, val lastModified: Long) {
        val formattedSize: String get() = formatFileSize(size)
        val formattedTime: String
            get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(lastModified))
    }

    private fun logDir(): File = File(PathUtils.getLogDir())

    private fun exportDir(): File = File(PathUtils.getCacheDir(), "log_export").apply { mkdirs() }

    /**
     * Walks subfolders too and sorts newest first by modification time. The list is rebuilt on
     * every call.
     */
    private fun logFiles(): List<File> =
        logDir().walkTopDown().filter { it.isFile }.sortedByDescending { it.lastModified() }.toList()

    fun getLogDirectoryPath(): String? = logDir().absolutePath

    /** 日志目录下的全部文件（含子目录），最新的在前。 */
    fun getLogFileInfo(): List<LogFileInfo> =
        logFiles().map { LogFileInfo(it.name, it.absolutePath, it.length(), it.lastModified()) }

    fun getTotalLogSize(): Long = logFiles().sumOf { it.length() }

    fun formatFileSize(size: Long): String = when {
        size < 1024 -> "$size B"
        // Uses Locale.US so the decimal separator is always a dot; 1536 bytes gives "1.50 KB".
        size < 1024 * 1024 -> String.format(Locale.US, "%.2f KB", size / 1024.0)
        else -> String.format(Locale.US, "%.2f MB", size / (1024.0 * 1024))
    }

    fun exportAndShareAllLogs(context: Context) = zipAndShare("all_logs", logFiles())

    /** 当前日志：主机环形日志文件。 */
    fun exportAndShareCurrentLog(context: Context) =
        zipAndShare("current_log", listOf(GadgetsLoggingBootstrap.hostLogFile()).filter { it.isFile })

    fun exportAndShareRecentLogs(context: Context, days: Int) {
        // For days = 3 the cutoff is 259,200,000 ms before now. The 24L keeps the product in Long.
        val since = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000
        zipAndShare("recent_${days}d_logs", logFiles().filter { it.lastModified() >= since })
    }

    /** 从主机日志中摘出 AI 语音相关的行（tag 含语音关键字）另存后分享。 */
    fun exportAndShareAiVoiceLog(context: Context) {
        val host = GadgetsLoggingBootstrap.hostLogFile()
        val lines = if (host.isFile) host.readLines().filter { line ->
            val tag = line.substringAfter('/', "").substringBefore(':')
            AI_VOICE_TAGS.any { tag.contains(it, ignoreCase = true) }
        } else emptyList()
        if (lines.isEmpty()) {
            ToastUtils.showShort("暂无 AI 语音日志")
            return
        }
        val out = File(exportDir(), "ai_voice_${stamp()}.log")
        out.writeText(lines.joinToString("\n", postfix = "\n"))
        zipAndShare("ai_voice_log", listOf(out))
    }

    fun exportTtsAudio(context: Context) =
        zipAndShare("tts_audio", TtsAudioCache.getTtsPcmDir()?.listFiles()?.filter { it.isFile }.orEmpty())

    /** 删除日志目录下的全部文件和已导出的压缩包。 */
    fun clearAllLogs() {
        logFiles().forEach { it.delete() }
        exportDir().listFiles()?.forEach { it.deleteRecursively() }
        AppLog.i(TAG, "all logs cleared")
    }

    private fun stamp(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

    private fun zipAndShare(name: String, files: List<File>) {
        if (files.isEmpty()) {
            ToastUtils.showShort("暂无可导出的日志文件")
            return
        }
        val zip = File(exportDir(), "${name}_${stamp()}.zip")
        // A failed zip throws rather than showing a toast, so the exception reaches the caller.
        if (!ZipUtils.zipFiles(files, zip)) throw IllegalStateException("zip failed: ${zip.name}")
        AppLog.i(TAG, "exported ${files.size} files to ${zip.absolutePath}")
        ShareUtils.shareFile(listOf(zip))
    }
}
