@file:JvmName("BaseEventKt")

package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

private const val REJECTED_PAYLOAD_HEX_LIMIT = 256

/** Space-separated uppercase two-digit hex of at most [limit] bytes; longer payloads
 *  get a truncation note with their full size. */
fun formatRejectedPayloadHex(payload: ByteArray, limit: Int = REJECTED_PAYLOAD_HEX_LIMIT): String {
    // An empty payload yields an empty string. A negative limit makes the capacity below negative,
    // which throws.
    val count = minOf(payload.size, limit)
    // Two hex digits plus one separator per byte.
    val sb = StringBuilder(count * 3)
    for (i in 0 until count) {
        if (i > 0) sb.append(' ')
        // Masking maps a signed byte to 0..255, so -1 prints as FF.
        sb.append("%02X".format(payload[i].toInt() and 0xFF))
    }
    val hex = sb.toString()
    // With limit 256, a 300-byte payload gives 256 hex bytes followed by " ...(truncated 300)".
    return if (payload.size > limit) "$hex ...(truncated ${payload.size})" else hex
}

/** Record why an inbound frame was rejected and its raw bytes as hex. First writer wins. */
fun BaseEvent.noteRejectedPayload(payload: ByteArray, reason: String) {
    // Each field is kept once set, so later rejections never overwrite the first reason or
    // payload.
    if (rejectedReason == null) rejectedReason = reason
    if (rejectedPayloadHex == null) rejectedPayloadHex = formatRejectedPayloadHex(payload)
}
