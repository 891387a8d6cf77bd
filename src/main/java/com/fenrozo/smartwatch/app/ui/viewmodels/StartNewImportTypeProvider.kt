package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 新建 FTP 连接流程使用的导入类型提供方，绑定到当前 ViewModel 的 getSelfImportType。
 */
internal val FtpViewModel.startNewImportTypeProvider: () -> FtpViewModel.Companion.ImportType
    get() = { selfImportType!! }
