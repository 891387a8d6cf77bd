/*
 * Suspends about two seconds, posting the fallback status partway through, and then starts the
 * WiFi batch export.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.utils.UIHelper
import kotlinx.coroutines.delay

/**
 * The total wait is 100 + 1900 = 2000 ms. That is shorter than the 3000 ms the download callbacks
 * wait before the same triggerBatchExportViaWifi call.
 */
internal suspend fun AlbumViewModel.retryBatchExportViaWifi() {
    delay(100)
    deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
    delay(1900)
    triggerBatchExportViaWifi()
}
