/*
 * Turns GlassesHotspotController events into FtpViewModel status callbacks and orchestrator steps.
 * On success, the controller is handed to enableFtpOverHotspot. Both failure events go to
 * handleHotspotConnectFailure, except that onConnectionFailed ends the flow itself when
 * debugTransferMode() returns 1. State changes become user-facing status text.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import com.fenrozo.smartwatch.app.utils.UIHelper
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotFailReason
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotState

internal class GlassesHotspotConnectionListener(
    private val callback: FtpViewModel.ConnectionStatusCallback,
    private val orchestrator: FtpConnectionOrchestrator,
    private val controller: GlassesHotspotController
) : GlassesHotspotController.HotspotControllerListener {

    override fun onConnectionFailed(reason: GlassesHotspotFailReason) {
        AppLog.e("startGlassesHotspotConnectionFlow", "眼镜热点建立连接流程失败: $reason")
        // With debug mode 1, the controller is released here and the callback fails with
        // CONNECTION_FAILED, so the orchestrator's failure handling is skipped.
        if (orchestrator.debugTransferMode() == 1) {
            AppLog.w("startGlassesHotspotConnectionFlow", "【调试模式】眼镜热点连接流程失败，且禁止降级至 WiFi，直接失败")
            controller.release()
            callback.onConnectionFailed(FtpException.CONNECTION_FAILED)
            return
        }
        // This event carries no credentials, so blank ssid and password are forwarded, unlike
        // onPhysicalConnectExhausted.
        orchestrator.handleHotspotConnectFailure(controller, callback, "", "")
    }

    override fun onConnectionSuccess() {
        AppLog.i("startGlassesHotspotConnectionFlow", "热点物理连接与绑定成功，开始准备 FTP 传输")
        orchestrator.enableFtpOverHotspot(controller, callback)
    }

    @Deprecated("Use onPhysicalConnectExhausted")
    override fun onShouldFallbackToWifi() {
        super.onShouldFallbackToWifi()
    }

    override fun onPhysicalConnectExhausted(ssid: String, password: String) {
        // Unlike onConnectionFailed, debug mode 1 only logs here. The orchestrator still handles
        // the failure with the real ssid and password.
        if (orchestrator.debugTransferMode() == 1) {
            AppLog.w("startGlassesHotspotConnectionFlow", "【调试模式】热点物理连接失败，通知用户重试热点")
        }
        orchestrator.handleHotspotConnectFailure(controller, callback, ssid, password)
    }

    override fun onStateChanged(state: GlassesHotspotState) {
        // Any state not listed falls through to the generic connecting text.
        val text = when (state) {
            GlassesHotspotState.ENABLING_AP -> "正在开启眼镜AP热点..."
            GlassesHotspotState.QUERYING_INFO -> "正在获取眼镜AP配置..."
            GlassesHotspotState.CONNECTING_WIFI -> UIHelper.getString(R.string.ftp_hotspot_confirm_system_dialog)
            GlassesHotspotState.CONNECTED -> "眼镜热点连接成功！"
            else -> "正在建立连接..."
        }
        callback.onStatusUpdate(text!!)
    }
}
