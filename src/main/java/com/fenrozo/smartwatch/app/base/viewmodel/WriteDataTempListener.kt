/*
 * Handles the acknowledgement for one write. It cancels the pending timeout, then on success
 * reports through the callback. On failure it either schedules another attempt after retryDelayMs
 * or reports final failure once maxRetries is reached. The retry counter is a shared IntRef, so
 * its increments persist across attempts made through delayedAttemptWrite. In both branches the
 * listener then unregisters itself, keyed by the message id taken from the data.
 */
package com.fenrozo.smartwatch.app.base.viewmodel

import android.os.Handler
import com.blankj.utilcode.util.StringUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import kotlin.jvm.internal.Ref

class WriteDataTempListener(
    private val timeoutHandler: Handler,
    private val timeoutRunnable: Runnable,
    private val viewModel: BaseViewModel,
    private val retryCount: Ref.IntRef,
    private val callback: ((Boolean, String) -> Unit)?,
    private val maxRetries: Int,
    private val data: ByteArray,
    private val retryDelayMs: Long,
    private val priority: DataSendPriority,
    private val sendTag: String,
    private val timeoutMs: Long
) : BaseViewModel.OnMsgWhatListener {
    override fun onAckReceived(success: Boolean) {
        // Cancel first so the timeout runnable cannot also fire for an attempt that has already
        // been answered.
        timeoutHandler.removeCallbacks(timeoutRunnable)
        if (success) {
            viewModel.logI("writeData", "写入成功，重试次数: ${retryCount.element}")
            callback?.invoke(true, "写入成功")
        } else {
            viewModel.logW(
                "writeData",
                "写入失败，重试次数: ${retryCount.element}"
            )
            // Example: with maxRetries 3, failures at counts 0, 1 and 2 retry, giving at most
            // three retries after the first write. At count 3 the else branch reports final
            // failure.
            if (retryCount.element < maxRetries) {
                retryCount.element++
                viewModel.logI(
                    "writeData",
                    "开始第 ${retryCount.element} 次重试"
                )
                // The callback also receives false on each retryable failure, so callers see
                // intermediate failures, not only the last one.
                callback?.invoke(false, StringUtils.getString(R.string.write_failed_retry))
                // delayedAttemptWrite suspends on its delay first, so this method goes on to
                // unregister the listener before the next attempt writes.
                viewModel.launchUI {
                    delayedAttemptWrite(viewModel, retryDelayMs, data, priority, sendTag, callback, timeoutMs, retryCount, maxRetries)
                }
            } else {
                viewModel.logW("writeData", "重试次数已达上限，停止重试")
                callback?.invoke(false, StringUtils.getString(R.string.write_failed))
            }
        }
        // 注销监听
        viewModel.unregisterMsgWhatListener(viewModel.getMsgWhatFromData(data))
    }
}
