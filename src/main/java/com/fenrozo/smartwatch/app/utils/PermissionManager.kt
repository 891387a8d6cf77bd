/*
 * Builds permission bundles that pair a localized title with Android permission strings, and
 * passes a chosen bundle to PermissionHelper to show its dialog and request those permissions.
 * Each getter is @JvmStatic so Java can call it without the companion, and it reads the string
 * resource and checks the SDK level afresh on every call. showPermissionDialog spreads the
 * bundle's array into the helper's vararg, together with the caller's callback.
 */
package com.fenrozo.smartwatch.app.utils

import android.os.Build
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.StringUtils
import com.fenrozo.mywatch.commonlib.PermissionHelper
import com.fenrozo.smartwatch.app.R

/**
 * 权限管理类
 */
class PermissionManager {

    companion object {

        @JvmStatic
        fun getAddContactPermissionConfig(): PermissionConfig = PermissionConfig(StringUtils.getString(R.string.add_contacts), "android.permission.READ_CONTACTS")

        @JvmStatic
        fun getAlbumPermissionConfig(): PermissionConfig {
            // API 33 and up asks for READ_MEDIA_IMAGES, and every lower level gets
            // READ_EXTERNAL_STORAGE.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //13
                PermissionConfig(StringUtils.getString(R.string.album), "android.permission.READ_MEDIA_IMAGES")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//11
                PermissionConfig(StringUtils.getString(R.string.album), "android.permission.READ_EXTERNAL_STORAGE")
            } else {
                PermissionConfig(StringUtils.getString(R.string.album), "android.permission.READ_EXTERNAL_STORAGE")
            }
        }

        @JvmStatic
        fun getCallPermissionConfig(): PermissionConfig = PermissionConfig(StringUtils.getString(R.string.call_phone), "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG")

        @JvmStatic
        fun getLocationPermissionConfig(): PermissionConfig = PermissionConfig(StringUtils.getString(R.string.my_location), "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")

        @JvmStatic
        fun getPhotoPermissionConfig(): PermissionConfig = PermissionConfig(StringUtils.getString(R.string.photograph), "android.permission.CAMERA")

        @JvmStatic
        fun getVideoPermissionConfig(): PermissionConfig {
            val permissionList: MutableList<String> = ArrayList<String>()
            permissionList.add("android.permission.RECORD_AUDIO") //录音
            permissionList.add("android.permission.CAMERA") //照相
            permissionList.add("android.permission.READ_PHONE_STATE") //读取电话状态
            // Both branches add WRITE_EXTERNAL_STORAGE, so it is requested only below API 30: on
            // SDK 29 the list has four entries, and on SDK 33 it has three.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE")
            } else if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE")
            }

            // The spread operator turns the list into the vararg that PermissionConfig expects.
            return PermissionConfig(StringUtils.getString(R.string.call_video), *permissionList.toTypedArray())
        }

        /**显示权限弹窗*/
        @JvmStatic
        fun showPermissionDialog( callBack: PermissionUtils.SimpleCallback, permissionConfig: PermissionConfig) {
            PermissionHelper.showPermissionDialogRequestPermissions(callBack, permissionConfig.title, *permissionConfig.permissions)
        }

    }

    /**
     * The permissions are copied into a new array through toList().toTypedArray(), so later
     * changes to the caller's array do not reach the config.
     */
    class PermissionConfig(title: String, vararg permissions: String) {
        val title : String
        val permissions: Array<String>

        init {
            this.title = title
            this.permissions = permissions.toList().toTypedArray()
        }
    }
}
