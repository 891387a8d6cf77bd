/*
 * Receives a transfer error as a text message.
 */
package com.fenrozo.filetransfer.model

interface TransferErrorCallback {
    fun onError(message: String)
}
