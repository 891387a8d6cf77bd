package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel

// ─────────────────────────────────────────────────────────────────────────────
// 辅助方法
// ─────────────────────────────────────────────────────────────────────────────

/** 在协程中把状态回调交给编排器处理。 */
internal fun StatusReportAction(orch: FtpConnectionOrchestrator, cb: FtpViewModel.ConnectionStatusCallback) =
    orch.handleStatusCallback(cb)
