package com.fenrozo.smartwatch.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 设备产品信息实体
 * 客户代码、客户型号、图片地址等配置信息
 */
@Entity(tableName = "device_product_info")
data class DeviceProductInfo(
    @PrimaryKey
    @ColumnInfo(name = "mac_address")
    var macAddress: String = "",         // MAC 地址，主键

    @ColumnInfo(name = "customer_code")
    var customerCode: String? = null,    // 客户代码

    @ColumnInfo(name = "customer_model")
    var customerModel: String? = null,   // 客户型号

    @ColumnInfo(name = "image_url")
    var imageUrl: String? = null,        // 图片地址

    @ColumnInfo(name = "query_version")
    var queryVersion: String? = null,    // 查询返回的版本号信息

    @ColumnInfo(name = "fetched_at")
    var fetchedAt: Long = 0L             // 信息获取时间戳
)
