/*
 * Resumes a suspended coroutine with only the success flag; the retryable flag and code are
 * ignored.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import kotlin.coroutines.resume

/** 连接结果异步回调适配器 */
internal class ConnectResultCallback(private val cont: kotlinx.coroutines.CancellableContinuation<Boolean>) :
    (Boolean, Boolean, String?) -> Unit {
    override fun invoke(ok: Boolean, retryable: Boolean, code: String?) {
        // Skips cancelled or already-resumed continuations.
        if (cont.isActive) {
            cont.resume(ok)
        }
    }
}
