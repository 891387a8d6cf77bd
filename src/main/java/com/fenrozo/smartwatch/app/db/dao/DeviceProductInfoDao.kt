/*
 * Room DAO for per-device product configuration keyed by the mac_address column. It provides a
 * REPLACE upsert, a single-row read and a delete.
 */
package com.fenrozo.smartwatch.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fenrozo.smartwatch.app.db.entity.DeviceProductInfo

/**
 * 每台设备的产品配置DAO。
 */
@Dao
interface DeviceProductInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(info: DeviceProductInfo)

    /**
     * Returns null when no row has this MAC.
     */
    @Query("SELECT * FROM device_product_info WHERE mac_address = :mac LIMIT 1")
    suspend fun getByMac(mac: String): DeviceProductInfo?

    @Query("DELETE FROM device_product_info WHERE mac_address = :mac")
    suspend fun deleteByMac(mac: String)
}
