/*
 * Reports whether the app language was sent to the glasses before a reset. It first checks that
 * the MAC is non-empty and that the BLE manager reports the device connected. If so, it returns
 * the coordinator's sync result, tagged "before_factory_reset". Otherwise it logs a warning and
 * returns false.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.GlassesAppLanguageCoordinator

internal object DeviceLanguageSyncCheck {
    suspend fun check(activity: HomeGlassesSettingsActivity): Boolean {
        if (activity.deviceMac.isNotEmpty() && GadgetsBleManager.isDeviceConnected(activity.deviceMac)) {
            return GlassesAppLanguageCoordinator.syncAppLanguageToGlasses(
                activity,
                activity.deviceMac,
                "before_factory_reset"
            )
        }
        // This runs for an empty MAC or a disconnected device. The connection check is repeated
        // only so the log shows its state.
        AppLog.w(
            activity.TAG,
            "factory reset: skip language sync (mac=${activity.deviceMac} connected=${GadgetsBleManager.isDeviceConnected(activity.deviceMac)})"
        )
        return false
    }
}
