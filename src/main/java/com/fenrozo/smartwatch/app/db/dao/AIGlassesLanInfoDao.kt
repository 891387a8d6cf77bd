/*
 * Room DAO for per-MAC LAN records of AI glasses. It offers REPLACE upserts, lookup and deletion
 * by macAddress, and a list ordered newest first by updateTime.
 */
package com.fenrozo.smartwatch.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fenrozo.smartwatch.app.db.entity.AIGlassesLanInfo

/**
 * AI眼镜内网信息DAO接口
 */
@Dao
interface AIGlassesLanInfoDao {
    
    /**
     * On a clash with a unique key, REPLACE deletes the old row and inserts this one, so no field
     * of the old row survives.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(aiGlassesLanInfo: AIGlassesLanInfo)
    
    @Query("SELECT * FROM ai_glasses_lan_info WHERE macAddress = :macAddress")
    suspend fun getByMacAddress(macAddress: String): AIGlassesLanInfo?
    
    @Query("SELECT * FROM ai_glasses_lan_info ORDER BY updateTime DESC")
    suspend fun getAll(): List<AIGlassesLanInfo>
    
    @Query("DELETE FROM ai_glasses_lan_info WHERE macAddress = :macAddress")
    suspend fun deleteByMacAddress(macAddress: String)
    
    @Query("DELETE FROM ai_glasses_lan_info")
    suspend fun deleteAll()
    
    /**
     * Returns a row count rather than a Boolean, so callers compare it with zero.
     */
    @Query("SELECT COUNT(*) FROM ai_glasses_lan_info WHERE macAddress = :macAddress")
    suspend fun existsByMacAddress(macAddress: String): Int
    
}
