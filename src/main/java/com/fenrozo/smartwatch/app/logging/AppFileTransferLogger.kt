/*
 * Implements FileTransferLogger by passing each call's tag and message unchanged to the AppLog
 * method of the same level. The error overload also forwards its throwable, which may be null.
 */
package com.fenrozo.smartwatch.app.logging

import com.fenrozo.filetransfer.log.FileTransferLogger

/** 文件传输库的日志转入 [AppLog]。 */
class AppFileTransferLogger : FileTransferLogger {
    override fun d(tag: String, message: String) = AppLog.d(tag, message)
    override fun i(tag: String, message: String) = AppLog.i(tag, message)
    override fun w(tag: String, message: String) = AppLog.w(tag, message)
    override fun e(tag: String, message: String) = AppLog.e(tag, message)
    override fun e(tag: String, message: String, throwable: Throwable?) = AppLog.e(tag, message, throwable)
}
