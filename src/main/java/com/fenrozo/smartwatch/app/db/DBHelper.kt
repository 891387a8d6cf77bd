package com.fenrozo.smartwatch.app.db

import android.content.Context
import androidx.room.Room
import com.blankj.utilcode.util.Utils

/**
 * 数据库单例持有者：首次使用时以应用上下文打开 [AppDatabase]
 */
object DBHelper {
    private const val DB_NAME = "ai_gadgets.db"

    @Volatile
    private var instance: AppDatabase? = null

    /** Kotlin 调用方既用 `DBHelper.database` 也用 `DBHelper.getDatabase()` */
    @get:JvmName("database")
    val database: AppDatabase get() = getDatabase()

    @JvmStatic
    fun init(context: Context): AppDatabase = instance ?: synchronized(this) {
        instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DB_NAME)
            // No Migration objects exist for this schema: an older file is rebuilt.
            .fallbackToDestructiveMigration()
            .build()
            .also { instance = it }
    }

    @JvmStatic
    fun getDatabase(): AppDatabase = instance ?: init(Utils.getApp())
}
