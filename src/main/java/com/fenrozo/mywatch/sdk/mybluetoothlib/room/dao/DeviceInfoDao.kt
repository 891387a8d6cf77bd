package com.fenrozo.mywatch.sdk.mybluetoothlib.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.DeviceInfo

/**
 * 设备信息数据访问对象
 */
@Dao
interface DeviceInfoDao {
    
    /**
     * 插入或更新设备信息
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(deviceInfo: DeviceInfo)
    
    /**
     * 更新设备信息
     */
    @Update
    suspend fun update(deviceInfo: DeviceInfo)
    
    /**
     * 根据Mac地址获取设备信息
     */
    @Query("SELECT * FROM device_info WHERE mac_address = :macAddress")
    suspend fun getDeviceInfoByMac(macAddress: String): DeviceInfo?
    
    /**
     * 删除指定设备的信息
     */
    @Query("DELETE FROM device_info WHERE mac_address = :macAddress")
    suspend fun deleteByMac(macAddress: String)
    
    /**
     * 删除所有设备信息
     */
    @Query("DELETE FROM device_info")
    suspend fun deleteAll()
    
    /**
     * 检查设备信息是否存在
     */
    @Query("SELECT COUNT(*) FROM device_info WHERE mac_address = :macAddress")
    suspend fun existsByMac(macAddress: String): Int

    /**
     * 查询设备是否已同步过基础信息（device_function 非空即视为已同步）
     */
    @Query("SELECT COUNT(*) FROM device_info WHERE mac_address = :macAddress  AND device_function IS NOT NULL")
    suspend fun hasBasicInfoSynced(macAddress: String): Int
}
