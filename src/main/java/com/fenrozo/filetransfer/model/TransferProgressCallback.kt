/*
 * Receives transfer progress as byte counts and a whole-number percentage.
 */
package com.fenrozo.filetransfer.model

interface TransferProgressCallback {
    fun onProgress(sentOrReceivedBytes: Long, totalBytes: Long, progressPercent: Int)
}
