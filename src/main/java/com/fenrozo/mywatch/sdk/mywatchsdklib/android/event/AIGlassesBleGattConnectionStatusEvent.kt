/*
 * Carries a GATT connection change as a ConnectionStatus, which fromState derives from the integer
 * values of BluetoothStatusEnum.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.BluetoothStatusEnum

/**
 * GATT 连接状态变化 (WatchSDK.doConnectStatusBroadCast)
 */
class AIGlassesBleGattConnectionStatusEvent(val connectionStatus: ConnectionStatus) : BaseEvent() {
    enum class ConnectionStatus {
        CONNECTED, CONNECTING, DISCONNECTED, CONNECT_FAILED;

        companion object {
            @JvmStatic
            fun fromState(state: Int): ConnectionStatus = when (state) {
                BluetoothStatusEnum.CONNECTED.value -> CONNECTED
                BluetoothStatusEnum.CONNECTING.value -> CONNECTING
                BluetoothStatusEnum.CONNECT_FAILED.value -> CONNECT_FAILED
                else -> DISCONNECTED
            }
        }
    }
}
