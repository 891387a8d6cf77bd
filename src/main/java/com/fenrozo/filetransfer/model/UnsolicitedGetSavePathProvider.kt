package com.fenrozo.filetransfer.model

/**
 * Supplies a save path for an incoming GET stream that has no pending request.
 * May return null when no path is available.
 */
fun interface UnsolicitedGetSavePathProvider {
    fun resolveSavePath(
        fileName: String,
        fileSize: Long,
        fileType: Byte,
        transferPurpose: TransferPurpose
    ): String?
}
