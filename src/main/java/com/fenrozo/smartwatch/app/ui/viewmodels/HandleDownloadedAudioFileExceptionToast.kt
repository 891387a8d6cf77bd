/*
 * Runnable showing a short toast for the outer exception while handling a downloaded audio file,
 * using the unknown-error string when the message is null.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.utils.UIHelper

/**
 * 处理下载音频文件外层异常提示
 */
internal class HandleDownloadedAudioFileExceptionToast(private val e: Exception) : Runnable {
    override fun run() {
        ToastUtils.showShort(
            UIHelper.getString(
                R.string.record_transcode_exception,
                e.message ?: UIHelper.getString(R.string.unknown_error)
            )
        )
    }
}
