/*
 * Decides whether an incoming BR/EDR ACL address belongs to the current watch. It uses the stored
 * BR address when one exists, and otherwise the BLE address filtered by device type.
 */
package com.fenrozo.smartwatch.app.manager

/**
 * BR/EDR ACL 连接与「手表 BR MAC」匹配规则。
 *
 * - 库中 BR 不为空：与入参比较（忽略大小写）。
 * - 库中 BR 为空：回退为比较 BLE MAC，纯 BLE 设备不接受。
 */
object BrAclMatcher {
    const val DEVICE_TYPE_UNKNOWN = 0

    /** 单模经典蓝牙 */
    const val DEVICE_TYPE_CLASSIC = 1

    /** 纯 BLE，无 BR/EDR */
    const val DEVICE_TYPE_LE = 2

    /** 双模（BLE + 经典） */
    const val DEVICE_TYPE_DUAL = 3

    fun shouldAccept(
        incomingAddress: String,
        currentBleAddress: String?,
        storedBrKnown: Boolean,
        storedBrAddress: String?,
        deviceType: Int,
    ): Boolean {
        val incoming = incomingAddress.trim()
        if (incoming.isEmpty()) return false
        // Nothing is accepted unless the caller reports a known stored BR record.
        if (!storedBrKnown) return false

        val storedBr = storedBrAddress?.trim()?.takeIf { it.isNotEmpty() }
        if (storedBr != null) {
            return storedBr.equals(incoming, ignoreCase = true)
        }

        // Fallback when no BR address is stored: the incoming address must equal the BLE address
        // ignoring case, so a watch that uses one MAC for both is accepted.
        val bleAddr = currentBleAddress?.trim()?.takeIf { it.isNotEmpty() } ?: return false
        if (!bleAddr.equals(incoming, ignoreCase = true)) return false

        return when (deviceType) {
            DEVICE_TYPE_CLASSIC -> true
            // Only the LE type rejects a match. Unknown or unlisted type values are accepted.
            DEVICE_TYPE_LE -> false
            DEVICE_TYPE_DUAL -> true
            else -> {
                true
            }
        }
    }
}
