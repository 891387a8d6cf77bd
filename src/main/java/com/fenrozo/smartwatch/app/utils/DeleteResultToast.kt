/*
 * Logs a localized deleted or delete-failed message for the named file, chosen by the current
 * element of the shared boolean reference.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R

import kotlin.jvm.internal.Ref

suspend fun FtpManager.AppendLog(success: Ref.BooleanRef, name: String) {
    if (success.element) {
        appendLog(UIHelper.getString(R.string.ftp_file_deleted, name))
    } else {
        appendLog(UIHelper.getString(R.string.ftp_file_delete_failed, name))
    }
}
