/*
 * Dialog phase bytes, counting up from listening through thinking to responding.
 */
package com.fenrozo.filetransfer.model

object VoiceDialogPhase {
    const val LISTENING: Byte = 0x00
    const val THINKING: Byte = 0x01
    const val RESPONDING: Byte = 0x02
}
