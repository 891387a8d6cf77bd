/*
 * Reports a delete failure to onError, substituting fixed text for a null message.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 通知删除错误
 */
private fun notifyDeleteError(
    onError: (String) -> Unit,
    errorMessage: String?
) {
    onError(errorMessage ?: "删除失败")
}
