/*
 * Dialog listener that ignores cancel. On confirm it opens the system Wi-Fi settings screen, and
 * it logs the exception instead of letting it escape if starting that intent throws.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.content.Intent
import android.provider.Settings

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.DialogHelper

internal class WifiSettingsDialogListener(private val activity: HomeGlassesSettingsActivity) :
    DialogHelper.OnDialogActionListener {
    override fun onCancel() {
    }

    override fun onConfirm() {
        try {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            activity.startActivity(intent)
        } catch (e: Exception) {
            AppLog.e(activity.TAG, "Failed to open wifi settings", e)
        }
    }
}
