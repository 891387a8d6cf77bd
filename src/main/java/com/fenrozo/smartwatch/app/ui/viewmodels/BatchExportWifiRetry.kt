/*
 * Posts the WiFi fallback status after a short pause, then, once the two-second wait ends, starts
 * the batch export over WiFi.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.utils.UIHelper
import kotlinx.coroutines.delay

/** 批量导出连接失败后的 WiFi 降级重试 */
suspend fun retryBatchExportViaWifi(viewModel: RecordingViewModel) {
    // 稍等后切状态提示
    delay(100)
    viewModel.deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
    // 总等待约 2 秒（100 + 1900）
    delay(1900)
    viewModel.triggerBatchExportViaWifi()
}
