/*
 * Locates one audio chunk by byte offset in the file and byte size, with its timestamp in
 * milliseconds.
 */
package com.fenrozo.smartwatch.app.media

data class AviAudioChunk(
    val fileOffset: Long,
    val size: Int,
    val timestampMs: Long
)
