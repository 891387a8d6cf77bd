package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.entity.DeviceStatus

/**
 * Builds a default status for mac with both volumes zero.
 */
internal suspend fun volumeCallbackWithMac(onResult: (DeviceStatus?) -> Unit, mac: String) =
    onResult(
        DeviceStatus(
            macAddress = mac,
            otherVolume = 0,
            aiVoiceVolume = 0
        )
    )
