package com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 设备信息实体类
 */
@Entity(tableName = "device_info")
data class DeviceInfo(
    @PrimaryKey
    @ColumnInfo(name = "mac_address")
    val macAddress: String,

    @ColumnInfo(name = "software_version")
    var softwareVersion: String? = null,

    @ColumnInfo(name = "device_function")
    var deviceFunction: String? = null,

    @ColumnInfo(name = "br_mac_address")
    var brMacAddress: String? = null,

    @ColumnInfo(name = "br_device_name")
    var brDeviceName: String? = null,

    @ColumnInfo(name = "battery_level")
    var batteryLevel: Int? = null,

    @ColumnInfo(name = "wan_switch_status")
    var wanSwitchStatus: Boolean? = null,

    @ColumnInfo(name = "wan_connected_info")
    var wanConnectedInfo: String? = null,

    @ColumnInfo(name = "remove_sleep_switch")
    var removeSleepSwitch: Boolean? = null,

    @ColumnInfo(name = "create_time")
    val createTime: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "update_time")
    var updateTime: Long = System.currentTimeMillis()
)
