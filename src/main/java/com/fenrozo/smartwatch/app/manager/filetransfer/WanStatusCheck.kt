/*
 * After a fixed five-second pause, tells the status callback the device is stable. It then asks
 * the orchestrator to check the wide-area connection status, passing the result function through
 * unchanged.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel

internal class WanStatusCheck(
    private val callback: FtpViewModel.ConnectionStatusCallback,
    private val orchestrator: FtpConnectionOrchestrator,
    private val function: (Pair<String, String>) -> Unit
) {
    suspend fun run() {
        kotlinx.coroutines.delay(5000L)
        AppLog.i("checkWanStatusAndFail", "等待完成，继续检查广域网连接状态")
        // 设备已恢复稳定，继续检查广域网连接状态
        callback.onStatusUpdate("设备稳定，检查连接状态...")
        orchestrator.checkWanStatusAndFail(callback, function)
    }
}
