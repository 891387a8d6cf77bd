/*
 * Calls onError with a message naming the SSID whose password was not found, on the thread that
 * called run.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 获取WiFi密码回调
 * 当未找到密码时触发错误回调
 *
 * 回调处理 - 没有找到密码
 */
private class WifiPasswordNotFoundCallback(
    private val onError: (String) -> Unit,
    private val ssid: String
) {
    fun run() {
        onError("未找到网络 $ssid 的密码")
    }
}
