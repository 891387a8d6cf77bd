/*
 * Describes one file for transfer; the path may be null and the purpose defaults to DEFAULT.
 */
package com.fenrozo.filetransfer.model

import com.fenrozo.filetransfer.protocol.ProtocolDefinitions

data class FileInfo(
    val fileSize: Long,
    val fileType: FileType,
    val fileName: String,
    val filePath: String? = null,
    val chunkSize: Int = ProtocolDefinitions.DEFAULT_CHUNK_SIZE, // Default 5KB
    val transferPurpose: TransferPurpose = TransferPurpose.DEFAULT
)
