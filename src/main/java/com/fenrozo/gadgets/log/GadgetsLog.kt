package com.fenrozo.gadgets.log

import android.util.Log
import kotlin.jvm.JvmStatic

/**
 * Process-wide log switch of the libraries and the app: every line goes to the installed [LogSink]
 * when its priority reaches [GadgetsLogConfig.minPriority], and to [LogSink.file] (the on-disk log)
 * when it reaches [GadgetsLogConfig.fileMinPriority]. Until [install] runs, lines go to logcat only.
 */
object GadgetsLog {
    @Volatile
    private var sink: LogSink = AndroidLogSink()

    @Volatile
    var config: GadgetsLogConfig = GadgetsLogConfig()
        private set

    @JvmStatic
    fun install(sink: LogSink, config: GadgetsLogConfig) {
        this.sink = sink
        this.config = config
    }

    @JvmStatic
    fun updateConfig(config: GadgetsLogConfig) {
        this.config = config
    }

    @JvmStatic
    fun log(priority: Int, tag: String, message: String, throwable: Throwable? = null) {
        val c = config
        if (!c.enabled) return
        val s = sink
        if (priority >= c.minPriority) {
            when (priority) {
                Log.VERBOSE -> s.v(tag, message, throwable)
                Log.DEBUG -> s.d(tag, message, throwable)
                Log.INFO -> s.i(tag, message, throwable)
                Log.WARN -> s.w(tag, message, throwable)
                else -> s.e(tag, message, throwable)
            }
        }
        if (priority >= (c.fileMinPriority ?: c.minPriority)) {
            val level = "VVVDIWEA"[priority.coerceIn(Log.VERBOSE, Log.ASSERT)]
            s.file(tag, if (throwable == null) "$level $message" else "$level $message\n${Log.getStackTraceString(throwable)}")
        }
    }

    /** A line meant for the on-disk log whatever its priority (e.g. [com.fenrozo.gadgets.log.api.HostLogger.file]). */
    @JvmStatic
    fun file(tag: String, message: String) {
        if (config.enabled) sink.file(tag, message)
    }
}
