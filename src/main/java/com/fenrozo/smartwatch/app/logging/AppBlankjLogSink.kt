/*
 * Extends AndroidLogSink so its file output also goes through a RingBoundedFileWriter. By default
 * the writer targets GadgetsLoggingBootstrap.hostLogFile(), and another writer can be passed in
 * instead.
 */
package com.fenrozo.smartwatch.app.logging

import com.fenrozo.gadgets.log.AndroidLogSink
import com.fenrozo.gadgets.log.RingBoundedFileWriter

/**
 * 隐私同意后的日志输出：logcat 之外，把文件行写入主机环形日志 [GadgetsLoggingBootstrap.hostLogFile]。
 */
class AppBlankjLogSink(
    private val writer: RingBoundedFileWriter = RingBoundedFileWriter(GadgetsLoggingBootstrap.hostLogFile()),
) : AndroidLogSink() {
    override fun file(tag: String, message: String) {
        writer.appendFileLine(tag, message)
    }
}
