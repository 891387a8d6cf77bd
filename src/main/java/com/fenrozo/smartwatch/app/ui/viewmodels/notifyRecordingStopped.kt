/*
 * Reports the end of a recording through the toast event and the log. On failure the info is
 * formatted into the message, with null shown as an empty string.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.app.Application

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog

private fun AiLiveVideoViewModel.notifyRecordingStopped(success: Boolean, info: String?) {
    val app = getApplication<Application>()
    if (success) {
        _toastEvent.value = app.getString(R.string.live_video_recorded_saved_to_gallery)
        AppLog.i(TAG, "Recording saved successfully: $info")
    } else {
        _toastEvent.value = app.getString(R.string.live_video_record_failed, info ?: "")
        AppLog.e(TAG, "Recording failed: $info")
    }
}
