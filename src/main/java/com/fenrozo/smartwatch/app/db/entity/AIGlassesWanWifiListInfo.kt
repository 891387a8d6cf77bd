/*
 * Room entity for the ai_glasses_wan_wifi_list_info table, keeping one serialized Wi-Fi list per
 * device MAC address with its entry count and the network last joined. The unique index allows one
 * row per address. wifiCount is stored beside the JSON and is not derived from it here.
 */
package com.fenrozo.smartwatch.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * AI眼镜广域网Wi-Fi列表信息表，记录设备对应的Wi-Fi列表信息
 */
@Entity(
    tableName = "ai_glasses_wan_wifi_list_info",
    indices = [Index(value = ["macAddress"], unique = true)]
)
data class AIGlassesWanWifiListInfo(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    @ColumnInfo(name = "macAddress")
    val macAddress: String, // 设备MAC地址（作为唯一标识并建立索引）

    @ColumnInfo(name = "wifiListJson")
    val wifiListJson: String, // Wi-Fi列表JSON字符串

    @ColumnInfo(name = "wifiCount")
    val wifiCount: Int, // Wi-Fi数量

    @ColumnInfo(name = "createTime")
    val createTime: Long = System.currentTimeMillis(), // 创建时间（毫秒时间戳）

    @ColumnInfo(name = "updateTime")
    val updateTime: Long = System.currentTimeMillis(), // 更新时间（毫秒时间戳）

    @ColumnInfo(name = "lastConnectedSsid")
    val lastConnectedSsid: String? = null // 最后连接的Wi-Fi名称
) {
    override fun toString(): String {
        // Prints the whole JSON string, so the output grows with the list.
        return "AIGlassesWanWifiListInfo{macAddress='$macAddress', wifiCount=$wifiCount, wifiListJson='$wifiListJson', lastConnectedSsid='$lastConnectedSsid'}"
    }
}
