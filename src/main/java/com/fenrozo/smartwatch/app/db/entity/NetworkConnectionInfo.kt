/*
 * Room entity that keeps one network name and password per MAC address in the
 * network_connection_info table, with creation and update times in epoch milliseconds.
 */
package com.fenrozo.smartwatch.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on macAddress makes a second row with an equal address violate the index, so
 * the inserting call's conflict strategy decides whether that insert fails or replaces the row.
 */
@Entity(
    tableName = "network_connection_info",
    indices = [Index(value = ["macAddress"], unique = true)]
)
data class NetworkConnectionInfo(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    @ColumnInfo(name = "macAddress")
    val macAddress: String,

    @ColumnInfo(name = "networkName")
    val networkName: String,

    @ColumnInfo(name = "networkPassword")
    val networkPassword: String,

    @ColumnInfo(name = "createTime")
    val createTime: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "updateTime")
    val updateTime: Long = System.currentTimeMillis()
) {
    /**
     * Prints only the three text columns, leaving out id and both timestamps.
     */
    override fun toString(): String {
        return "NetworkConnectionInfo{" +
                "macAddress='" + macAddress + '\'' +
                ", networkName='" + networkName + '\'' +
                ", networkPassword='" + networkPassword + '\'' +
                '}'
    }
}
