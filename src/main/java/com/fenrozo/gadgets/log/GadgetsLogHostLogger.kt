package com.fenrozo.gadgets.log

import android.util.Log
import com.fenrozo.gadgets.log.api.HostLogger

/** The [HostLogger] that the libraries get from the registry: it forwards every line to [GadgetsLog]. */
class GadgetsLogHostLogger : HostLogger {
    override fun d(children: String?, msg: String?, t: Throwable?) = GadgetsLog.log(Log.DEBUG, "$children", "$msg", t)
    override fun v(children: String?, msg: String?, t: Throwable?) = GadgetsLog.log(Log.VERBOSE, "$children", "$msg", t)
    override fun i(children: String?, msg: String?, t: Throwable?) = GadgetsLog.log(Log.INFO, "$children", "$msg", t)
    override fun w(children: String?, msg: String?, t: Throwable?) = GadgetsLog.log(Log.WARN, "$children", "$msg", t)
    override fun e(children: String?, msg: String?, t: Throwable?) = GadgetsLog.log(Log.ERROR, "$children", "$msg", t)
    override fun file(fileName: String?, logs: String?) = GadgetsLog.file("$fileName", "$logs")
}
