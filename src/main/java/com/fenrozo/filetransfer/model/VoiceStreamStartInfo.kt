/*
 * Stream start format; only bit 0 of flags is read, as rawOpusPackets.
 */
package com.fenrozo.filetransfer.model

data class VoiceStreamStartInfo(
    val sampleRateHz: Int,
    val channels: Int,
    val frameDurationMs: Int,
    val flags: Int,
    val framesPerPacket: Int = 1
) {
    val rawOpusPackets: Boolean get() = (flags and 0x01) != 0
}
