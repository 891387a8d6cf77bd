/*
 * Reads and updates stored device rows, mostly selected by mac_address; Room generates each method
 * from its annotation, except setCurrentDeviceTx, which calls two of them. Insert replaces a row
 * that conflicts on a key instead of failing. The is_current_device flag marks the device treated
 * as current: setCurrentDeviceTx clears it on every row and then sets it on the rows with one MAC
 * inside a single transaction, so no reader sees a half-done switch. Flow methods re-emit whenever
 * the table changes, while suspend methods return one snapshot.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice

import kotlinx.coroutines.flow.Flow

/**
 * 蓝牙设备数据访问对象
 *
 */
@Dao
interface BluetoothDeviceDao {

    /**
     * 插入设备
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(device: BluetoothDevice)

    /**
     * 更新设备信息
     */
    @Update
    suspend fun update(device: BluetoothDevice)

    /**
     * 删除设备
     */
    @Delete
    suspend fun delete(device: BluetoothDevice)

    /**
     * 根据MAC地址获取设备
     */
    @Query("SELECT * FROM bluetooth_devices WHERE mac_address = :macAddress")
    suspend fun getDeviceByMac(macAddress: String): BluetoothDevice?

    /**
     * 获取所有设备
     */
    @Query("SELECT * FROM bluetooth_devices")
    fun getAllDevices(): Flow<List<BluetoothDevice>>

    /**
     * 获取当前连接的设备
     */
    @Query("SELECT * FROM bluetooth_devices WHERE is_current_device = 1 LIMIT 1")
    suspend fun getCurrentDevice(): BluetoothDevice?

    /**
     * 获取当前连接的设备（Flow版本）
     */
    @Query("SELECT * FROM bluetooth_devices WHERE is_current_device = 1 LIMIT 1")
    fun getCurrentDeviceFlow(): Flow<BluetoothDevice?>

    /**
     * 更新设备的最后同步时间
     */
    @Query("UPDATE bluetooth_devices SET last_sync_time = :syncTime WHERE mac_address = :macAddress")
    suspend fun updateLastSyncTime(macAddress: String, syncTime: Long)

    /**
     * 标记设备为已支持服务
     */
    @Query("UPDATE bluetooth_devices SET has_supported_services = 1 WHERE mac_address = :macAddress")
    suspend fun updateServiceSupported(macAddress: String)

    /**
     * 重置设备的服务支持状态
     */
    @Query("UPDATE bluetooth_devices SET has_supported_services = 0 WHERE mac_address = :macAddress")
    suspend fun resetServiceSupported(macAddress: String)

    /**
     * 清除所有设备的当前连接状态
     */
    @Query("UPDATE bluetooth_devices SET is_current_device = 0")
    suspend fun clearCurrentDevice()

    /**
     * 在同一事务中清除当前设备标记并将指定设备设为当前设备
     */
    @Transaction
    suspend fun setCurrentDeviceTx(macAddress: String) {
        // Clearing must come first, because running it after the update would wipe the flag that
        // was just set and leave no current device.
        clearCurrentDevice()
        // If no row has this MAC, the update changes nothing and the transaction leaves no device
        // current, so getCurrentDevice then returns null.
        updateCurrentDevice(macAddress)
    }

    /**
     * 设置当前连接设备
     */
    @Query("UPDATE bluetooth_devices SET is_current_device = 1 WHERE mac_address = :macAddress")
    suspend fun updateCurrentDevice(macAddress: String)

    /**
     * 获取最后连接的设备（按创建时间倒序）
     */
    @Query("SELECT * FROM bluetooth_devices ORDER BY rowid DESC LIMIT 1")
    suspend fun getLastConnectedDevice(): BluetoothDevice?

    /**
     * 获取所有设备（非Flow版本）
     */
    @Query("SELECT * FROM bluetooth_devices")
    suspend fun getAllDevicesSync(): List<BluetoothDevice>

    /**
     * 获取指定时间之后绑定的设备
     */
    @Query("SELECT * FROM bluetooth_devices WHERE bind_time >= :startTime ORDER BY bind_time DESC")
    suspend fun getDevicesAfterTime(startTime: Long): List<BluetoothDevice>

    /**
     * 获取所有设备（按绑定时间倒序）
     */
    @Query("SELECT * FROM bluetooth_devices ORDER BY bind_time DESC")
    suspend fun getAllDevicesOrderByBindTime(): List<BluetoothDevice>

    /**
     * 清除所有设备数据
     */
    @Query("DELETE FROM bluetooth_devices")
    suspend fun clear()

}
