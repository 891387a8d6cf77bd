/*
 * Reports a failed saved-WiFi lookup as fixed text plus the exception message.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 通知获取连接过的WiFi数据失败
 */
private fun notifyPreviouslyConnectedWifiFailed(
    onError: (String) -> Unit,
    e: Exception
) {
    onError("获取连接过的WiFi列表失败: ${e.message}")
}
