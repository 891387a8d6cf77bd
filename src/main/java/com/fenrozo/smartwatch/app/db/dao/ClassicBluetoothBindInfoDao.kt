/*
 * Room DAO for classic Bluetooth bind records keyed by macAddress. Status and name changes go
 * through targeted UPDATE statements that also stamp lastUpdateTime, which defaults to the current
 * clock. Because getAll orders by that column newest first, the most recently changed device is
 * listed at the top. getBoundDeviceCount treats only bindStatus 2 as bound, so any other value
 * written by updateBindStatus is left out of that count.
 */
package com.fenrozo.smartwatch.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fenrozo.smartwatch.app.db.entity.ClassicBluetoothBindInfo

/**
 * 经典蓝牙绑定信息DAO接口
 */
@Dao
interface ClassicBluetoothBindInfoDao {
    
    /**
     * REPLACE overwrites a clashing row whole, including bindStatus and lastUpdateTime.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(classicBluetoothBindInfo: ClassicBluetoothBindInfo)
    
    @Query("SELECT * FROM classic_bluetooth_bind_info WHERE macAddress = :macAddress")
    suspend fun getByMacAddress(macAddress: String): ClassicBluetoothBindInfo?
    
    @Query("SELECT * FROM classic_bluetooth_bind_info WHERE bindStatus = :bindStatus")
    suspend fun getByBindStatus(bindStatus: Int): List<ClassicBluetoothBindInfo>
    
    @Query("SELECT * FROM classic_bluetooth_bind_info ORDER BY lastUpdateTime DESC")
    suspend fun getAll(): List<ClassicBluetoothBindInfo>
    
    /**
     * Removing the row also drops it from getBoundDeviceCount.
     */
    @Query("DELETE FROM classic_bluetooth_bind_info WHERE macAddress = :macAddress")
    suspend fun deleteByMacAddress(macAddress: String)
    
    @Query("DELETE FROM classic_bluetooth_bind_info")
    suspend fun deleteAll()
    
    /**
     * Returns the row count for the MAC, where zero means there is no record.
     */
    @Query("SELECT COUNT(*) FROM classic_bluetooth_bind_info WHERE macAddress = :macAddress")
    suspend fun existsByMacAddress(macAddress: String): Int
    
    /**
     * 更新设备绑定状态
     */
    @Query("UPDATE classic_bluetooth_bind_info SET bindStatus = :bindStatus, lastUpdateTime = :updateTime WHERE macAddress = :macAddress")
    suspend fun updateBindStatus(macAddress: String, bindStatus: Int, updateTime: Long = System.currentTimeMillis())
    
    /**
     * 根据bindStatus计算已绑定设备数量
     * 已绑定的设备：bindStatus = 2
     */
    @Query("SELECT COUNT(*) FROM classic_bluetooth_bind_info WHERE bindStatus = 2")
    suspend fun getBoundDeviceCount(): Int
    
    /**
     * 更新设备名称
     */
    @Query("UPDATE classic_bluetooth_bind_info SET deviceName = :deviceName, lastUpdateTime = :updateTime WHERE macAddress = :macAddress")
    suspend fun updateDeviceName(macAddress: String, deviceName: String, updateTime: Long = System.currentTimeMillis())
}
