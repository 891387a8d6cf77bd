/*
 * Holds one video frame's file position, byte length and timestamp.
 */
package com.fenrozo.smartwatch.app.media

data class AviVideoFrame(
    val fileOffset: Long,
    val size: Int,
    val timestampMs: Long
)
