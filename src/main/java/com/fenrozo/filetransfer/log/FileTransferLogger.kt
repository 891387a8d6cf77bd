/*
 * Logging contract for file-transfer code: four levels take a tag and a message, and an error
 * overload also carries an optional throwable.
 */
package com.fenrozo.filetransfer.log

/** 文件传输库的日志接口，由 [FileTransferLog.logger] 提供。 */
interface FileTransferLogger {
    fun d(tag: String, message: String)
    fun i(tag: String, message: String)
    fun w(tag: String, message: String)
    fun e(tag: String, message: String)
    fun e(tag: String, message: String, throwable: Throwable?)
}
