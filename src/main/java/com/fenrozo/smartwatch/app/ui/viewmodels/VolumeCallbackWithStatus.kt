/*
 * Forwards the given status body to the callback as it is.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.entity.DeviceStatus

internal suspend fun volumeCallbackWithStatus(onResult: (DeviceStatus?) -> Unit, body: DeviceStatus) =
    onResult(body)
