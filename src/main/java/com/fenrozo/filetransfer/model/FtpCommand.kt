/*
 * One-byte command codes: generic transfer control from 0x00 to 0x0E, then request and response
 * pairs for list, put, get, size and delete.
 */
package com.fenrozo.filetransfer.model

object FtpCommand {
    // Generic Transfer Commands
    const val TRANSFER_START: Byte = 0x00
    const val TRANSFER_STOP: Byte = 0x01
    const val TRANSFER_ACK: Byte = 0x02
    const val TRANSFER_NACK: Byte = 0x03
    const val NEXT_CHUNK_REQUEST: Byte = 0x04
    const val RETRY_REQUEST: Byte = 0x05
    const val TRANSFER_COMPLETE: Byte = 0x06
    const val FILE_DATA: Byte = 0x0A
    const val VERIFICATION_RESULT: Byte = 0x0E

    // Specific Function Commands
    const val LIST = 0x10.toByte()
    /**
     * Each response code is its request code plus one, for example LIST 0x10 and LIST_RESPONSE
     * 0x11.
     */
    const val LIST_RESPONSE = 0x11.toByte()

    const val PUT = 0x20.toByte()
    const val PUT_RESPONSE = 0x21.toByte()

    const val GET = 0x30.toByte()
    const val GET_RESPONSE = 0x31.toByte()

    /**
     * SIZE is 0x50 though it is declared before DELE at 0x40, so declaration order here does not
     * follow value order.
     */
    const val SIZE = 0x50.toByte()
    const val SIZE_RESPONSE = 0x51.toByte()

    const val DELE = 0x40.toByte()
    const val DELE_RESPONSE = 0x41.toByte()
}
