/*
 * On confirm, it tries to open the system sync settings screen and, if that call throws, opens the
 * general settings screen instead; cancelling does nothing.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.content.Intent
import android.provider.Settings

import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.utils.DialogHelper

object SyncContactsDialogListener : DialogHelper.OnDialogActionListener {
    override fun onConfirm() {
        try {
            ActivityUtils.startActivity(Intent(Settings.ACTION_SYNC_SETTINGS))
        } catch (e: Exception) {
            ActivityUtils.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    override fun onCancel() {}
}
