package com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 蓝牙设备实体类
 */
@Entity(tableName = "bluetooth_devices")
data class BluetoothDevice(
    @PrimaryKey
    @ColumnInfo(name = "mac_address")
    val macAddress: String,
    
    @ColumnInfo(name = "device_name")
    val deviceName: String,
    
    @ColumnInfo(name = "is_current_device")
    var isCurrentDevice: Boolean = false,
    
    @ColumnInfo(name = "has_supported_services")
    var hasSupportedServices: Boolean = false,
    
    @ColumnInfo(name = "broadcast_data")
    var broadcastData: String? = null,
    
    @ColumnInfo(name = "device_type")
    var deviceType: Int? = null,
    
    @ColumnInfo(name = "firmware_version")
    var firmwareVersion: Int? = null,
    
    @ColumnInfo(name = "bind_time")
    var bindTime: Long = System.currentTimeMillis(),
    
    @ColumnInfo(name = "last_sync_time")
    var lastSyncTime: Long? = null
)
