/*
 * Supplies the process-wide logger: the explicit logger when one is set, otherwise a lazily built
 * DefaultFileTransferLogger at DEBUG level. The chosen source is wrapped in a
 * CachedFileTransferLogger. That wrapper is cached and reused until the source changes identity or
 * setLogger clears it.
 */
package com.fenrozo.filetransfer.log

/**
 * 文件传输日志门面：默认 [DefaultFileTransferLogger]（转发至 [HostLoggerRegistry]，不读取 loglevel）。
 * [setLogger] 可覆盖默认实现。
 */
object FileTransferLog {
    @Volatile
    private var explicitLogger: FileTransferLogger? = null

    @Volatile
    private var wrapperLogger: FileTransferLogger? = null

    @Volatile
    private var wrappedSource: FileTransferLogger? = null

    private fun createDefaultLogger(): DefaultFileTransferLogger =
        DefaultFileTransferLogger(
            enabled = true,
            minLevel = DefaultFileTransferLogger.LogLevel.DEBUG,
        )

    private val defaultLoggerLazy = lazy { createDefaultLogger() }

    private fun resolveDefaultLogger(): FileTransferLogger = defaultLoggerLazy.value

    /**
     * Passing null reverts to the default logger; clearing the cached wrapper makes the next read
     * of logger wrap the new source.
     */
    fun setLogger(logger: FileTransferLogger?) {
        explicitLogger = logger
        wrapperLogger = null
        wrappedSource = null
    }

    val logger: FileTransferLogger
        get() {
            val source = explicitLogger ?: resolveDefaultLogger()
            val cachedWrapper = wrapperLogger
            val wrappedCacheSource = wrappedSource
            // Lock-free fast path; the check is repeated under the lock because another thread may
            // have rebuilt the wrapper for a different source in the meantime.
            if (cachedWrapper != null && wrappedCacheSource === source) {
                return cachedWrapper
            }
            return synchronized(this) {
                if (wrapperLogger == null || wrappedSource !== source) {
                    val created = CachedFileTransferLogger(source)
                    wrapperLogger = created
                    wrappedSource = source
                    created
                } else {
                    wrapperLogger!!
                }
            }
        }

    /**
     * 便于宿主调整 SDK 内置默认 logger。
     */
    val defaultAndroidLogger: DefaultFileTransferLogger
        get() = resolveDefaultLogger() as DefaultFileTransferLogger
}
