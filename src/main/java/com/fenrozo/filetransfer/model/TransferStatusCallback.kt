/*
 * Receives a transfer status change together with a text message.
 */
package com.fenrozo.filetransfer.model

interface TransferStatusCallback {
    fun onStatusChanged(status: TransferStatus, message: String)
}
