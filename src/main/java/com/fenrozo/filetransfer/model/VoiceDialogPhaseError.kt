/*
 * One-byte dialog error codes, compared directly as Byte values, not an enum.
 */
package com.fenrozo.filetransfer.model

object VoiceDialogPhaseError {
    /** 网络问题或超时 */
    const val NETWORK_OR_TIMEOUT: Byte = 0x06

    /** ASR 错误 */
    const val ASR_ERROR: Byte = 0x04
}
