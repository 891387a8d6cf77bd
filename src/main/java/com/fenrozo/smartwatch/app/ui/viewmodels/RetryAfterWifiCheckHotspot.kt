/*
 * Follows the same steps as retryAfterWifiCheck for phone-hotspot mode, differing only in log
 * text. True clears the waiting state, waits wifiConnectionDelayMs and re-triggers the import.
 * False or null keeps waiting, and exceptions are logged, not rethrown.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.delay

/**
 * 手机热点模式下处理连接状态变化
 */
internal suspend fun FtpViewModel.retryAfterWifiCheckHotspot(isConnected: Boolean?) {
    try {
        if (isConnected == true) {
            logI("checkWifiAndAutoRetry", "检测到AI眼镜WiFi已连接（手机热点已连接），自动重新开始导入")

            // 清除等待状态
            setWaitingForWifiConnection(false)
            deviceFileStatus.postValue("")

            // 延迟后触发导入流程
            delay(wifiConnectionDelayMs)
            triggerImportFlow()
        } else {
            logD("checkWifiAndAutoRetry", "手机热点模式：AI眼镜广域网仍未连接，继续等待")
        }
    } catch (e: Exception) {
        logE("checkWifiAndAutoRetry", "手机热点模式下处理连接状态失败: ${e.message}", e)
    }
}
