/*
 * Exposes the SDK's wire-hex flag and builds short byte summaries for protocol logs.
 */
package com.fenrozo.smartwatch.app.logging

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils.Log2Utils
import kotlin.jvm.JvmStatic

/**
 * 手表协议运行时日志的十六进制开关与字节摘要。
 */
object ProtocolWireLog {
    @JvmStatic
    fun isWireHexEnabled(): Boolean = Log2Utils.isProtocolWireHexEnabled()

    /** 总长度 + 前 4 字节的十六进制摘要。 */
    @JvmStatic
    fun bytesSummary(data: ByteArray?): String {
        if (data == null || data.isEmpty()) return "len=0"
        val headLen = minOf(4, data.size)
        // Masking with 0xFF formats a negative byte as FF rather than FFFFFFFF; e.g. [0x0A, -1]
        // gives "len=2 head=0A FF".
        val head = data.take(headLen).joinToString(" ") { "%02X".format(it.toInt() and 0xFF) }
        return "len=${data.size} head=$head"
    }
}
