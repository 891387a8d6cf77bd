/*
 * Reports a DELE request's outcome: success, or failure carrying an error byte.
 */
package com.fenrozo.filetransfer.model

interface DeleResponseCallback {
    fun onDeleSuccess()
    fun onDeleError(errorCode: Byte)
}
