/*
 * Hands the given device status to the callback unchanged, on the caller's dispatcher.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.entity.DeviceStatus

private suspend fun volumeCallbackWithLocal(onResult: (DeviceStatus?) -> Unit, deviceStatus: DeviceStatus) =
    onResult(deviceStatus)
