package com.fenrozo.smartwatch.app.ui.fragments

import android.content.Intent
import android.provider.Settings
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.DialogHelper

class ConnectionSuccessListener internal constructor(
    private val fragment: HomeDeterminationFragment,
) : DialogHelper.OnDialogActionListener {

    override fun onConfirm() {
        // 打开系统 WiFi 设置
        try {
            // startActivity throws if no app handles the settings intent. That failure is only
            // logged.
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            fragment.startActivity(intent)
        } catch (e: Exception) {
            AppLog.e("HomeLiveVideo", "Failed to open wifi settings", e)
        }
    }

    /**
     * Cancelling only closes the dialog and takes no action.
     */
    override fun onCancel() = Unit
}
