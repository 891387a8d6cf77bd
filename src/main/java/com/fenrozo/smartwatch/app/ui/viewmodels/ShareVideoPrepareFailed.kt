/*
 * Clears the sharing spinner and shows the same failure toast as the null branch of
 * handleShareVideoFile.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.utils.UIHelper

internal fun AlbumViewModel.onShareVideoPrepareFailed() {
    isSharingLoading.value = false
    ToastUtils.showShort(UIHelper.getString(R.string.share_video_prepare_failed))
}
