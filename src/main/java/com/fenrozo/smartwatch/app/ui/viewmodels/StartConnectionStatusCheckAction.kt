/*
 * Starts a device connection check: it reports progress to the callback, then hands the rest to
 * checkDeviceWifiStatus.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.ui.viewmodels.DebugFtpViewModel.ConnectionStatusCallback

internal suspend fun startConnectionStatusCheckAction(callback: ConnectionStatusCallback, viewModel: DebugFtpViewModel) {
    try {
        callback.onStatusUpdate("正在检查设备WiFi状态...")
        viewModel.checkDeviceWifiStatus(callback)
    } catch (e: Exception) {
        viewModel.logE("startConnectionStatusCheck", "连接状态检测失败", e)
        callback.onConnectionFailed("连接状态检测失败: ${e.message}")
    }
}
