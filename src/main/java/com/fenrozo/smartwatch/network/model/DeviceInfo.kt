package com.fenrozo.smartwatch.network.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 设备信息数据类，包含应用运行设备的基础信息
 *
 * @property deviceId 设备唯一标识符
 * @property deviceType 设备类型
 * @property appVersion 应用版本号
 * @property systemVersion 操作系统版本
 * @property model 设备型号
 * @property brand 设备品牌
 */
@Parcelize
data class DeviceInfo(
    val deviceId : String,
    val deviceType: String,
    val appVersion: String,
    val systemVersion: String,
    val model: String,
    val brand: String
) : Parcelable
