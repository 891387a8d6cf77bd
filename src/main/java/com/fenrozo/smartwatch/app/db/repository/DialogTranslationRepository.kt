/*
 * Wraps the dialog translation DAO in a lazily created singleton that runs every DAO call on
 * Dispatchers.IO. Any exception is logged and replaced by a neutral result: an empty list, 0, or
 * nothing for updates. Inserts and updates trim both texts before storing them. Updates keep the
 * record's stored createdAt.
 */
package com.fenrozo.smartwatch.app.db.repository

import com.fenrozo.smartwatch.app.db.DBHelper
import com.fenrozo.smartwatch.app.db.dao.DialogTranslationDao
import com.fenrozo.smartwatch.app.db.entity.DialogTranslationRecord
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DialogTranslationRepository private constructor(private val dao: DialogTranslationDao) {
    suspend fun getAllRecords(): List<DialogTranslationRecord> = withContext(Dispatchers.IO) {
        try {
            dao.getAll()
        } catch (ex: Exception) {
            AppLog.e(TAG, "getAllRecords failed: ${ex.message}")
            emptyList()
        }
    }

    suspend fun insertRecord(
        originalText: String,
        translatedText: String,
        isOriginatedFromSelf: Boolean
    ): Long {
        val original = originalText.trim()
        val translated = translatedText.trim()
        // When both texts are blank after trimming, nothing is written and 0 is returned, the same
        // value a failed insert yields.
        if (original.isEmpty() && translated.isEmpty()) return 0L
        return withContext(Dispatchers.IO) {
            try {
                dao.insert(
                    DialogTranslationRecord(
                        originalText = original,
                        translatedText = translated,
                        isLeft = isOriginatedFromSelf,
                        createdAt = System.currentTimeMillis()
                    )
                )
            } catch (ex: Exception) {
                AppLog.e(TAG, "insertRecord failed: ${ex.message}")
                0L
            }
        }
    }

    suspend fun updateRecord(
        id: Long,
        originalText: String,
        translatedText: String,
        isOriginatedFromSelf: Boolean
    ) {
        // Ids of zero or below return at once, without logging or a DAO call.
        if (id <= 0L) return
        withContext(Dispatchers.IO) {
            try {
                // Loads every record to find this id's timestamp so that an edit keeps its
                // original createdAt. If the id is absent, the current time is used instead.
                val createdAt = dao.getAll().firstOrNull { it.id == id }?.createdAt
                    ?: System.currentTimeMillis()
                dao.update(
                    DialogTranslationRecord(
                        id = id,
                        originalText = originalText.trim(),
                        translatedText = translatedText.trim(),
                        isLeft = isOriginatedFromSelf,
                        createdAt = createdAt
                    )
                )
            } catch (ex: Exception) {
                AppLog.e(TAG, "updateRecord failed: ${ex.message}")
            }
        }
    }

    suspend fun deleteRecords(ids: List<Long>): Int {
        // An empty id list returns 0 without reaching the DAO.
        if (ids.isEmpty()) return 0
        return withContext(Dispatchers.IO) {
            try {
                // The count from deleteByIds is logged and then returned unchanged.
                dao.deleteByIds(ids).also {
                    AppLog.d(TAG, "deleteRecords count: $it")
                }
            } catch (ex: Exception) {
                AppLog.e(TAG, "deleteRecords failed: ${ex.message}")
                0
            }
        }
    }

    suspend fun clearAll(): Int = withContext(Dispatchers.IO) {
        try {
            dao.deleteAll()
        } catch (ex: Exception) {
            AppLog.e(TAG, "clearAll failed: ${ex.message}")
            // The DAO's deleted count is returned on success, and 0 stands in for any failure.
            0
        }
    }

    companion object {
        private const val TAG = "DialogTranslationRepository"

        /**
         * Marked volatile so that threads reading outside the lock see the instance once it has
         * been assigned.
         */
        @Volatile
        private var INSTANCE: DialogTranslationRepository? = null

        /** Kotlin 调用方既用 `instance` 也用 `getInstance()` */
        @get:JvmName("instance")
        val instance: DialogTranslationRepository get() = getInstance()

        @JvmStatic
        fun getInstance(): DialogTranslationRepository =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building a repository.
                INSTANCE ?: run {
                    DialogTranslationRepository(DBHelper.database.dialogTranslationDao()).also {
                        INSTANCE = it
                    }
                }
            }
    }
}
