/*
 * Reports an unbonded classic device by invoking the callback with false, synchronously.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

internal fun reportUnbondedClassicState(onResult: (Boolean) -> Unit) {
    onResult(false)
}
