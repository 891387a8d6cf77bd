/*
 * Keeps the current connection and send flags as volatile fields. Only updateConnectionState
 * changes them, and both read false until its first call.
 */
package com.fenrozo.smartwatch.app.manager

/** 全局的当前设备连接状态（由 BaseViewModel 在连接状态变化时更新）。 */
object GlobalConnectionManager {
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
