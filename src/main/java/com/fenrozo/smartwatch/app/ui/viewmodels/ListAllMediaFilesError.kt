/*
 * Reports a media-listing failure to the log and, if one is given, to the callback.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

fun DebugFtpViewModel.showMediaFilesError(errorMsg: String, callback: DebugFtpViewModel.FileListCallback?) {
    appendLog(errorMsg)
    callback?.onFileListError(errorMsg)
}
