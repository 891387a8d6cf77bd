package com.fenrozo.smartwatch.bluetoothlib

/**
 * 重连防护工具
 * 统一控制“是否允许发起新连接”的判定，避免并发连接和重复重连。
 */
object ReconnectGuard {

    /**
     * 判断当前是否可以发起新连接
     * @param isConnected 当前是否已连接
     * @param isConnecting 当前是否正在连接中
     * @return true 表示可以发起连接
     */
    fun canStartNewConnection(isConnected: Boolean, isConnecting: Boolean): Boolean {
        // A new connection is allowed only when there is no connection and none in progress.
        return !isConnected && !isConnecting
    }
}
