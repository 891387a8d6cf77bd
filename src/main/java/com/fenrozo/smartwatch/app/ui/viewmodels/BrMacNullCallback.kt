package com.fenrozo.smartwatch.app.ui.viewmodels

class BrMacNullCallback(
    private val onResult: (String?) -> Unit
) {
    /**
     * Always passes null to the callback and never an address.
     * Always reports null, so the callback cannot tell which path chose it.
     * Reports null synchronously, on whichever thread calls invoke.
     */
    fun invoke() {
        onResult(null)
    }
}
