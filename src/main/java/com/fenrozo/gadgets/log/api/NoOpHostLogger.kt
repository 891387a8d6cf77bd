package com.fenrozo.gadgets.log.api

/** Default of [HostLoggerRegistry] until the host installs its logger: drops every line. */
object NoOpHostLogger : HostLogger {
    override fun d(tag: String?, msg: String?, t: Throwable?) {}
    override fun v(tag: String?, msg: String?, t: Throwable?) {}
    override fun i(tag: String?, msg: String?, t: Throwable?) {}
    override fun w(tag: String?, msg: String?, t: Throwable?) {}
    override fun e(tag: String?, msg: String?, t: Throwable?) {}
    override fun file(tag: String?, logs: String?) {}
}
