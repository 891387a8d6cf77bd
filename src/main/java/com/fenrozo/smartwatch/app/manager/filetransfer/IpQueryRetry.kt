/*
 * Performs one delayed retry of the FTP IP address query. It waits for the orchestrator's IP query
 * delay, stops if the import was cancelled meanwhile, and otherwise repeats the query with the
 * same arguments.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel

internal class IpQueryRetry(
    private val orchestrator: FtpConnectionOrchestrator,
    private val callback: FtpViewModel.ConnectionStatusCallback,
    private val firstValue: String?,
    private val secondValue: String,
    private val function: (String) -> Unit
) {
    suspend fun run() {
        kotlinx.coroutines.delay(orchestrator.ipQueryDelayMs) // 等待后重试

        // 检查是否已被取消
        if (orchestrator.importController.isImportCancelled()) {
            AppLog.w(
                "queryFtpIpAddressWithRetry",
                "重试延迟期间导入已被取消，停止FTP IP地址查询"
            )
            return
        }

        // 重试查询FTP IP地址
        orchestrator.queryFtpIpAddressWithRetry(callback, firstValue, secondValue, function)
    }
}
