/*
 * Ends the share-video flow. It clears the loading flag, then either warns and toasts on a null
 * file or hands the single file to the system share sheet.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.UIHelper
import java.io.File

internal fun AlbumViewModel.handleShareVideoFile(finalVideoFile: File?, targetVideo: File) {
    // This is cleared before branching, so both the failure toast and the share launch leave the
    // spinner hidden.
    isSharingLoading.value = false
    if (finalVideoFile == null) {
        AppLog.w("AlbumViewModel", "AVI conversion for share failed or timed out: ${targetVideo.name}")
        ToastUtils.showShort(UIHelper.getString(R.string.share_video_prepare_failed))
        return
    }
    launchSystemShare(listOf(finalVideoFile), true)
}
