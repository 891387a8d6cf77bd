package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.entity.DeviceStatus

/**
 * Builds a default status for mac: every flag false, an empty hardware version and both volumes
 * zero.
 */
private suspend fun volumeCallbackWithMac(onResult: (DeviceStatus?) -> Unit, mac: String) =
    onResult(
        DeviceStatus(
            mac = mac,
            pairCompleted = false,
            pushEnabled = false,
            privacyMode = false,
            hardwareVersion = "",
            musicVolume = 0,
            phoneVolume = 0
        )
    )
