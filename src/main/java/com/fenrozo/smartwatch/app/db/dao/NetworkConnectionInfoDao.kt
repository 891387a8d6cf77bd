/*
 * Room DAO for network connection records reachable by two keys: macAddress for a single row, and
 * networkName, which may match several rows. Writes come as a REPLACE upsert or as a plain insert
 * and update. getAll lists rows newest first by updateTime.
 */
package com.fenrozo.smartwatch.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenrozo.smartwatch.app.db.entity.NetworkConnectionInfo

/**
 * 网络连接信息DAO接口
 */
@Dao
interface NetworkConnectionInfoDao {
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(networkConnectionInfo: NetworkConnectionInfo)
    
    /**
     * Uses the default ABORT strategy, so a clash on a unique key throws instead of replacing the
     * row.
     */
    @Insert
    suspend fun insert(networkConnectionInfo: NetworkConnectionInfo)
    
    /**
     * Matches on primary key only, and nothing is written when no row matches.
     */
    @Update
    suspend fun update(networkConnectionInfo: NetworkConnectionInfo)
    
    @Query("SELECT * FROM network_connection_info WHERE macAddress = :macAddress")
    suspend fun getByMacAddress(macAddress: String): NetworkConnectionInfo?
    
    @Query("SELECT * FROM network_connection_info WHERE networkName = :networkName")
    suspend fun getByNetworkName(networkName: String): List<NetworkConnectionInfo>
    
    @Query("SELECT * FROM network_connection_info ORDER BY updateTime DESC")
    suspend fun getAll(): List<NetworkConnectionInfo>
    
    @Query("DELETE FROM network_connection_info WHERE macAddress = :macAddress")
    suspend fun deleteByMacAddress(macAddress: String)
    
    /**
     * Deletes every row that shares this network name, which may be several rows.
     */
    @Query("DELETE FROM network_connection_info WHERE networkName = :networkName")
    suspend fun deleteByNetworkName(networkName: String)
    
    @Query("DELETE FROM network_connection_info")
    suspend fun deleteAll()
    
    @Query("SELECT COUNT(*) FROM network_connection_info WHERE macAddress = :macAddress")
    suspend fun existsByMacAddress(macAddress: String): Int
    
    /**
     * Counts all rows with this name, so the result can exceed 1.
     */
    @Query("SELECT COUNT(*) FROM network_connection_info WHERE networkName = :networkName")
    suspend fun existsByNetworkName(networkName: String): Int
    
    @Query("SELECT COUNT(*) FROM network_connection_info")
    suspend fun getCount(): Int
    
}
