/*
 * Suspends while the given controller runs startConnectionFlow; this function returns no result
 * itself.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController

/**
 * 启动设备热点连接流程。
 */
internal suspend fun WiFiViewModel.startFtpOtaHotspotConnectionFlow(
    hotspotController: GlassesHotspotController,
) {
    hotspotController.startConnectionFlow()
}
