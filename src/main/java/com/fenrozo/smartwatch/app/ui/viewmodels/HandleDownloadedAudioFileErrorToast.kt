/*
 * Runnable showing a short toast for a failed transcode, filling the string with the error's
 * message, or the unknown-error string when the message is null.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.utils.UIHelper

/**
 * 转码失败后的Toast展示
 */
internal class HandleDownloadedAudioFileErrorToast(private val err: Throwable) : Runnable {
    override fun run() {
        ToastUtils.showShort(
            UIHelper.getString(
                R.string.record_transcode_failed_keep_original,
                err.message ?: UIHelper.getString(R.string.unknown_error)
            )
        )
    }
}
