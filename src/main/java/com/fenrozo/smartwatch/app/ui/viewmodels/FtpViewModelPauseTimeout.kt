/*
 * Waits three seconds, then, if an intentional pause is still flagged, posts a visible pause
 * dialog with a please-wait message.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.utils.UIHelper
import kotlinx.coroutines.delay

/**
 * 等待过程中更新暂停提示信息
 */
internal suspend fun FtpViewModel.notifyPauseTimeout() {
    delay(3000)
    // Read after the delay, so a pause ended meanwhile posts nothing.
    if (isIntentionalPause) {
        val waitingMsg = UIHelper.getString(R.string.pausing_please_wait)
        pauseDialogState.postValue(
            FtpViewModel.PauseDialogState(
                true,
                waitingMsg,
                true
            )
        )
        logI(TAG, "pauseImport: 暂停超过3秒，更新提示信息")
    }
}
