package com.fenrozo.filetransfer.model

/**
 * Wire values for the list-by-file-type filter.
 */
enum class ListFileTypeFilter(val value: Byte) {
    /**
     * Here 0x00 selects every type, where FileType uses 0x00 for UNKNOWN.
     */
    ALL(0x00),
    IMAGE(0x01),
    VIDEO(0x02),
    ANIMATION(0x03),
    AUDIO(0x04),
    DOCUMENT(0x05),
    BINARY(-1) // 0xFF
}
