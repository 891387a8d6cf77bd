package com.fenrozo.gadgets.log

/**
 * Implementations get each message with its tag. The throwable is optional and may be null.
 */
interface LogSink {
    fun d(tag: String, message: String, throwable: Throwable? = null)
    fun i(tag: String, message: String, throwable: Throwable? = null)
    fun v(tag: String, message: String, throwable: Throwable? = null)
    fun w(tag: String, message: String, throwable: Throwable? = null)
    fun e(tag: String, message: String, throwable: Throwable? = null)
    /** Records a line meant for the on-disk log file; does nothing by default. */
    fun file(tag: String, message: String) {}
}
