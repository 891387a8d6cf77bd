/*
 * One protocol packet: header bytes that default from ProtocolDefinitions, a declared payload
 * length, a command byte and the payload bytes.
 */
package com.fenrozo.filetransfer.model

import com.fenrozo.filetransfer.protocol.ProtocolDefinitions

data class Packet(
    val productId: Byte = ProtocolDefinitions.PRODUCT_ID, // Protocol header byte 0
    val protocolVersion: Byte = ProtocolDefinitions.PROTOCOL_VERSION, // Protocol header byte 1
    val moduleId: Byte = ProtocolDefinitions.MODULE_FILE_TRANSFER, // Module ID, FILE_TRANSFER by default
    val payloadLength: Int,
    val command: Byte,
    val payload: ByteArray
) {
    // Compares the payload by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Packet
        if (productId != other.productId) return false
        if (protocolVersion != other.protocolVersion) return false
        if (moduleId != other.moduleId) return false
        // payloadLength is compared as its own field and is not derived from payload, so two
        // packets with the same payload bytes but different declared lengths are unequal.
        if (payloadLength != other.payloadLength) return false
        if (command != other.command) return false
        if (!payload.contentEquals(other.payload)) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines the same six fields as equals, with the payload hashed by content, so packets
        // that are equal under equals share a hash code.
        var result = productId.hashCode()
        result = 31 * result + protocolVersion.hashCode()
        result = 31 * result + moduleId.hashCode()
        result = 31 * result + payloadLength
        result = 31 * result + command.hashCode()
        result = 31 * result + payload.contentHashCode()
        return result
    }
}
