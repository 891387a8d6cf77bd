/*
 * Logs the start of one file in a batch, switching to the main dispatcher so that
 * appendFileStartLog runs there.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DebugFtpViewModel.downloadFilesOnFileStart(index: Int, total: Int, fileName: String) {
    withContext(Dispatchers.Main) {
        appendFileStartLog(index, total, fileName)
    }
}
