/*
 * File categories with their one-byte wire codes; BINARY uses the byte -1.
 */
package com.fenrozo.filetransfer.model

enum class FileType(val value: Byte) {
    UNKNOWN(0x00),
    IMAGE(0x01),
    VIDEO(0x02),
    ANIMATION(0x03),
    AUDIO(0x04),
    DOCUMENT(0x05),
    BINARY(-1) // 0xFF
}
