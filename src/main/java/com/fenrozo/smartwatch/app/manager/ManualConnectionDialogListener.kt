/*
 * Dialog callbacks for the manual connection prompt. Confirming opens the system Bluetooth
 * settings screen and logs a localized message, and cancelling only logs that the user declined.
 */
package com.fenrozo.smartwatch.app.manager

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.DialogHelper

internal class ManualConnectionDialogListener(
    private val activity: Activity
) : DialogHelper.OnDialogActionListener {
    override fun onConfirm() {
        // If starting the settings screen throws, for example because no activity handles the
        // intent, the error is logged with the exception message and a short toast is shown.
        try {
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            activity.startActivity(intent)
            AppLog.d("BluetoothPairingManager", activity.getString(R.string.bluetooth_pairing_manager_opened_bluetooth_settings))
        } catch (e: Exception) {
            AppLog.e("BluetoothPairingManager", activity.getString(R.string.bluetooth_pairing_manager_open_bluetooth_settings_failed, e.message))
            ToastUtils.showShort(activity.getString(R.string.bluetooth_pairing_manager_cannot_open_settings))
        }
    }

    override fun onCancel() {
        AppLog.d("BluetoothPairingManager", activity.getString(R.string.bluetooth_pairing_manager_user_cancelled_manual_connection))
    }
}
