/*
 * Logs a failed-file deletion exception, with its message, through appendLog.
 */
package com.fenrozo.smartwatch.app.utils

suspend fun FtpManager.AppendLog(e: Exception) {
    appendLog("删除失败文件异常: ${e.message}")
}
