/*
 * Turns hotspot controller callbacks into one Boolean outcome for the OTA flow. A connection
 * failure or exhausted physical connect attempts complete hotspotConnectDeferred with false, a
 * successful connection completes it with true, and state changes are only logged. Every
 * completion is guarded by isActive, so the first outcome stands and later callbacks leave the
 * deferred alone.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotFailReason
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotState
import kotlinx.coroutines.CompletableDeferred

/**
 * FTP OTA 流程中观察热点连接结果的监听器，
 * 以连接成功或失败完成 hotspotConnectDeferred。
 */
internal class WiFiViewModelFtpHotspotListener(
    private val viewModel: WiFiViewModel,
    private val hotspotConnectDeferred: CompletableDeferred<Boolean>,
) : GlassesHotspotController.HotspotControllerListener {
    override fun onConnectionFailed(reason: GlassesHotspotFailReason) {
        AppLog.e(viewModel.TAG, "OTA设备热点连接失败: $reason")
        // The isActive check skips completion once the deferred is already completed or cancelled,
        // so a late callback cannot alter the outcome the waiter saw.
        if (hotspotConnectDeferred.isActive) {
            hotspotConnectDeferred.complete(false)
        }
    }

    override fun onConnectionSuccess() {
        AppLog.i(viewModel.TAG, "OTA设备热点连接成功")
        if (hotspotConnectDeferred.isActive) {
            hotspotConnectDeferred.complete(true)
        }
    }

    override fun onPhysicalConnectExhausted(ssid: String, password: String) {
        AppLog.w(viewModel.TAG, "OTA设备热点物理连接耗尽: ssid=$ssid")
        if (hotspotConnectDeferred.isActive) {
            hotspotConnectDeferred.complete(false)
        }
    }

    override fun onStateChanged(state: GlassesHotspotState) {
        AppLog.d(viewModel.TAG, "OTA设备热点状态变更: $state")
    }
}
