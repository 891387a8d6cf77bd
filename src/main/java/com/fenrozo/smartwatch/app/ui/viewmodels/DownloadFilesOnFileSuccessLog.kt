/*
 * Appends the log line recorded when a single file has finished downloading.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

fun DebugFtpViewModel.appendFileSuccessLog(fileName: String) {
    appendLog("下载完成: $fileName")
}
