/*
 * Dialog callbacks for the prompt about a device that is still bonded. Confirming opens the system
 * Bluetooth settings screen, and cancelling only logs the address.
 */
package com.fenrozo.smartwatch.app.manager

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.DialogHelper

internal class BondStillPresentDialogListener(
    private val activity: Activity,
    private val address: String,
) : DialogHelper.OnDialogActionListener {
    override fun onConfirm() {
        // If starting the settings screen throws, for example because no activity handles the
        // intent, the error is logged and a short toast is shown instead.
        try {
            activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        } catch (e: Exception) {
            AppLog.e("BluetoothPairingManager", "打开蓝牙设置失败: ${e.message}")
            ToastUtils.showShort(activity.getString(R.string.bluetooth_pairing_manager_cannot_open_settings))
        }
    }

    override fun onCancel() {
        AppLog.d("BluetoothPairingManager", "用户关闭忽略设备提示: $address")
    }
}
