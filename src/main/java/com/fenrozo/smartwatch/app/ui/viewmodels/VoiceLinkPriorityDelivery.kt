/*
 * Hands the nullable preferBt value, null included, to the result callback unchanged.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

private class VoiceLinkPriorityDelivery(
    private val onResult: (Boolean?) -> Unit,
    private val preferBt: Boolean?
) {
    suspend fun run() {
        onResult(preferBt)
    }
}
