package com.fenrozo.filetransfer.model

/**
 * Bitmask values for device-local intent claims.
 */
object DeviceLocalIntentClaimFlags {
    /**
     * Bit 0 (value 1); new flags need other bits so that they can be OR-ed together.
     */
    const val SUPPRESS_FALLBACK_TTS: Int = 1 shl 0
}
