/*
 * Handles the outcome of an FTP connection attempt for the orchestrator, and both outcomes first
 * cancel the import timeout. On success it clears the shared Wi-Fi transfer preference and reports
 * to the status callback. On failure it either launches the glasses hotspot flow on an IO
 * coroutine or retries the FTP connection.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import com.fenrozo.smartwatch.app.utils.FtpManager
import com.fenrozo.smartwatch.app.utils.UIHelper

internal class ConnectToFtpWithIpCallback(
    private val orchestrator: FtpConnectionOrchestrator,
    private val callback: FtpViewModel.ConnectionStatusCallback
) : FtpManager.ConnectionCallback {
    override fun onConnectionFailed(state: FtpManager.ConnectionState, error: String) {
        // FTP连接失败时，取消导入超时定时器
        orchestrator.host.cancelImportTimeout()
        AppLog.d(
            "connectToFtpWithIp",
            "FTP连接失败，已取消导入超时定时器"
        )
        // 如果在局域网模式下连接失败，尝试降级到热点模式
        val hotspotController = orchestrator.host.hotspotController()
        // Falls back to the hotspot only when the debug transfer mode is not 2, no hotspot session
        // is running and no fallback has been triggered yet. Otherwise every failure leads to
        // another FTP retry.
        if (orchestrator.debugTransferMode() != 2 && 
            !hotspotController.isInHotspotSession && 
            !orchestrator.hotspotFallbackTriggered) {
            AppLog.w(
                "connectToFtpWithIp",
                "局域网 WiFi 连接失败: $error, 立即自动降级切换为眼镜热点（AP）模式"
            )
            // Retry state is cleared before the hotspot flow starts, so the new flow does not
            // inherit counters from the failed LAN attempts.
            orchestrator.resetFtpRetryState()
            orchestrator.host.launchIo { orchestrator.startGlassesHotspotConnectionFlow(callback) }
        } else {
            // 已经在热点模式或无法降级，继续重连FTP
            AppLog.i(
                "connectToFtpWithIp",
                "FTP连接失败，尝试重新连接FTP: state=$state, error=$error"
            )
            callback.onStatusUpdate("FTP连接失败，正在重新连接...")
            orchestrator.retryFtpConnection(callback)
        }
    }

    override fun onConnectionSuccess() {
        // FTP 连接成功,立即取消导入超时定时器
        orchestrator.host.cancelImportTimeout()
        AppLog.d(
            "connectToFtpWithIp",
            "FTP连接成功，已取消导入超时定时器"
        )
        FtpConnectionOrchestrator.preferWifiTransferMode = false

        val successMsg = UIHelper.getString(R.string.ftp_connection_flow_success)
        callback.onStatusUpdate(successMsg)
        callback.onConnectionSuccess()
    }
}
