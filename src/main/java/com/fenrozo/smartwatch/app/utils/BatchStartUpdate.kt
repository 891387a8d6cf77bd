package com.fenrozo.smartwatch.app.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the batch start step on the main thread.
 */
internal class BatchStartUpdate(
    private val manager: FtpManager,
    private val fileNameLength: Int
) {
    suspend fun invoke() {
        // StartBatchDownload is built and run entirely on the main dispatcher, and the caller
        // suspends until it returns.
        withContext(Dispatchers.Main) {
            StartBatchDownload(manager, fileNameLength).invoke()
        }
    }
}
