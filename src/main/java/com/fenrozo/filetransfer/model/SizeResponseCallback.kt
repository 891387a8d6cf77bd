/*
 * Reports a SIZE query's file size, or an error byte.
 */
package com.fenrozo.filetransfer.model

interface SizeResponseCallback {
    fun onSizeSuccess(fileSize: Long)
    fun onSizeError(errorCode: Byte)
}
