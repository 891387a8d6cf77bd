/*
 * Reports a successful delete by calling onSuccess once, passing nothing.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 通知删除成功
 */
private fun notifyDeleteSuccess(onSuccess: () -> Unit) {
    onSuccess()
}
