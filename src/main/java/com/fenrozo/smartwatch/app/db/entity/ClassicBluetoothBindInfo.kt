/*
 * Room entity for the classic_bluetooth_bind_info table, storing one bind record per classic
 * Bluetooth device under a unique MAC address, with its status, times, name and remark.
 */
package com.fenrozo.smartwatch.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 经典蓝牙绑定信息实体类
 * 用于存储通过经典蓝牙连接的设备绑定信息
 * MAC地址作为唯一标识并建立索引
 */
@Entity(
    tableName = "classic_bluetooth_bind_info",
    indices = [
        Index(value = ["macAddress"], unique = true) // MAC地址作为唯一标识并建立索引
    ]
)
/**
 * Both times read the clock when the object is built, so they start almost equal. copy() keeps
 * them unless they are passed, because defaults apply only to omitted constructor arguments.
 */
data class ClassicBluetoothBindInfo(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    @ColumnInfo(name = "macAddress")
    val macAddress: String, // MAC地址（设备唯一标识，用于快速查询）

    @ColumnInfo(name = "bindStatus")
    val bindStatus: Int = 0, // 绑定状态

    @ColumnInfo(name = "bindTime")
    val bindTime: Long = System.currentTimeMillis(), // 绑定时间（毫秒时间戳）

    @ColumnInfo(name = "lastUpdateTime")
    val lastUpdateTime: Long = System.currentTimeMillis(), // 最后更新时间

    @ColumnInfo(name = "deviceName")
    val deviceName: String = "", // 设备名称（可选）

    @ColumnInfo(name = "remark")
    val remark: String = "" // 备注信息（可选）
) {
    override fun toString(): String {
        // Leaves out id, lastUpdateTime, deviceName and remark.
        return "ClassicBluetoothBindInfo{macAddress='$macAddress', bindStatus=$bindStatus, bindTime=$bindTime}"
    }
}
