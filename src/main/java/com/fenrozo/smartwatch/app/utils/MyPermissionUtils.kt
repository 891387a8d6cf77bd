/*
 * Chooses the Bluetooth runtime permissions to request or check by API level, since Android 12 (S)
 * moved them away from location.
 */
package com.fenrozo.smartwatch.app.utils

import android.Manifest
import android.os.Build
import com.blankj.utilcode.util.PermissionUtils
import kotlin.jvm.JvmStatic

object MyPermissionUtils {
    /** 扫描、连接眼镜所需的蓝牙权限：Android 12 起为 SCAN/CONNECT，之前为定位。 */
    @JvmStatic
    fun getBlePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From S on, scanning needs BLUETOOTH_SCAN and talking to a paired device needs
            // BLUETOOTH_CONNECT.
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }

    /** BLUETOOTH_CONNECT 自 Android 12 起才是运行时权限，之前视为已授予。 */
    @JvmStatic
    fun hasBluetoothConnect(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_CONNECT)
}
