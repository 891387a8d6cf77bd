/*
 * Passes the given DeviceStatus to the result callback unchanged when run is called.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.entity.DeviceStatus

private class StatusDelivery(
    private val onResult: (DeviceStatus) -> Unit,
    private val status: DeviceStatus
) {
    suspend fun run() {
        onResult(status)
    }
}
