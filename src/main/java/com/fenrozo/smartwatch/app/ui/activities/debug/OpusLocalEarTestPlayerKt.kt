/*
 * Builds the Opus identification header that is passed to the decoder as csd-0, and formats short
 * hex previews of byte arrays for logging.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 构造 OpusHead（csd-0）。声道数限制在 1..2，采样率与 STREAM_START 一致。
 */
internal fun buildOpusHead(sampleRate: Int, channels: Int): ByteArray {
    val c = channels.coerceIn(1, 2).toByte()
    // 19 little-endian bytes: magic, version 1, channel count, zero pre-skip, sample rate, zero
    // output gain, mapping family 0.
    return ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("OpusHead".toByteArray(Charsets.US_ASCII))
        put(1.toByte())
        put(c)
        putShort(0)
        putInt(sampleRate)
        putShort(0)
        put(0)
    }.array()
}

/**
 * Shows at most maxBytes bytes as lowercase hex separated by spaces and adds an ellipsis when cut;
 * e.g. 20 bytes show 16.
 */
internal fun ByteArray.toHexPreview(maxBytes: Int = 16): String {
    val n = minOf(maxBytes, size)
    val sb = StringBuilder(n * 3)
    for (i in 0 until n) {
        if (i > 0) sb.append(' ')
        sb.append(String.format("%02x", this[i].toInt() and 0xff))
    }
    if (size > n) sb.append(" …")
    return sb.toString()
}
