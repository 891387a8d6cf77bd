/*
 * Batch import listener; each method defaults to doing nothing, so implementers override only the
 * events they need.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

interface BatchImportCallbacks {
    fun onFileSuccess(fileName: String) {}
    fun onFileError(fileName: String, message: String) {}
    fun onBatchProgress(current: Int, total: Int, fileName: String) {}
    fun onBatchComplete(successCount: Int, failCount: Int) {}
}
