/*
 * Dialog listener whose confirm asks PermissionHelper to request Wi-Fi permissions for the home
 * fragment with request code 1002; cancel does nothing.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.PermissionHelper

internal class WifiPermissionListener(
    private val fragment: HomeDeterminationFragment
) : DialogHelper.OnDialogActionListener {

    override fun onConfirm() {
        PermissionHelper.requestWifiPermissions(fragment, 1002)
    }

    override fun onCancel() {}
}
