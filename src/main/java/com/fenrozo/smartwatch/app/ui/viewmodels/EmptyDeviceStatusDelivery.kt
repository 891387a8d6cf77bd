/*
 * Delivers to the result callback a DeviceStatus for the given mac, built with false for each of
 * its three boolean arguments and an empty text argument.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.entity.DeviceStatus

private class EmptyDeviceStatusDelivery(
    private val onResult: (DeviceStatus) -> Unit,
    private val mac: String
) {
    suspend fun run() {
        onResult(DeviceStatus(mac, false, false, false, ""))
    }
}
