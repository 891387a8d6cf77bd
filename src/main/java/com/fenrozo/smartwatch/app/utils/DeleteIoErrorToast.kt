/*
 * Logs a localized deletion-error message for the named file; a null exception message becomes an
 * empty string.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R

import java.io.IOException

suspend fun FtpManager.AppendLog(name: String, e: IOException) {
    appendLog(
        UIHelper.getString(R.string.ftp_file_delete_exception, name, e.message ?: "")
    )
}
