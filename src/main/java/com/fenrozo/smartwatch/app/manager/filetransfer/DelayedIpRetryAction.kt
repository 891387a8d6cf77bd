/*
 * Waits three seconds and then checks whether the host reports the import as cancelled. If it is
 * not cancelled, it resets the orchestrator's FTP IP retry count to zero and queries the FTP IP
 * address again, with the same callback, credentials and completion handler.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel

// ─────────────────────────────────────────────────────────────────────────────
// FTP IP 重试
// ─────────────────────────────────────────────────────────────────────────────

/** 延迟执行FTP IP重试操作 */
internal suspend fun DelayedIpRetryAction(
    orch: FtpConnectionOrchestrator,
    cb: FtpViewModel.ConnectionStatusCallback,
    ssid: String?,
    pass: String?,
    onDone: (String?) -> Unit
) {
    kotlinx.coroutines.delay(3000)
    // Cancellation is checked after the wait, because it may happen during it.
    if (!orch.host.isImportCancelled()) {
        AppLog.i("tryBrPairingAndRetryFtpIpQuery", "等待完成，重置重试计数并重新获取FTP IP地址")
        orch.ftpIpRetryCount = 0
        orch.queryFtpIpAddress(cb, ssid, pass, onDone)
    } else {
        AppLog.w("tryBrPairingAndRetryFtpIpQuery", "等待期间导入已被取消，停止重新获取FTP IP地址")
    }
}
