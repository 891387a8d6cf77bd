/*
 * Maps each one-byte verification status to an enum entry; fromByte returns null for any unknown
 * byte.
 */
package com.fenrozo.filetransfer.model

enum class VerificationResult(val value: Byte) {
    SUCCESS(0),
    CHECKSUM_ERROR(1),
    FILE_SIZE_ERROR(2),
    CHUNK_MISSING(3),
    CHUNK_ORDER_ERROR(4),
    FILE_HEADER_ERROR(5);

    companion object {
        fun fromByte(value: Byte): VerificationResult? = entries.find { it.value == value }
    }
}
