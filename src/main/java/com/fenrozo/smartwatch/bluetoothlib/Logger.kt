/*
 * Sends library log calls to the logger held by HostLoggerRegistry and can also append them to
 * daily text files under the app's cache directory. Each public level method formats the tag, then
 * checks the global switch, the per-sink switch and the level before passing the entry to each
 * sink. File writes run in order on one daemon thread, which picks today's file, renames it away
 * once the next entry would pass 5 MB, and trims the directory to the ten most recently modified
 * files. Settings live in volatile fields, so a change made on any thread is seen by later calls.
 * `init` must run with a context before file logging can be turned on.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.content.Context
import android.util.Log
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicLong

/**
 * 统一日志工具类
 * 支持控制台日志和文件日志记录功能
 * 提供日志文件管理、自动清理和多级日志控制
 */
object Logger {
    
    // ==================== 配置常量 ====================
    private const val MAX_TAG_LENGTH = 23
    private const val DEFAULT_TAG_PREFIX = "BluetoothLib"
    private const val DEFAULT_LOG_FILE_PREFIX = "bluetoothlib"
    private const val DEFAULT_LOG_DIR = "bluetoothlib_logs"
    /**
     * Both the cleanup filter and `getLogFiles` match on this suffix plus `logFilePrefix`, so
     * rotated files named prefix_date_millis.txt are counted and trimmed as well.
     */
    private const val DEFAULT_LOG_FILE_EXTENSION = ".txt"
    
    // 文件日志配置
    private const val MAX_FILE_SIZE = 5 * 1024 * 1024L // 5MB
    /**
     * Counts every matching file, including today's active one, not just rotated copies.
     */
    private const val MAX_FILE_COUNT = 10
    
    // ==================== 配置变量 ====================
    @Volatile private var isEnabled = true
    @Volatile private var isConsoleEnabled = true
    /**
     * Stays false unless `init` received both a context and `enableFileLog = true`.
     */
    @Volatile private var isFileEnabled = false
    
    /**
     * Levels compare by their numeric value, so a threshold of DEBUG lets DEBUG, INFO, WARN and
     * ERROR through and drops VERBOSE.
     */
    @Volatile private var consoleLogLevel = LogLevel.DEBUG
    @Volatile private var fileLogLevel = LogLevel.DEBUG
    
    @Volatile private var tagPrefix = DEFAULT_TAG_PREFIX
    @Volatile private var logFilePrefix = DEFAULT_LOG_FILE_PREFIX
    
    // ==================== 内部状态 ====================
    @Volatile private var context: Context? = null
    @Volatile private var logDir: File? = null
    /**
     * The executor sets this to null after rotation or clearing, so `getCurrentLogFilePath` can
     * return null until the next file write.
     */
    @Volatile private var currentLogFile: File? = null
    /**
     * Tracks bytes written to the active file so the code does not need to stat the file before
     * every write. It is reloaded from disk whenever the active file changes.
     */
    private val currentLogFileSize = AtomicLong(0)
    
    // 时间格式化器
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Only code running on the logger thread uses these formatters, so access to them is
     * serialized.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
    
    // 执行器
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "BluetoothLib-Logger").apply {
            // As a daemon, the logger thread does not keep the process alive at exit.
            isDaemon = true
        }
    }
    
    // ==================== 日志级别枚举 ====================
    enum class LogLevel(val value: Int) {
        /**
         * These values are the same as the matching `android.util.Log` priority constants.
         */
        VERBOSE(2),
        DEBUG(3),
        INFO(4),
        WARN(5),
        ERROR(6)
    }
    
    // ==================== 初始化方法 ====================
    
    /**
     * 初始化日志器
     * @param context Android上下文（用于创建日志文件目录）
     * @param enabled 是否启用日志
     * @param consoleLevel 控制台日志级别
     * @param fileLevel 文件日志级别
     * @param prefix Tag前缀
     * @param enableFileLog 是否启用文件日志
     * @param logDirName 日志目录名
     */
    fun init(
        context: Context? = null,
        enabled: Boolean = true,
        consoleLevel: LogLevel = LogLevel.DEBUG,
        fileLevel: LogLevel = LogLevel.DEBUG,
        prefix: String = DEFAULT_TAG_PREFIX,
        enableFileLog: Boolean = false,
        logDirName: String = DEFAULT_LOG_DIR
    ) {
        this.isEnabled = enabled
        this.consoleLogLevel = consoleLevel
        this.fileLogLevel = fileLevel
        this.tagPrefix = prefix
        // Without a context there is no directory for log files, so file logging is forced off.
        this.isFileEnabled = enableFileLog && context != null
        
        // The context and log directory are only stored here. A later `init` without a context
        // turns file logging off but keeps the earlier directory.
        if (this.isFileEnabled && context != null) {
            this.context = context.applicationContext
            initializeLogDir(logDirName)
        }
    }
    
    /**
     * 初始化日志目录
     */
    private fun initializeLogDir(dirName: String) {
        try {
            // The external cache is preferred, with the internal cache as a fallback. If both are
            // null, `logDir` stays unset and every file write is dropped.
            val baseDir = context?.externalCacheDir ?: context?.cacheDir
            baseDir?.let { dir ->
                logDir = File(dir, dirName).apply {
                    // `logDir` is set even if `mkdirs` fails. In that case `getCurrentLogFile`
                    // sees a missing directory and returns null.
                    if (!exists()) mkdirs()
                }
                // 清理旧的日志文件
                cleanupOldLogFiles()
            }
        } catch (e: Exception) {
            HostLoggerRegistry.get().e("Logger", "初始化日志目录失败: ${e.message}", e)
        }
    }
    
    // ==================== 文件日志管理 ====================
    
    /**
     * 获取当前日志文件
     */
    private fun getCurrentLogFile(): File? {
        val dir = logDir ?: return null
        if (!dir.exists()) return null
        
        // The file name is built from today's date, so the first write after midnight switches to
        // a new file. For example, bluetoothlib_2024-01-01.txt becomes
        // bluetoothlib_2024-01-02.txt.
        val today = dateFormat.format(Date())
        val fileName = "${logFilePrefix}_${today}${DEFAULT_LOG_FILE_EXTENSION}"
        val logFile = File(dir, fileName)
        
        // The byte count is reloaded only when the target file changes, which happens after a date
        // change or after rotation or clearing set `currentLogFile` to null.
        if (currentLogFile != logFile) {
            currentLogFile = logFile
            // 检查文件大小
            if (logFile.exists()) {
                currentLogFileSize.set(logFile.length())
            } else {
                currentLogFileSize.set(0)
            }
        }
        
        // 如果文件不存在，创建新文件
        if (!logFile.exists()) {
            // If creation fails, the method returns null and the caller drops the entry.
            try {
                logFile.createNewFile()
                currentLogFileSize.set(0)
            } catch (e: IOException) {
                return null
            }
        }
        
        return logFile
    }
    
    /**
     * 轮转日志文件
     */
    private fun rotateLogFile() {
        // Runs only on the logger thread, from `writeToFile`.
        val file = currentLogFile ?: return
        val today = dateFormat.format(Date())
        val timestamp = System.currentTimeMillis()
        // Adding the millisecond timestamp keeps several rotations on the same day from colliding
        // with each other or with the active daily name.
        val newFileName = "${logFilePrefix}_${today}_${timestamp}${DEFAULT_LOG_FILE_EXTENSION}"
        val newFile = File(logDir, newFileName)
        
        try {
            if (file.exists()) {
                file.renameTo(newFile)
            }
            // Clearing this forces the next `getCurrentLogFile` to reload the size of the file
            // that now sits at today's path.
            currentLogFile = null
            currentLogFileSize.set(0)
            
            // 清理旧文件
            cleanupOldLogFiles()
        } catch (e: Exception) {
            // 轮转失败，继续使用原文件
        }
    }
    
    /**
     * 清理旧的日志文件
     */
    private fun cleanupOldLogFiles() {
        try {
            val dir = logDir ?: return
            // Files are sorted oldest first by modification time, so the first entries are the
            // ones removed.
            val files = dir.listFiles { _, name ->
                name.startsWith(logFilePrefix) && name.endsWith(DEFAULT_LOG_FILE_EXTENSION)
            }?.sortedBy { it.lastModified() } ?: return
            
            // Example: with 12 matching files, deleteCount is 2, and the two oldest are deleted.
            if (files.size > MAX_FILE_COUNT) {
                val deleteCount = files.size - MAX_FILE_COUNT
                for (i in 0 until deleteCount) {
                    files[i].delete()
                }
            }
        } catch (e: Exception) {
            // 清理失败，忽略错误
        }
    }
    
    /**
     * 写入日志到文件
     */
    private fun writeToFile(level: LogLevel, tag: String, message: String, throwable: Throwable?) {
        // Only the enqueue happens on the caller's thread. Formatting, rotation and the disk write
        // run later, in submission order, on the single logger thread.
        try { executor.execute {
            try {
                val logFile = getCurrentLogFile() ?: return@execute
                val timestamp = timeFormat.format(Date())
                val levelString = when (level) {
                    LogLevel.VERBOSE -> "V"
                    LogLevel.DEBUG -> "D"
                    LogLevel.INFO -> "I"
                    LogLevel.WARN -> "W"
                    LogLevel.ERROR -> "E"
                }
                
                val logMessage = buildString {
                    append(timestamp)
                    append(" ")
                    append(levelString)
                    append("/")
                    append(tag)
                    append(": ")
                    append(message)
                    
                    throwable?.let { throwable ->
                        append("\n")
                        append(Log.getStackTraceString(throwable))
                    }
                    append("\n")
                }
                
                // 检查是否需要轮转
                val messageSize = logMessage.toByteArray().size.toLong()
                // Rotation happens before the write once the total would exceed 5,242,880 bytes.
                // Example: 5,242,800 already written plus a 100-byte entry gives 5,242,900, so the
                // file is rotated first.
                if (currentLogFileSize.get() + messageSize > MAX_FILE_SIZE) {
                    rotateLogFile()
                }
                // The local `logFile` still holds today's path. After a rotation the old file has
                // been renamed, so append mode creates a fresh file at that path.
                FileWriter(logFile, true).use { writer ->
                    writer.append(logMessage)
                    writer.flush()
                }
                // After a rotation the count was reset to 0, so it now equals just this entry's
                // size.
                currentLogFileSize.addAndGet(messageSize)
                
            } catch (e: Exception) {
                // Failures are reported through the host logger only while console output is on,
                // which keeps file errors out of the file path itself.
                if (isConsoleEnabled) {
                    HostLoggerRegistry.get().e("Logger", "写入日志文件失败: ${e.message}", e)
                }
            }
        } } catch (e: RejectedExecutionException) {
            // 执行器已释放，丢弃该条日志
        }
    }
    
    // ==================== 公共日志方法 ====================
    
    /**
     * 处理标签格式化
     */
    private fun formatTag(tag: String?): String {
        // A null tag gives just the prefix. Otherwise the result is prefix:tag.
        val formattedTag = if (tag != null) "$tagPrefix:$tag" else tagPrefix
        // Tags are cut to 23 characters. Example: "BluetoothLib:ConnectionManager" (30 characters)
        // becomes "BluetoothLib:Connection".
        return if (formattedTag.length > MAX_TAG_LENGTH) {
            formattedTag.substring(0, MAX_TAG_LENGTH)
        } else {
            formattedTag
        }
    }
    
    /**
     * 判断是否应该输出到控制台
     */
    private fun shouldLogToConsole(level: LogLevel): Boolean {
        // Output goes to the console only if the global switch, the console switch and the level
        // threshold all pass.
        return isEnabled && isConsoleEnabled && level.value >= consoleLogLevel.value
    }
    
    /**
     * 判断是否应该输出到文件
     */
    private fun shouldLogToFile(level: LogLevel): Boolean {
        return isEnabled && isFileEnabled && level.value >= fileLogLevel.value
    }
    
    /**
     * 信息日志
     */
    fun i(tag: String? = null, message: String, throwable: Throwable? = null) {
        val formattedTag = formatTag(tag)
        if (shouldLogToConsole(LogLevel.INFO)) {
            HostLoggerRegistry.get().i(formattedTag, message, throwable)
        }
        if (shouldLogToFile(LogLevel.INFO)) {
            writeToFile(LogLevel.INFO, formattedTag, message, throwable)
        }
    }
    
    /**
     * 警告日志
     */
    fun w(tag: String? = null, message: String, throwable: Throwable? = null) {
        val formattedTag = formatTag(tag)
        if (shouldLogToConsole(LogLevel.WARN)) {
            HostLoggerRegistry.get().w(formattedTag, message, throwable)
        }
        if (shouldLogToFile(LogLevel.WARN)) {
            writeToFile(LogLevel.WARN, formattedTag, message, throwable)
        }
    }
    
    /**
     * 调试日志
     */
    fun d(tag: String? = null, message: String, throwable: Throwable? = null) {
        val formattedTag = formatTag(tag)
        if (shouldLogToConsole(LogLevel.DEBUG)) {
            HostLoggerRegistry.get().d(formattedTag, message, throwable)
        }
        if (shouldLogToFile(LogLevel.DEBUG)) {
            writeToFile(LogLevel.DEBUG, formattedTag, message, throwable)
        }
    }
    
    /**
     * 错误日志
     */
    fun e(tag: String? = null, message: String, throwable: Throwable? = null) {
        val formattedTag = formatTag(tag)
        if (shouldLogToConsole(LogLevel.ERROR)) {
            HostLoggerRegistry.get().e(formattedTag, message, throwable)
        }
        if (shouldLogToFile(LogLevel.ERROR)) {
            writeToFile(LogLevel.ERROR, formattedTag, message, throwable)
        }
    }
    
    /**
     * 带方法名的信息日志
     */
    fun i(tag: String? = null, methodName: String, message: String) {
        // Because the method name comes first in the brackets, entries from the same method line
        // up. Unlike the `e` variant, this overload takes no throwable.
        i(tag, "[$methodName] $message")
    }
    
    /**
     * 带方法名的警告日志
     */
    fun w(tag: String? = null, methodName: String, message: String) {
        w(tag, "[$methodName] $message")
    }
    
    /**
     * 带方法名的调试日志
     */
    fun d(tag: String? = null, methodName: String, message: String) {
        d(tag, "[$methodName] $message")
    }
    
    /**
     * 带方法名的错误日志
     */
    fun e(tag: String? = null, methodName: String, message: String, throwable: Throwable? = null) {
        e(tag, "[$methodName] $message", throwable)
    }
    
    /**
     * 详细日志（VERBOSE级别）
     */
    fun v(tag: String? = null, message: String, throwable: Throwable? = null) {
        val formattedTag = formatTag(tag)
        if (shouldLogToConsole(LogLevel.VERBOSE)) {
            HostLoggerRegistry.get().v(formattedTag, message, throwable)
        }
        if (shouldLogToFile(LogLevel.VERBOSE)) {
            writeToFile(LogLevel.VERBOSE, formattedTag, message, throwable)
        }
    }
    
    // ==================== 配置管理方法 ====================
    
    /**
     * 启用日志
     */
    fun enable() {
        isEnabled = true
    }
    
    /**
     * 禁用日志
     */
    fun disable() {
        isEnabled = false
    }
    
    /**
     * 启用控制台日志
     */
    fun enableConsole() {
        isConsoleEnabled = true
    }
    
    /**
     * 禁用控制台日志
     */
    fun disableConsole() {
        isConsoleEnabled = false
    }
    
    /**
     * 启用文件日志
     */
    fun enableFile() {
        // This only re-enables file logging when an earlier `init` already stored a context and a
        // directory. Otherwise the call does nothing.
        if (context != null && logDir != null) {
            isFileEnabled = true
        }
    }
    
    /**
     * 禁用文件日志
     */
    fun disableFile() {
        isFileEnabled = false
    }
    
    /**
     * 检查日志是否启用
     */
    fun isEnabled(): Boolean = isEnabled
    
    /**
     * 检查控制台日志是否启用
     */
    fun isConsoleEnabled(): Boolean = isConsoleEnabled
    
    /**
     * 检查文件日志是否启用
     */
    fun isFileEnabled(): Boolean = isFileEnabled
    
    /**
     * 设置控制台日志级别
     */
    fun setConsoleLogLevel(level: LogLevel) {
        consoleLogLevel = level
    }
    
    /**
     * 设置文件日志级别
     */
    fun setFileLogLevel(level: LogLevel) {
        fileLogLevel = level
    }
    
    /**
     * 获取控制台日志级别
     */
    fun getConsoleLogLevel(): LogLevel = consoleLogLevel
    
    /**
     * 获取文件日志级别
     */
    fun getFileLogLevel(): LogLevel = fileLogLevel
    
    /**
     * 设置Tag前缀
     */
    fun setTagPrefix(prefix: String) {
        tagPrefix = prefix
    }
    
    /**
     * 获取Tag前缀
     */
    fun getTagPrefix(): String = tagPrefix
    
    // ==================== 文件日志工具方法 ====================
    
    /**
     * 获取日志文件列表
     */
    fun getLogFiles(): List<File> {
        return try {
            // This runs on the caller's thread and returns files newest first. It gives an empty
            // list when no directory is set or listing fails.
            logDir?.listFiles { _, name ->
                name.startsWith(logFilePrefix) && name.endsWith(DEFAULT_LOG_FILE_EXTENSION)
            }?.sortedByDescending { it.lastModified() } ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
    
    /**
     * 清空所有日志文件
     */
    fun clearAllLogFiles() {
        // Queued behind pending writes, so entries already submitted are written before the files
        // are deleted. The next write recreates today's file.
        try { executor.execute {
            try {
                getLogFiles().forEach { it.delete() }
                currentLogFile = null
                currentLogFileSize.set(0)
            } catch (e: Exception) {
                // 清空失败，忽略错误
            }
        } } catch (e: RejectedExecutionException) {
            // 执行器已释放，忽略
        }
    }
    
    /**
     * 获取当前日志文件路径
     */
    fun getCurrentLogFilePath(): String? = currentLogFile?.absolutePath
    
    /**
     * 获取日志目录路径
     */
    fun getLogDirectoryPath(): String? = logDir?.absolutePath
    
    /**
     * 释放资源
     */
    fun release() {
        // After shutdown, tasks already queued still run, while new writes and clears are rejected
        // and silently dropped. Nothing here restarts the executor.
        executor.shutdown()
    }
}
