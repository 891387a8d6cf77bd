package com.fenrozo.filetransfer.model

interface PutResponseCallback {
    /** @param chunkSize chunk size granted by PUT_RESPONSE */
    fun onPutAccepted(chunkSize: Int)
    fun onPutRejected(reason: Byte)
}
