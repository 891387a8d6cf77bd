/*
 * Reports a missing device MAC address to onError with fixed text.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 通知设备MAC缺失
 */
private fun notifyDeviceMacMissing(onError: (String) -> Unit) {
    onError("设备MAC地址为空")
}
