/*
 * Builds the WiFi permission set for the running Android version. The check, request, result and
 * rationale helpers all read that one list, so they always agree on which permissions are
 * involved.
 */
package com.fenrozo.smartwatch.app.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * 权限处理工具类
 * 统一处理运行时权限请求
 */
object PermissionHelper {

    /**
     * WiFi相关权限列表
     */
    val wifiPermissions: Array<String>
        get() {
            // Rebuilt on every access. The two location permissions are always included, the WiFi
            // state permissions only below API 29, and NEARBY_WIFI_DEVICES from API 33. For
            // example, on API 33 the array holds fine location, coarse location and nearby WiFi
            // devices.
            val permissions = mutableListOf<String>(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )

            // Android 10+ (API 29+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ 不需要 ACCESS_WIFI_STATE 和 CHANGE_WIFI_STATE
                // 但需要位置权限才能获取WiFi列表
            } else {
                // Android 9及以下需要这些权限
                permissions.add(Manifest.permission.ACCESS_WIFI_STATE)
                permissions.add(Manifest.permission.CHANGE_WIFI_STATE)
            }

            // Android 13+ (API 33+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.add(Manifest.permission.NEARBY_WIFI_DEVICES)
            }

            return permissions.toTypedArray()
        }

    /**
     * 检查是否有WiFi相关权限
     */
    fun hasWifiPermissions(context: Context): Boolean {
        // True only when every listed permission is granted; a single denial makes it false.
        return wifiPermissions.all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * 请求WiFi相关权限（Activity中调用）
     */
    fun requestWifiPermissions(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, wifiPermissions, requestCode)
    }

    /**
     * 请求WiFi相关权限（Fragment中调用）
     */
    fun requestWifiPermissions(fragment: Fragment, requestCode: Int) {
        // The result is delivered to the fragment's onRequestPermissionsResult.
        fragment.requestPermissions(wifiPermissions, requestCode)
    }

    /**
     * 检查权限请求结果
     */
    fun checkWifiPermissionResult(grantResults: IntArray): Boolean {
        // An empty array means the request was interrupted, so it returns false.
        return grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * 检查是否需要显示权限说明（Activity中调用）
     */
    fun shouldShowWifiPermissionRationale(activity: Activity): Boolean {
        // True if even one permission in the list needs a rationale.
        return wifiPermissions.any { permission ->
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
        }
    }

    /**
     * 获取权限说明文本
     */
    fun getWifiPermissionRationaleText(): String {
        // Uses the same API 29 split as wifiPermissions.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            "连接WiFi需要位置权限，这是Android系统的安全要求。请在设置中授予位置权限。"
        } else {
            "连接WiFi需要位置权限和WiFi管理权限，请在设置中授予相应权限。"
        }
    }
}
