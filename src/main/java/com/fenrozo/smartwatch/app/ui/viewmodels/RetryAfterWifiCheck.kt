/*
 * Resumes an import once the glasses report Wi-Fi. On true, it clears the waiting flag and status
 * text, waits wifiConnectionDelayMs, then calls triggerImportFlow. False or null only logs and
 * keeps waiting, and any exception is logged, not rethrown.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.delay

/**
 * AI眼镜WiFi连接后自动重新开始导入
 */
internal suspend fun FtpViewModel.retryAfterWifiCheck(isConnected: Boolean?) {
    try {
        if (isConnected == true) {
            logI("checkWifiAndAutoRetry", "检测到AI眼镜WiFi已连接，自动重新开始导入")

            // 清除等待状态
            setWaitingForWifiConnection(false)
            deviceFileStatus.postValue("")

            // 延迟后触发导入流程
            delay(wifiConnectionDelayMs)
            triggerImportFlow()
        } else {
            logD("checkWifiAndAutoRetry", "AI眼镜WiFi仍未连接，继续等待")
        }
    } catch (e: Exception) {
        logE("checkWifiAndAutoRetry", "处理AI眼镜WiFi连接状态失败: ${e.message}", e)
    }
}
