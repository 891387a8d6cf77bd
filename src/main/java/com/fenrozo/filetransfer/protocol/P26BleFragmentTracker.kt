package com.fenrozo.filetransfer.protocol

class P26BleFragmentTracker(
    private val maxDataPartLength: Int = BLE_MAX_DATA_PART_LENGTH
) {
    /** 当前帧尚未收到的字节数 */
    var remaining = 0
        private set

    /**
     * Continuation packets are accepted unchecked until the current frame's bytes are used up.
     */
    fun accept(packet: ByteArray): Boolean {
        if (packet.isEmpty()) return false
        if (remaining > 0) {
            remaining = maxOf(0, remaining - packet.size)
            return true
        }
        if (packet[0] != 0xCD.toByte()) return false
        if (packet.size >= 4 && packet[3] != 0x26.toByte()) return false
        if (packet.size >= 3) {
            val dataPartLength =
                ((packet[1].toInt() and 0xFF) shl 8) or (packet[2].toInt() and 0xFF)
            if (dataPartLength !in 6..maxDataPartLength) return false
            // A frame is 3 header bytes plus dataPartLength; 20 with a 10-byte packet leaves 13.
            remaining = maxOf(0, dataPartLength + 3 - packet.size)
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
