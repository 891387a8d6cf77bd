/*
 * Forwards the given bond flag to the callback unchanged, on the caller's thread.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal fun reportClassicBondState(onResult: (Boolean) -> Unit, isBonded: Boolean) {
    onResult(isBonded)
}
