package com.fenrozo.filetransfer.model

/**
 * Module ID carried in the packet header.
 */
enum class ModuleId(val value: Byte) {
    /**
     * Packet.moduleId defaults to 0x01, the FILE_TRANSFER value.
     */
    FILE_TRANSFER(0x01.toByte()),
    AI_VOICE(0x02.toByte())
}
