package com.fenrozo.gadgets.log.api

/** Default of [HostLoggerRegistry] until the host installs its logger: drops every line. */
object NoOpHostLogger : HostLogger {
    override fun d(children: String?, msg: String?, t: Throwable?) {}
    override fun v(children: String?, msg: String?, t: Throwable?) {}
    override fun i(children: String?, msg: String?, t: Throwable?) {}
    override fun w(children: String?, msg: String?, t: Throwable?) {}
    override fun e(children: String?, msg: String?, t: Throwable?) {}
    override fun file(fileName: String?, logs: String?) {}
}
