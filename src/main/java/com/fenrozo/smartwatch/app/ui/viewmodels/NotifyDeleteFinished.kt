/*
 * Invokes the no-argument success callback once to mark a delete as finished.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 通知删除完成
 */
private fun notifyDeleteFinished(onSuccess: () -> Unit) {
    onSuccess()
}
