/*
 * Reports a device-info failure as fixed text followed by the exception message.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 通知设备信息错误
 */
private fun notifyDeviceInfoError(
    onError: (String) -> Unit,
    e: Exception
) {
    // If e.message is null, Kotlin inserts the text null here.
    onError("获取设备信息失败: ${e.message}")
}
