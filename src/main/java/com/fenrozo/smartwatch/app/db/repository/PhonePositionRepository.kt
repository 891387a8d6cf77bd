/*
 * Wraps a DAO of stored phone positions in a lazily created singleton and runs every DAO call on
 * the IO dispatcher. The suspend methods hand their results back to coroutine callers.
 * insertOrUpdateJava starts a save that the caller never waits on, and failed saves are logged
 * instead of thrown.
 */
package com.fenrozo.smartwatch.app.db.repository

import com.fenrozo.smartwatch.app.db.DBHelper
import com.fenrozo.smartwatch.app.db.dao.PhonePositionDao
import com.fenrozo.smartwatch.app.db.entity.PhonePosition
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhonePositionRepository private constructor(private val dao: PhonePositionDao) {

    // 供 Java 调用，避免直接使用协程
    fun getAllPhonePositionsJava(): List<PhonePosition>? {
        return null // 需使用 suspend 方法
    }

    suspend fun getPhonePositionByUnique(unique: String): PhonePosition? {
        return withContext(Dispatchers.IO) {
            dao.getPhonePositionByUnique(unique)
        }
    }

    // 供 Java 调用的非挂起方法，在 IO 协程中异步保存
    fun insertOrUpdateJava(phonePosition: PhonePosition) {
        // Each call builds a new scope tied to no lifecycle, so the caller cannot await or cancel
        // the save.
        CoroutineScope(Dispatchers.IO).launch {
            insertOrUpdate(phonePosition)
        }
    }

    suspend fun insertOrUpdate(phonePosition: PhonePosition) {
        withContext(Dispatchers.IO) {
            try {
                dao.insertOrUpdate(phonePosition)
                AppLog.d("PhonePositionRepository", "位置信息保存成功: $phonePosition")
            } catch (e: Exception) {
                AppLog.e("PhonePositionRepository", "保存位置信息失败: ${e.message}")
            }
        }
    }

    suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            dao.deleteAll()
        }
    }

    suspend fun getAllPhonePositions(): List<PhonePosition> {
        return withContext(Dispatchers.IO) {
            dao.getAllPhonePositions()
        }
    }

    suspend fun getLatestPosition(): PhonePosition? {
        return withContext(Dispatchers.IO) {
            // Loads the whole list and takes its last element, so which row counts as latest
            // depends on the DAO's ordering; an empty table gives null.
            dao.getAllPhonePositions().lastOrNull()
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: PhonePositionRepository? = null

        @JvmStatic
        fun getInstance(): PhonePositionRepository {
            // With the volatile field, the first check skips locking once an instance exists, and
            // the second check inside the lock stops two threads from each building one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    val database = DBHelper.database
                    PhonePositionRepository(database.gpsDao()).also { INSTANCE = it }
                }
            }
        }
    }
}
