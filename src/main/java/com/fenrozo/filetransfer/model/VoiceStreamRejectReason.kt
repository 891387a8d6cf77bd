/*
 * Reason bytes for refusing a voice stream start; zero means no reason given.
 */
package com.fenrozo.filetransfer.model

object VoiceStreamRejectReason {
    const val UNSPECIFIED: Byte = 0x00
    const val APP_NOT_READY: Byte = 0x01
    const val PERMISSION: Byte = 0x02
    const val NETWORK_OR_SERVICE_UNAVAILABLE: Byte = 0x03
    const val LISTENER_NOT_ATTACHED: Byte = 0x04
}
