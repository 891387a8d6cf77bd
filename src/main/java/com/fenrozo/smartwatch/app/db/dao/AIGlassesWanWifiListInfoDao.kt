/*
 * Room DAO for per-MAC WiFi list records of AI glasses. Rows are written either by a REPLACE
 * upsert or by a plain insert and update. The last connected SSID is read and written as a single
 * column keyed by macAddress. Writing it also stamps updateTime, so the changed row moves to the
 * front of the newest-first getAll.
 */
package com.fenrozo.smartwatch.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenrozo.smartwatch.app.db.entity.AIGlassesWanWifiListInfo

/**
 * AI眼镜外网WiFi列表信息DAO接口
 */
@Dao
interface AIGlassesWanWifiListInfoDao {
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(aiGlassesWanWifiListInfo: AIGlassesWanWifiListInfo)
    
    /**
     * A plain insert uses Room's default ABORT strategy, so a clash on a unique key throws instead
     * of replacing the row.
     */
    @Insert
    suspend fun insert(aiGlassesWanWifiListInfo: AIGlassesWanWifiListInfo)
    
    /**
     * Matches the row by primary key and changes nothing when no row has that key.
     */
    @Update
    suspend fun update(aiGlassesWanWifiListInfo: AIGlassesWanWifiListInfo)
    
    @Query("SELECT * FROM ai_glasses_wan_wifi_list_info WHERE macAddress = :macAddress")
    suspend fun getByMacAddress(macAddress: String): AIGlassesWanWifiListInfo?
    
    @Query("SELECT * FROM ai_glasses_wan_wifi_list_info ORDER BY updateTime DESC")
    suspend fun getAll(): List<AIGlassesWanWifiListInfo>
    
    @Query("DELETE FROM ai_glasses_wan_wifi_list_info WHERE macAddress = :macAddress")
    suspend fun deleteByMacAddress(macAddress: String)
    
    @Query("DELETE FROM ai_glasses_wan_wifi_list_info")
    suspend fun deleteAll()
    
    /**
     * Returns the number of rows for the MAC, and any value above zero means a record is present.
     */
    @Query("SELECT COUNT(*) FROM ai_glasses_wan_wifi_list_info WHERE macAddress = :macAddress")
    suspend fun existsByMacAddress(macAddress: String): Int
    
    @Query("SELECT COUNT(*) FROM ai_glasses_wan_wifi_list_info")
    suspend fun getCount(): Int
    
    /**
     * 更新最后连接的WiFi SSID
     */
    @Query("UPDATE ai_glasses_wan_wifi_list_info SET lastConnectedSsid = :ssid, updateTime = :updateTime WHERE macAddress = :macAddress")
    suspend fun updateLastConnectedSsid(macAddress: String, ssid: String?, updateTime: Long = System.currentTimeMillis())
    
    /**
     * 获取最后连接的WiFi SSID
     */
    @Query("SELECT lastConnectedSsid FROM ai_glasses_wan_wifi_list_info WHERE macAddress = :macAddress")
    suspend fun getLastConnectedSsid(macAddress: String): String?
}
