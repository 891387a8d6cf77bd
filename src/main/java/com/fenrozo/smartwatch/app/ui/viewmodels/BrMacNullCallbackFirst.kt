package com.fenrozo.smartwatch.app.ui.viewmodels

class BrMacNullCallbackFirst(
    private val onResult: (String?) -> Unit
) {
    /**
     * Always passes null to the callback and never an address.
     */
    fun invoke() {
        onResult(null)
    }
}
