/*
 * Reports whether a GET was accepted, with size and type, or rejected.
 */
package com.fenrozo.filetransfer.model

interface GetResponseCallback {
    fun onGetAccepted(fileSize: Long, fileType: Byte)
    fun onGetRejected(errorCode: Byte)
}
