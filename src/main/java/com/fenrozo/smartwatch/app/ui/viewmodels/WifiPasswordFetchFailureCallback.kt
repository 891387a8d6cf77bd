/*
 * Reports a password-fetch exception by passing a fixed failure text followed by its message to
 * onError; a null message appears as "null".
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 获取WiFi密码回调
 * 当获取密码过程中发生异常时触发错误回调
 *
 * 回调处理 - 错误
 */
private class WifiPasswordFetchFailureCallback(
    private val onError: (String) -> Unit,
    private val e: Exception
) {
    fun run() {
        onError("获取WiFi密码失败: ${e.message}")
    }
}
