/*
 * Runs FileStartLog on the main thread, so its writes to the manager's progress and timeout happen
 * there. invoke suspends until they finish.
 */
package com.fenrozo.smartwatch.app.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 文件开始更新
 */
internal class FileStartUpdate(
    private val manager: FtpManager,
    private val fileSize: Long,
    private val fileName: String,
    private val index: Int,
    private val total: Int
) {
    suspend fun invoke() {
        withContext(Dispatchers.Main){
            FileStartLog(manager, fileSize, fileName, index, total).invoke()
        }
    }
}
