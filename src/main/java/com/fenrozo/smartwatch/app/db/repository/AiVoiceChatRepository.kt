/*
 * Stores and reads AI voice chat messages per device MAC address through a DAO taken from the app
 * database. The shared instance is built lazily on the first getInstance call. Writes run on
 * Dispatchers.IO and log any exception instead of throwing, so callers get no failure signal
 * except the 0 id from insertAssistantReplyAndGetId. Each row is tagged with role and type codes
 * from the companion object. A caller can insert an assistant reply, keep its id, and later
 * replace its text with updateMessageContent.
 */
package com.fenrozo.smartwatch.app.db.repository

import com.fenrozo.smartwatch.app.db.DBHelper
import com.fenrozo.smartwatch.app.db.dao.AiVoiceChatMessageDao
import com.fenrozo.smartwatch.app.db.entity.AiVoiceChatMessage
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * 按 MAC 隔离的 AI 语音对话落库。
 */
class AiVoiceChatRepository private constructor(
    private val messageDao: AiVoiceChatMessageDao,
) {
    /**
     * Failures are only logged, so the caller cannot tell whether any rows were removed.
     */
    suspend fun deleteByMac(macAddress: String) {
        withContext(Dispatchers.IO) {
            try {
                messageDao.deleteByMac(macAddress)
                AppLog.d(TAG, "deleteByMac ok: $macAddress")
            } catch (e: Exception) {
                AppLog.e(TAG, "deleteByMac failed: ${e.message}")
            }
        }
    }

    /**
     * Unlike the writes, this has no dispatcher switch or exception handling, so the DAO's Flow
     * decides both.
     */
    fun observeByMac(macAddress: String): Flow<List<AiVoiceChatMessage>> =
        messageDao.observeByMac(macAddress)

    suspend fun appendUserUtterance(macAddress: String, text: String) {
        val trimmed = text.trim()
        // Whitespace-only input writes nothing, while "  hi " is stored as "hi".
        if (trimmed.isEmpty()) return
        withContext(Dispatchers.IO) {
            try {
                messageDao.insert(
                    AiVoiceChatMessage(
                        macAddress = macAddress,
                        role = ROLE_USER,
                        type = TYPE_TEXT,
                        content = trimmed,
                        createdAtEpochMs = System.currentTimeMillis(),
                    ),
                )
            } catch (e: Exception) {
                AppLog.e(TAG, "appendUserUtterance failed: ${e.message}")
            }
        }
    }

    /**
     * Stores the trimmed file path string as content, with TYPE_IMAGE marking it as a path rather
     * than text.
     */
    suspend fun appendUserVisionImage(macAddress: String, absoluteImagePath: String) {
        val trimmed = absoluteImagePath.trim()
        if (trimmed.isEmpty()) return
        withContext(Dispatchers.IO) {
            try {
                messageDao.insert(
                    AiVoiceChatMessage(
                        macAddress = macAddress,
                        role = ROLE_USER,
                        type = TYPE_IMAGE,
                        content = trimmed,
                        createdAtEpochMs = System.currentTimeMillis(),
                    ),
                )
            } catch (e: Exception) {
                AppLog.e(TAG, "appendUserVisionImage failed: ${e.message}")
            }
        }
    }

    suspend fun appendAssistantReply(macAddress: String, text: String) {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return
        withContext(Dispatchers.IO) {
            try {
                messageDao.insert(
                    AiVoiceChatMessage(
                        macAddress = macAddress,
                        role = ROLE_ASSISTANT,
                        type = TYPE_TEXT,
                        content = trimmed,
                        createdAtEpochMs = System.currentTimeMillis(),
                    ),
                )
            } catch (e: Exception) {
                AppLog.e(TAG, "appendAssistantReply failed: ${e.message}")
            }
        }
    }

    /**
     * 插入助手文本后返回自增 [AiVoiceChatMessage.id]；失败返回 0。
     */
    suspend fun insertAssistantReplyAndGetId(macAddress: String, text: String): Long {
        // There is no empty check here, unlike the append methods, so blank text still creates a
        // row whose id can be updated later.
        val trimmed = text.trim()
        return withContext(Dispatchers.IO) {
            try {
                // The inserted row's id from the DAO becomes the return value, and 0L replaces it
                // when an exception is caught.
                messageDao.insert(
                    AiVoiceChatMessage(
                        macAddress = macAddress,
                        role = ROLE_ASSISTANT,
                        type = TYPE_TEXT,
                        content = trimmed,
                        createdAtEpochMs = System.currentTimeMillis(),
                    ),
                )
            } catch (e: Exception) {
                AppLog.e(TAG, "insertAssistantReplyAndGetId failed: ${e.message}")
                0L
            }
        }
    }

    /**
     * The new content is stored untrimmed, and any failure is logged and swallowed.
     */
    suspend fun updateMessageContent(id: Long, content: String) {
        withContext(Dispatchers.IO) {
            try {
                messageDao.updateContent(id, content)
            } catch (e: Exception) {
                AppLog.e(TAG, "updateMessageContent failed: ${e.message}")
            }
        }
    }

    companion object {
        private const val TAG = "AiVoiceChatRepository"

        /**
         * These codes are written into stored rows, so changing a value would make existing rows
         * read with a different meaning.
         */
        const val ROLE_USER = 1
        const val ROLE_ASSISTANT = 2
        const val TYPE_TEXT = 1
        const val TYPE_IMAGE = 2

        /**
         * Volatile lets the unlocked read in getInstance see an instance published by another
         * thread.
         */
        @Volatile
        private var INSTANCE: AiVoiceChatRepository? = null

        /** Kotlin 调用方既用 `instance` 也用 `getInstance()` */
        @get:JvmName("instance")
        val instance: AiVoiceChatRepository get() = getInstance()

        @JvmStatic
        fun getInstance(): AiVoiceChatRepository {
            // The first check skips locking once the instance exists, and the second check inside
            // synchronized stops two threads from each building a repository.
            val existing = INSTANCE
            if (existing != null) return existing
            return synchronized(this) {
                val again = INSTANCE
                if (again != null) {
                    again
                } else {
                    // The database is touched only on the first call, so DBHelper.database must be
                    // usable by then.
                    val db = DBHelper.database
                    AiVoiceChatRepository(db.aiVoiceChatMessageDao()).also { INSTANCE = it }
                }
            }
        }
    }
}
