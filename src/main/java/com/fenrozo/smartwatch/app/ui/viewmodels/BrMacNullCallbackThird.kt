package com.fenrozo.smartwatch.app.ui.viewmodels

class BrMacNullCallbackThird(
    private val onResult: (String?) -> Unit
) {
    /**
     * Reports null synchronously, on whichever thread calls invoke.
     */
    fun invoke() {
        onResult(null)
    }
}
