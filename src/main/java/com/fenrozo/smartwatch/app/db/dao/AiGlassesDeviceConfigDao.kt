/*
 * Room DAO for AI glasses configuration rows keyed by the mac_address column. Rows are written by
 * a REPLACE upsert and read or deleted by MAC.
 */
package com.fenrozo.smartwatch.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fenrozo.smartwatch.app.db.entity.AiGlassesDeviceConfig

@Dao
interface AiGlassesDeviceConfigDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(config: AiGlassesDeviceConfig)

    /**
     * LIMIT 1 returns the first match, or null when no row has this MAC.
     */
    @Query("SELECT * FROM ai_glasses_device_config WHERE mac_address = :mac LIMIT 1")
    suspend fun getByMac(mac: String): AiGlassesDeviceConfig?

    @Query("SELECT * FROM ai_glasses_device_config")
    suspend fun getAll(): List<AiGlassesDeviceConfig>

    @Query("DELETE FROM ai_glasses_device_config WHERE mac_address = :mac")
    suspend fun deleteByMac(mac: String)

    @Query("DELETE FROM ai_glasses_device_config")
    suspend fun deleteAll()
}
