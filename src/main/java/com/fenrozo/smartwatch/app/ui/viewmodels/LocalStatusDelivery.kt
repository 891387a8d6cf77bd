/*
 * Passes an already available DeviceStatus unchanged to the result callback when run is called.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.entity.DeviceStatus

private class LocalStatusDelivery(
    private val onResult: (DeviceStatus) -> Unit,
    private val local: DeviceStatus
) {
    suspend fun run() {
        onResult(local)
    }
}
