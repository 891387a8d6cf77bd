package com.fenrozo.filetransfer.model

/**
 * Reports whether a transfer for a [TransferPurpose] is active.
 */
fun interface GetTransferPurposeActivityCallback {
    /**
     * As a fun interface, it can be passed as a Kotlin lambda.
     */
    fun onGetTransferActive(purpose: TransferPurpose, active: Boolean)
}
