/*
 * Receives a voice stream: its start with the audio format, each Opus frame with its sequence
 * number, then a stop or an abort; the intent-claim and round-interrupt hooks are optional to
 * override.
 */
package com.fenrozo.filetransfer.model

interface VoiceStreamListener {
    fun onVoiceStreamStart(info: VoiceStreamStartInfo)
    fun onOpusFrame(seq: Int, opusPayload: ByteArray)
    fun onVoiceStreamStop(reason: Byte)
    fun onVoiceStreamAbort(errorCode: Byte)

    /**
     * 对端告知已在本地触发意图，见 [VoiceStreamCommand.DEVICE_LOCAL_INTENT_CLAIM]。
     *
     * 默认空实现。
     */
    fun onDeviceLocalIntentClaim(intent: Byte, flags: Int) {}

    /**
     * 用户新起一轮语音，见 [VoiceStreamCommand.USER_ROUND_INTERRUPT]。
     *
     * 默认空实现。
     */
    fun onUserRoundInterrupt(source: Byte) {}
}
