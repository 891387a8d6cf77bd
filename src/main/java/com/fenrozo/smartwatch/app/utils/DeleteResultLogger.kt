/*
 * Logs whether removing the file of a failed download at path succeeded.
 */
package com.fenrozo.smartwatch.app.utils

suspend fun FtpManager.AppendLog(success: Boolean, path: String) {
    if (success) {
        appendLog("已删除下载失败的文件: $path")
    } else {
        appendLog("删除失败文件时出错: $path")
    }
}
