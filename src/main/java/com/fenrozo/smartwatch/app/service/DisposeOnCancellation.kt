/*
 * Adapts a Disposable into a cancellation callback, so any cause, even null, triggers disposal.
 */
package com.fenrozo.smartwatch.app.service

import io.reactivex.disposables.Disposable

/**
 * 取消协程时 dispose RxJava Disposable。
 */
internal class DisposeOnCancellation(
    private val disposable: Disposable,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        disposable.dispose()
    }
}
