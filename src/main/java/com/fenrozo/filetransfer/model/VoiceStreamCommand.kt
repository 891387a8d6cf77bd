/*
 * Command bytes for the voice stream: 0x01 to 0x09 run the stream itself, from start,
 * acknowledgment or rejection, through frames, pause and resume, to stop, abort or end, and 0x0A
 * to 0x0D carry dialog status, round interrupts, heartbeats and notifications.
 */
package com.fenrozo.filetransfer.model

object VoiceStreamCommand {
    const val STREAM_START: Byte = 0x01
    const val STREAM_FRAME: Byte = 0x02
    const val STREAM_STOP: Byte = 0x03
    const val STREAM_ABORT: Byte = 0x04
    const val STREAM_PAUSE: Byte = 0x05
    const val STREAM_RESUME: Byte = 0x06
    const val STREAM_START_ACK: Byte = 0x07
    const val STREAM_START_REJECT: Byte = 0x08
    const val STREAM_END: Byte = 0x09

    /**
     * 对端告知本地已触发意图。
     * 与 [BR_CONNECT_NOTIFY] 取值相同。
     */
    const val DEVICE_LOCAL_INTENT_CLAIM: Byte = 0x0D

    /** 会话保活 */
    const val SESSION_HEARTBEAT: Byte = 0x0C

    const val BR_CONNECT_NOTIFY: Byte = 0x0D

    /** 用户新起一轮语音，打断当前轮次 */
    const val USER_ROUND_INTERRUPT: Byte = 0x0B

    /** 对话阶段上报，取值见 [VoiceDialogPhase]。 */
    const val DIALOG_STATUS: Byte = 0x0A
}
