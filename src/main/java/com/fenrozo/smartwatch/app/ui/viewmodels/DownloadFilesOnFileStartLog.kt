/*
 * Appends one start-of-file log line showing index/total and then the file name.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

fun DebugFtpViewModel.appendFileStartLog(index: Int, total: Int, fileName: String) {
    appendLog("下载进度: $index/$total - $fileName")
}
