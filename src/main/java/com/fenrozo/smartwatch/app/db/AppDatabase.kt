/*
 * Declares the app's Room database: eleven entity tables under schema version 37, with one
 * abstract DAO getter per table for Room to implement. DBHelper builds the single instance with
 * fallbackToDestructiveMigration. Because of that, raising the version after a schema change makes
 * Room drop and rebuild the tables on a device holding an older file, and the stored rows are
 * lost. exportSchema = false means Room writes no schema JSON for each version.
 */
package com.fenrozo.smartwatch.app.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.fenrozo.smartwatch.app.db.dao.AIGlassesLanInfoDao
import com.fenrozo.smartwatch.app.db.dao.AIGlassesWanWifiListInfoDao
import com.fenrozo.smartwatch.app.db.dao.AiGlassesDeviceConfigDao
import com.fenrozo.smartwatch.app.db.dao.AiVoiceChatMessageDao
import com.fenrozo.smartwatch.app.db.dao.ClassicBluetoothBindInfoDao
import com.fenrozo.smartwatch.app.db.dao.DeviceProductInfoDao
import com.fenrozo.smartwatch.app.db.dao.DeviceStatusDao
import com.fenrozo.smartwatch.app.db.dao.DialogTranslationDao
import com.fenrozo.smartwatch.app.db.dao.NetworkConnectionInfoDao
import com.fenrozo.smartwatch.app.db.dao.PhonePositionDao
import com.fenrozo.smartwatch.app.db.dao.UserAccountDao
import com.fenrozo.smartwatch.app.db.entity.AIGlassesLanInfo
import com.fenrozo.smartwatch.app.db.entity.AIGlassesWanWifiListInfo
import com.fenrozo.smartwatch.app.db.entity.AiGlassesDeviceConfig
import com.fenrozo.smartwatch.app.db.entity.AiVoiceChatMessage
import com.fenrozo.smartwatch.app.db.entity.ClassicBluetoothBindInfo
import com.fenrozo.smartwatch.app.db.entity.DeviceProductInfo
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus
import com.fenrozo.smartwatch.app.db.entity.DialogTranslationRecord
import com.fenrozo.smartwatch.app.db.entity.NetworkConnectionInfo
import com.fenrozo.smartwatch.app.db.entity.PhonePosition
import com.fenrozo.smartwatch.app.db.entity.UserAccount

/**
 * App 本地数据库（Room），实现类为 [AppDatabase_Impl]
 */
@Database(
    entities = [
        PhonePosition::class,
        AIGlassesLanInfo::class,
        AIGlassesWanWifiListInfo::class,
        UserAccount::class,
        ClassicBluetoothBindInfo::class,
        NetworkConnectionInfo::class,
        DeviceStatus::class,
        AiGlassesDeviceConfig::class,
        AiVoiceChatMessage::class,
        DeviceProductInfo::class,
        DialogTranslationRecord::class
    ],
    version = 37,
    exportSchema = false
)
/**
 * Room supplies the concrete subclass. Each abstract getter below returns a DAO bound to this same
 * open database, as AIGlassesWanWifiListInfoDao_Impl takes the RoomDatabase in its constructor.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * gpsDao returns the DAO for the PhonePosition table.
     */
    abstract fun gpsDao(): PhonePositionDao
    abstract fun aiGlassesLanInfoDao(): AIGlassesLanInfoDao
    abstract fun aiGlassesWanWifiListInfoDao(): AIGlassesWanWifiListInfoDao
    abstract fun userAccountDao(): UserAccountDao
    abstract fun classicBluetoothBindInfoDao(): ClassicBluetoothBindInfoDao
    abstract fun networkConnectionInfoDao(): NetworkConnectionInfoDao
    abstract fun deviceStatusDao(): DeviceStatusDao
    abstract fun aiGlassesDeviceConfigDao(): AiGlassesDeviceConfigDao
    abstract fun aiVoiceChatMessageDao(): AiVoiceChatMessageDao
    abstract fun deviceProductInfoDao(): DeviceProductInfoDao
    abstract fun dialogTranslationDao(): DialogTranslationDao
}
