/*
 * Runnable showing a short toast for a failed batch transcode.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.utils.UIHelper
import kotlin.jvm.internal.Ref

/**
 * 批量转码失败后的Toast展示
 */
internal class BatchTranscodeFailedToast(private val failCount: Ref.IntRef) : Runnable {
    override fun run() {
        // The count is read from the shared IntRef at run time, not at construction.
        ToastUtils.showShort(
            UIHelper.getString(R.string.record_transcode_batch_failed_keep_original, failCount.element)
        )
    }
}
