/*
 * Reports a download failure to the log and, if one is given, to the caller's callback.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

fun DebugFtpViewModel.logDownloadError(errorMsg: String, callback: DebugFtpViewModel.DownloadCallback?) {
    appendLog(errorMsg)
    callback?.onDownloadError(errorMsg)
}
