/*
 * Suspends for the orchestrator's connectDelayMs. It then passes the saved parameter pair to
 * onContinue unless the host reports the import cancelled during that wait; in that case it only
 * logs a warning and never calls onContinue.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.logging.AppLog

// ─────────────────────────────────────────────────────────────────────────────
// 辅助方法
// ─────────────────────────────────────────────────────────────────────────────

/** 延迟等待后检查导入取消状态，若未取消则继续 FTP 连接流程 */
internal suspend fun DelayedResumeAfterImport(
    orch: FtpConnectionOrchestrator,
    onContinue: (Pair<String, String?>) -> Unit,
    savedParams: Pair<String, String?>
) {
    kotlinx.coroutines.delay(orch.connectDelayMs)
    if (!orch.host.isImportCancelled()) {
        AppLog.i("queryWanWifiInfoWithRetry", "延迟等待完成，继续FTP连接流程")
        onContinue(savedParams)
    } else {
        AppLog.w("queryWanWifiInfoWithRetry", "延迟等待期间导入已被取消，停止FTP连接流程")
    }
}
