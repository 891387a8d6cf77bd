/*
 * Decides whether each BLE packet belongs to a frame in the wire format. A packet that starts a
 * frame needs the start marker, the product id at index 3 when present, and an in-range length.
 * Later packets are accepted until the frame's byte count runs out; remaining carries that count
 * between calls, and reset clears it.
 */
package com.fenrozo.filetransfer.protocol

class P26BleFragmentTracker(
    private val maxDataPartLength: Int = BLE_MAX_DATA_PART_LENGTH
) {
    /** 当前帧尚未收到的字节数 */
    var remaining = 0
        private set

    fun accept(packet: ByteArray): Boolean {
        if (packet.isEmpty()) return false
        if (remaining > 0) {
            // Clamped at zero, so a packet longer than the rest simply ends the frame.
            remaining = maxOf(0, remaining - packet.size)
            return true
        }
        if (packet[0] != ProtocolDefinitions.PACKET_START_MARKER) return false
        if (packet.size >= 4 && packet[3] != ProtocolDefinitions.PRODUCT_ID) return false
        if (packet.size >= 3) {
            val dataPartLength =
                ((packet[1].toInt() and 0xFF) shl 8) or (packet[2].toInt() and 0xFF)
            if (dataPartLength !in ProtocolDefinitions.MIN_DATA_PART_LENGTH..maxDataPartLength) return false
            // Example: length 100 and a 20-byte first packet leave 100 + 3 - 20 = 83 bytes.
            remaining = maxOf(0, dataPartLength + ProtocolDefinitions.PACKET_HEADER_SIZE - packet.size)
        }
        return true
    }

    fun reset() {
        remaining = 0
    }

    companion object {
        const val BLE_MAX_DATA_PART_LENGTH = 6 * 1024
    }
}
