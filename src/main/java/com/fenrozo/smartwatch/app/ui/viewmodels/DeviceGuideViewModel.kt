/*
 * Gives the device guide screen its product images and the permissions it needs: Bluetooth
 * permissions from MyPermissionUtils followed by PermissionHelper's Wi-Fi permissions.
 * hasRequiredPermissions checks this same list, so the permissions requested and the permissions
 * checked cannot drift apart.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.utils.MyPermissionUtils
import com.fenrozo.smartwatch.app.utils.PermissionHelper

/**
 * 设备引导页面 ViewModel
 * 管理蓝牙、WiFi权限检查
 * 
 * 功能说明：
 * - 管理产品图片资源
 * - 提供需要申请的权限列表
 * - 检查权限是否已全部授予
 */
class DeviceGuideViewModel : BaseViewModel() {
    
    // ==================== 产品图片资源 ====================
    
    /**
     * 展示设备图片资源列表
     */
    val productImages = intArrayOf(
        R.mipmap.add_product1,
        R.mipmap.add_product2
    )
    
    // ==================== 权限管理 ====================
    
    /**
     * 获取需要申请的权限列表
     * 包含蓝牙和WiFi相关权限
     */
    fun requiredPermissions(): Array<String> {
        // 蓝牙权限 + WiFi权限
        return MyPermissionUtils.getBlePermissions() + PermissionHelper.wifiPermissions
    }
    
    /**
     * 检查是否已授予所有必要权限
     * @param context 上下文
     * @return 是否已授予所有权限
     */
    fun hasRequiredPermissions(context: Context): Boolean {
        // The permission array is rebuilt on each call. The loop returns false at the first
        // permission not granted, and an empty list gives true.
        for (permission in requiredPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
}
