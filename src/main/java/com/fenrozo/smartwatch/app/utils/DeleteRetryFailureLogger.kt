/*
 * Logs one failed deletion attempt with the attempt counter's current value, code, message and
 * path.
 */
package com.fenrozo.smartwatch.app.utils

import kotlin.jvm.internal.Ref

suspend fun FtpManager.AppendLog(attempt: Ref.IntRef, code: Int, msg: String?, path: String) {
    appendLog("删除失败[尝试${attempt.element}] code=$code msg=${msg ?: ""} path=$path")
}
