/*
 * Turns a one-shot BrCheckResult callback into the resumption of a coroutine suspended waiting for
 * it.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * 把 BrCheckResult 回调桥接到 CancellableContinuation；
 * continuation 已不活跃（例如已取消）时直接丢弃结果。
 */
internal class BrCheckResumer(
    private val continuation: CancellableContinuation<HomeDeterminationFragment.BrCheckResult>
) : (HomeDeterminationFragment.BrCheckResult) -> Unit {

    /**
     * Only the first delivery resumes; later calls, or any after cancellation, see isActive false
     * and are dropped instead of throwing.
     */
    fun deliver(result: HomeDeterminationFragment.BrCheckResult) {
        if (continuation.isActive) {
            continuation.resume(result)
        }
    }

    override fun invoke(result: HomeDeterminationFragment.BrCheckResult) = deliver(result)
}
