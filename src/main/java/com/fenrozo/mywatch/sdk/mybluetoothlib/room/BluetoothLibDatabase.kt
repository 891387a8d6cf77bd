/*
 * Creates one Room database over the BluetoothDevice and DeviceInfo entities at schema version 4
 * and shares it process-wide through getInstance. Callers reach the data only through the two DAO
 * accessors, whose implementations Room generates.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib.room

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.fenrozo.mywatch.sdk.mybluetoothlib.room.dao.BluetoothDeviceDao
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.dao.DeviceInfoDao
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.DeviceInfo
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.migration.DatabaseMigration

/**
 * 蓝牙库数据库
 * 
 * 使用Room数据库管理蓝牙已绑定设备信息
 */
@Database(
    entities = [
        BluetoothDevice::class,
        DeviceInfo::class
    ], 
    version = 4, 
    exportSchema = false)
abstract class BluetoothLibDatabase : RoomDatabase() {
    
    abstract fun bluetoothDeviceDao(): BluetoothDeviceDao
    abstract fun deviceInfoDao(): DeviceInfoDao
    
    companion object {
        @Volatile
        private var INSTANCE: BluetoothLibDatabase? = null
        
        fun getInstance(context: Context): BluetoothLibDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checking again under the lock stops a thread that waited for the lock from
                // building a second database.
                INSTANCE?.let { return it }
                // The listed migrations run first; if none leads from the stored version to 4, the
                // destructive fallback drops and recreates the tables, losing saved devices.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    BluetoothLibDatabase::class.java,
                    "bluetooth_lib_database"
                )
                    .addMigrations(*DatabaseMigration.getMigrations())
                    .fallbackToDestructiveMigration() // 如果迁移失败，重新创建数据库
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
