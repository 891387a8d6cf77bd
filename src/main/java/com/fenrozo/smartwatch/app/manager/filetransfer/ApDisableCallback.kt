/*
 * Bridges a three-argument access-point result callback into a suspended coroutine. It resumes the
 * coroutine with true only when the access point closed and no error was reported, and with false
 * otherwise.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ApDisableCallback(
    private val continuation: CancellableContinuation<Boolean>
) : Function3<Boolean, Boolean, String?, Unit> {
    override fun invoke(apClosed: Boolean, hasError: Boolean, error: String?) = onApDisabled(apClosed, hasError, error)

    fun onApDisabled(apClosed: Boolean, hasError: Boolean, error: String?) {
        // A continuation that is no longer active, such as one already cancelled or resumed, is
        // left alone, so a late or repeated callback does nothing.
        if (continuation.isActive) {
            if (apClosed && !hasError) {
                AppLog.i(
                    "disableGlassesApWithRetry",
                    "眼镜 AP 热点已成功关闭"
                )
                continuation.resume(true)
            } else {
                AppLog.w(
                    "disableGlassesApWithRetry",
                    "下发关闭 AP 热点失败: $error"
                )
                continuation.resume(false)
            }
        }
    }
}
