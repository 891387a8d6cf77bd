package com.fenrozo.filetransfer.transport

/**
 * Transport integration point.
 */
fun interface TransportHook {
    /**
     * Returns nothing, so a caller gets no delivery result from this call.
     */
    fun send(data: ByteArray)
}
