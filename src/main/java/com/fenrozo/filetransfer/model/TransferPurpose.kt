/*
 * Transfer purposes with one-byte codes, looked up by code.
 */
package com.fenrozo.filetransfer.model

enum class TransferPurpose(val value: Byte) {
    DEFAULT(0x00),
    VISION(0x01),
    VISUAL_QA(0x02),
    PHOTO_TRANSLATION(0x03);

    companion object {
        /**
         * Returns null when no purpose has that byte.
         */
        fun fromByte(value: Byte): TransferPurpose? =
            entries.firstOrNull { it.value == value }
    }
}
