/*
 * Adapts the nullable HostLogger calls to GadgetsLog. Each level becomes the matching
 * android.util.Log priority, so GadgetsLog's priority thresholds and its on-disk copy apply to
 * library lines as well.
 */
package com.fenrozo.gadgets.log

import android.util.Log
import com.fenrozo.gadgets.log.api.HostLogger

/** The [HostLogger] that the libraries get from the registry: it forwards every line to [GadgetsLog]. */
class GadgetsLogHostLogger : HostLogger {
    /**
     * String templates turn a null tag or message into the text null instead of failing, e.g.
     * d(null, null, t) logs the tag "null" with the message "null".
     */
    override fun d(tag: String?, msg: String?, t: Throwable?) = GadgetsLog.log(Log.DEBUG, "$tag", "$msg", t)
    override fun v(tag: String?, msg: String?, t: Throwable?) = GadgetsLog.log(Log.VERBOSE, "$tag", "$msg", t)
    override fun i(tag: String?, msg: String?, t: Throwable?) = GadgetsLog.log(Log.INFO, "$tag", "$msg", t)
    override fun w(tag: String?, msg: String?, t: Throwable?) = GadgetsLog.log(Log.WARN, "$tag", "$msg", t)
    override fun e(tag: String?, msg: String?, t: Throwable?) = GadgetsLog.log(Log.ERROR, "$tag", "$msg", t)
    /**
     * Goes through GadgetsLog.file, which skips the priority thresholds and only checks that
     * logging is enabled.
     */
    override fun file(tag: String?, logs: String?) = GadgetsLog.file("$tag", "$logs")
}
