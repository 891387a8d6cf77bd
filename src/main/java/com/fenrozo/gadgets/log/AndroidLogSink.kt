/*
 * Maps each sink level onto the logcat call of the same letter and passes the throwable through,
 * so Log appends its stack trace when one is given. The class is open, so a subclass can replace
 * single levels.
 */
package com.fenrozo.gadgets.log

import android.util.Log

/** [LogSink] over [android.util.Log] (logcat); it keeps no file. */
open class AndroidLogSink : LogSink {
    override fun d(tag: String, message: String, throwable: Throwable?) { Log.d(tag, message, throwable) }
    override fun i(tag: String, message: String, throwable: Throwable?) { Log.i(tag, message, throwable) }
    override fun v(tag: String, message: String, throwable: Throwable?) { Log.v(tag, message, throwable) }
    override fun w(tag: String, message: String, throwable: Throwable?) { Log.w(tag, message, throwable) }
    override fun e(tag: String, message: String, throwable: Throwable?) { Log.e(tag, message, throwable) }
}
