/*
 * Renders a byte array as space-separated uppercase hex pairs, truncated at maxBytes with a
 * total-size suffix appended.
 */
package com.fenrozo.filetransfer.service

import kotlin.collections.joinToString
import kotlin.collections.take

internal fun ByteArray.formatHexPreview(maxBytes: Int = 128): String {
    val sample = take(minOf(size, maxBytes))
    val preview = sample.joinToString(" ") { "%02X".format(it.toInt() and 0xFF) }
    return if (size > maxBytes) "$preview ... ($size bytes total)" else preview
}
