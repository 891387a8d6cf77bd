/*
 * Carries the device's WAN connection status, decoded from one byte by fromByte; isConnected
 * reports only the CONNECTED case.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * WAN 连接状态回传 (0x0E)
 */
class AIGlassesWanStatusEvent(val status: WanConnectionStatus) : BaseEvent() {

    /**
     * False for connection failure and password error as well as for not connected.
     */
    val isConnected: Boolean
        get() = status == WanConnectionStatus.CONNECTED

    enum class WanConnectionStatus(val code: Int) {
        NOT_CONNECTED(0x00),
        CONNECTED(0x01),
        CONNECTION_FAILED(0x02),
        PASSWORD_ERROR(0x03);

        companion object {
            /** An unknown code reads as NOT_CONNECTED. */
            @JvmStatic
            fun fromByte(value: Byte): WanConnectionStatus =
                values().firstOrNull { it.code == (value.toInt() and 0xFF) } ?: NOT_CONNECTED
        }
    }
}
