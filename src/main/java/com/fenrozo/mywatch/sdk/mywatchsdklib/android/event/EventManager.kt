package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * msgWhat of a command: one value per (command type, command key) pair, 0 for none.
 */
object EventManager {
    @JvmStatic
    fun getMsgWhat(cmd: Byte, subCmd: Int): Int {
        val type = cmd.toInt() and 0xFF
        if (type == 0) return 0
        return (type shl 8) or (subCmd and 0xFF)
    }
}
