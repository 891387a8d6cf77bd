package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 重试热点连接流程使用的导入类型提供方，绑定到当前 ViewModel 的 getSelfImportType。
 */
internal val FtpViewModel.retryHotspotImportTypeProvider: () -> FtpViewModel.Companion.ImportType
    get() = { selfImportType!! }
