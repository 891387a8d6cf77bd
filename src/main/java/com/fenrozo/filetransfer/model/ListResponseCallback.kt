/*
 * Delivers a LIST result as file entries, or an error byte.
 */
package com.fenrozo.filetransfer.model

interface ListResponseCallback {
    fun onListResponse(entries: List<FileEntry>)
    fun onListError(errorCode: Byte)
}
