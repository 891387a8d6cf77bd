/*
 * Holds two volatile flags that any thread can read. Only updateConnectionState writes them,
 * setting both together, and both start false.
 */
package com.fenrozo.smartwatch.app.manager

/** 指令发送方可见的连接状态：未连接或不可发送时不应再发指令（由 BaseViewModel 更新）。 */
object CommandSenderManager {
    @Volatile
    var isConnected: Boolean = false
        private set

    @Volatile
    var canSend: Boolean = false
        private set

    fun updateConnectionState(isConnected: Boolean, canSend: Boolean) {
        this.isConnected = isConnected
        this.canSend = canSend
    }
}
