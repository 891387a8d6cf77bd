/*
 * Holds one indexed chunk of file bytes and its checksum, compared as a value.
 */
package com.fenrozo.filetransfer.model

data class FileDataChunk(
    val data: ByteArray,
    val chunkIndex: Int,
    val checksum: Long
) {
    // Compares the chunk bytes by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FileDataChunk
        if (!data.contentEquals(other.data)) return false
        if (chunkIndex != other.chunkIndex) return false
        return checksum == other.checksum
    }

    /**
     * Hashes the same three fields that equals compares, with the byte array hashed by content, so
     * chunks equal under equals also hash equally in sets and maps.
     */
    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + chunkIndex
        result = 31 * result + checksum.hashCode()
        return result
    }
}
