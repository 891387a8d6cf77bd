/*
 * Reports a finished delete by invoking the no-argument callback once.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 通知删除完成
 */
private fun notifyDeleteCompleted(onSuccess: () -> Unit) {
    onSuccess()
}
