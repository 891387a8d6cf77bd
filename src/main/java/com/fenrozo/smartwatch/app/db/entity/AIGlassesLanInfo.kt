/*
 * Room entity for the ai_glasses_lan_info table, holding one Wi-Fi network name and password per
 * device MAC address. The unique index on macAddress makes a second row with the same address
 * conflict on insert. Both timestamps take the clock when the object is built.
 */
package com.fenrozo.smartwatch.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * AI眼镜局域网信息表，记录设备对应的Wi-Fi账号密码等信息
 */
@Entity(
    tableName = "ai_glasses_lan_info",
    indices = [Index(value = ["macAddress"], unique = true)]
)
data class AIGlassesLanInfo(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    @ColumnInfo(name = "macAddress")
    val macAddress: String, // 设备MAC地址（作为唯一标识并建立索引）

    @ColumnInfo(name = "ssid")
    val ssid: String, // Wi-Fi名称

    @ColumnInfo(name = "password")
    val password: String, // Wi-Fi密码

    @ColumnInfo(name = "createTime")
    val createTime: Long = System.currentTimeMillis(), // 创建时间（毫秒时间戳）

    @ColumnInfo(name = "updateTime")
    val updateTime: Long = System.currentTimeMillis() // 更新时间（毫秒时间戳）
) {
    override fun toString(): String {
        // Leaves out id and both timestamps, so rows that differ only there print alike.
        return "AIGlassesLanInfo{macAddress='$macAddress', ssid='$ssid', password='$password'}"
    }
}
