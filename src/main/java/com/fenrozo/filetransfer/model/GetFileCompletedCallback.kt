/*
 * Receives the name, save path, type, size and purpose of a completed GET.
 */
package com.fenrozo.filetransfer.model

interface GetFileCompletedCallback {
    fun onGetFileCompleted(fileName: String, savePath: String, fileType: Byte, fileSize: Long, transferPurpose: TransferPurpose)
}
