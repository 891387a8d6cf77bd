/*
 * Moves a file progress event onto the main thread and hands the name, progress value and total
 * size to FileProgressApply.
 */
package com.fenrozo.smartwatch.app.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 文件进度更新
 */
internal class FileProgressUpdate(
    private val manager: FtpManager,
    private val fileName: String,
    private val progress: Float,
    private val totalSize: Long
) {
    /**
     * Suspends until the main-thread work finishes.
     */
    suspend fun invoke() {
        withContext(Dispatchers.Main){
            FileProgressApply(manager, fileName, progress, totalSize).invoke()
        }
    }
}
