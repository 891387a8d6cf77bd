package com.fenrozo.filetransfer.model

/**
 * The generated equals compares rawNameBytes by array reference, not content.
 */
data class FileEntry(
    val name: String,
    val isDirectory: Boolean,  // true=Directory, false=File
    /** [FileType.value] of the entry */
    val fileType: Byte = 0,
    /**
     * Name bytes as received, if available.
     */
    val rawNameBytes: ByteArray? = null
)
