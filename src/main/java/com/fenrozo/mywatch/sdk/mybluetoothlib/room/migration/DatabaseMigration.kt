/*
 * Upgrades the device database schema one version at a time: versions 1 to 2 and 2 to 3 add
 * columns to bluetooth_devices, and 3 to 4 creates device_info. Each step is a Migration whose
 * migrate runs raw SQL on the open database. getMigrations hands all three to the builder, so a
 * store at version 1 passes through every step in order.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib.room.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 数据库迁移策略。
 *
 * 各 [Migration] 由 Room 按版本区间串联执行。
 */
object DatabaseMigration {

    /**
     * MIGRATION_1_2:
     * 1. 新增 hasSupportedServices：是否已获取过支持的系列
     * 2. 新增 broadcastData：缓存广播数据
     * 3. 新增 deviceType：设备类型
     * 4. 新增 firmwareVersion：固件版本
     * 5. 新增 bindTime：绑定时间
     */
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // SQLite rejects an added NOT NULL column without a non-null default, so rows that
            // already exist get 0.
            database.execSQL("ALTER TABLE bluetooth_devices ADD COLUMN has_supported_services INTEGER NOT NULL DEFAULT 0")
            // Columns added without a default, like this one and the next two, read as NULL for
            // rows stored before the upgrade.
            database.execSQL("ALTER TABLE bluetooth_devices ADD COLUMN broadcast_data TEXT")
            database.execSQL("ALTER TABLE bluetooth_devices ADD COLUMN device_type INTEGER")
            database.execSQL("ALTER TABLE bluetooth_devices ADD COLUMN firmware_version INTEGER")
            // The clock is read once when migrate runs and written into the SQL text, so every
            // existing device gets the same bind_time: the moment of upgrade.
            database.execSQL("ALTER TABLE bluetooth_devices ADD COLUMN bind_time INTEGER NOT NULL DEFAULT ${System.currentTimeMillis()}")
        }
    }

    /**
     * MIGRATION_2_3:
     * 1. 新增 lastSyncTime：设备最后同步时间
     */
    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Existing rows start with no sync time.
            database.execSQL("ALTER TABLE bluetooth_devices ADD COLUMN last_sync_time INTEGER DEFAULT NULL")
        }
    }

    /**
     * MIGRATION_3_4:
     * 新增 device_info 表：缓存设备的详细信息（一机一行）。
     *
     * 使用 `CREATE TABLE IF NOT EXISTS` —— 表已存在则跳过，不存在则创建，可重入。
     */
    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // With mac_address as primary key there is one row per device; create_time and
            // update_time are NOT NULL with no default, so every insert must supply them.
            database.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `device_info` (
                    `mac_address` TEXT NOT NULL,
                    `software_version` TEXT,
                    `device_function` TEXT,
                    `br_mac_address` TEXT,
                    `br_device_name` TEXT,
                    `battery_level` INTEGER,
                    `wan_switch_status` INTEGER,
                    `wan_connected_info` TEXT,
                    `remove_sleep_switch` INTEGER,
                    `create_time` INTEGER NOT NULL,
                    `update_time` INTEGER NOT NULL,
                    PRIMARY KEY(`mac_address`)
                )
            """
            )
        }
    }

    /** 返回全部迁移，供数据库 Builder 注册。 */
    fun getMigrations(): Array<Migration> = arrayOf(
        MIGRATION_1_2,
        MIGRATION_2_3,
        MIGRATION_3_4
    )
}
