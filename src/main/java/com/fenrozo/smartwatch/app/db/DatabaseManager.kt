/*
 * Startup entry for local storage. init opens the Room database through DBHelper, then runs
 * DeviceConfigSpMigrator.migrateIfNeeded, then logs. The repository property returns
 * ClassicBluetoothBindInfoRepository.getInstance() on each read.
 */
package com.fenrozo.smartwatch.app.db

import android.app.Application
import com.fenrozo.smartwatch.app.db.migration.DeviceConfigSpMigrator
import com.fenrozo.smartwatch.app.db.repository.ClassicBluetoothBindInfoRepository
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * 数据库管理器：启动时打开数据库、迁移旧 SP 设备配置，并提供仓库入口
 */
class DatabaseManager private constructor() {

    val classicBluetoothBindInfoRepository: ClassicBluetoothBindInfoRepository
        get() = ClassicBluetoothBindInfoRepository.getInstance()

    fun init(application: Application) {
        DBHelper.init(application)
        DeviceConfigSpMigrator.migrateIfNeeded()
        AppLog.d(TAG, "数据库已初始化")
    }

    companion object {
        private const val TAG = "DatabaseManager"
        /**
         * by lazy is synchronized by default, so only one DatabaseManager is created even when the
         * first calls are concurrent.
         */
        private val INSTANCE by lazy { DatabaseManager() }

        @JvmStatic
        fun getInstance(): DatabaseManager = INSTANCE
    }
}
