/*
 * Log backend that drops messages when it is disabled or when they fall below minLevel. It passes
 * the rest, with their tag unchanged, to whatever logger HostLoggerRegistry returns at the moment
 * of the call.
 */
package com.fenrozo.filetransfer.log

import com.fenrozo.gadgets.log.api.HostLoggerRegistry

/**
 * 默认日志实现：仅转发至 [HostLoggerRegistry]，不在 SDK 内判断输出后端。
 */
class DefaultFileTransferLogger(
    var enabled: Boolean = true,
    var minLevel: LogLevel = LogLevel.DEBUG,
    var tagPrefix: String = DEFAULT_TAG_PREFIX,
) : FileTransferLogger {

    companion object {
        const val DEFAULT_TAG_PREFIX: String = "FtpLib"
    }

    enum class LogLevel(val value: Int) {
        VERBOSE(2),
        DEBUG(3),
        INFO(4),
        WARN(5),
        ERROR(6)
    }

    /**
     * A level passes when its value is at least minLevel's: with minLevel INFO (4), d at DEBUG (3)
     * is dropped and w at WARN (5) goes through.
     */
    private fun shouldLog(level: LogLevel): Boolean = enabled && level.value >= minLevel.value

    override fun e(tag: String, message: String) {
        if (shouldLog(LogLevel.ERROR)) HostLoggerRegistry.get().e(tag, message)
    }

    /**
     * The throwable, which may be null, is passed unchanged to the host logger.
     */
    override fun e(tag: String, message: String, throwable: Throwable?) {
        if (shouldLog(LogLevel.ERROR)) HostLoggerRegistry.get().e(tag, message, throwable)
    }

    override fun d(tag: String, message: String) {
        if (shouldLog(LogLevel.DEBUG)) HostLoggerRegistry.get().d(tag, message)
    }

    override fun i(tag: String, message: String) {
        if (shouldLog(LogLevel.INFO)) HostLoggerRegistry.get().i(tag, message)
    }

    override fun w(tag: String, message: String) {
        if (shouldLog(LogLevel.WARN)) HostLoggerRegistry.get().w(tag, message)
    }
}
