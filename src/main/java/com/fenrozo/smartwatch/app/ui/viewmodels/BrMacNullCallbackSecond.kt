package com.fenrozo.smartwatch.app.ui.viewmodels

class BrMacNullCallbackSecond(
    private val onResult: (String?) -> Unit
) {
    /**
     * Always reports null, so the callback cannot tell which path chose it.
     */
    fun invoke() {
        onResult(null)
    }
}
