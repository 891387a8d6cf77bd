package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 设备应答帧 (DC [长度 2 字节] [类型] [命令] [序号 2 字节] [数据...] [状态]); status 1 is success.
 * [msgWhat] is EventManager.getMsgWhat(type, cmd).
 */
class AckEvent(
    val type: Byte,
    val cmd: Byte,
    val sequence: ByteArray,
    val payload: ByteArray,
    val isSuccess: Boolean,
    val msgWhat: Int
) : BaseEvent() {

    /**
     * True when this ack answers [data], a CD frame the app sent: same type (byte 3), command
     * (byte 5) and sequence (bytes 6-7); an ack that carries data also names the sub-key (byte 8).
     */
    fun isCurrentAck(data: ByteArray): Boolean {
        if (data.size < 8) return false
        if (data[3] != type || data[5] != cmd) return false
        if (data[6] != sequence[0] || data[7] != sequence[1]) return false
        return payload.isEmpty() || (data.size > 8 && data[8] == payload[0])
    }
}
