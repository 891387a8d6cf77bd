/*
 * Maps each level method to the matching android.util.Log constant and hands it to GadgetsLog.log,
 * so Java and Kotlin callers share static calls. file() ignores the level and logs the message
 * twice.
 */
package com.fenrozo.smartwatch.app.logging

import android.util.Log
import com.fenrozo.gadgets.log.GadgetsLog
import kotlin.jvm.JvmStatic

/**
 * 应用统一日志入口：经 [GadgetsLog] 写 logcat，并按其配置写入主机环形日志文件
 * （[GadgetsLoggingBootstrap.hostLogFile]，隐私同意后生效）。
 */
object AppLog {
    @JvmStatic fun v(tag: String, msg: String) = GadgetsLog.log(Log.VERBOSE, tag, msg)
    @JvmStatic fun d(tag: String, msg: String) = GadgetsLog.log(Log.DEBUG, tag, msg)
    @JvmStatic fun i(tag: String, msg: String) = GadgetsLog.log(Log.INFO, tag, msg)
    @JvmStatic @JvmOverloads fun w(tag: String, msg: String, t: Throwable? = null) = GadgetsLog.log(Log.WARN, tag, msg, t)
    @JvmStatic @JvmOverloads fun e(tag: String, msg: String, t: Throwable? = null) = GadgetsLog.log(Log.ERROR, tag, msg, t)

    /** 不论级别，写入日志文件（同时打印到 logcat）。 */
    @JvmStatic
    fun file(tag: String, msg: String) {
        // Log.i writes to logcat directly, independent of GadgetsLog's settings, before
        // GadgetsLog.file handles the file line.
        Log.i(tag, msg)
        GadgetsLog.file(tag, msg)
    }
}
