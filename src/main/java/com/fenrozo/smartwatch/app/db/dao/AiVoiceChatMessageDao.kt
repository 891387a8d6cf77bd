/*
 * Room DAO for AI voice chat messages grouped by device MAC. Messages are read oldest first,
 * either once or as a Flow.
 */
package com.fenrozo.smartwatch.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.fenrozo.smartwatch.app.db.entity.AiVoiceChatMessage
import kotlinx.coroutines.flow.Flow

@Dao
interface AiVoiceChatMessageDao {
    /**
     * Returns the new SQLite row id, which updateContent later takes to rewrite the same message.
     */
    @Insert
    suspend fun insert(message: AiVoiceChatMessage): Long

    @Query("SELECT * FROM ai_voice_chat_message WHERE mac_address = :macAddress ORDER BY created_at ASC")
    suspend fun getByMac(macAddress: String): List<AiVoiceChatMessage>

    /**
     * Unlike getByMac, this emits the list again, oldest first, each time the table changes.
     */
    @Query("SELECT * FROM ai_voice_chat_message WHERE mac_address = :macAddress ORDER BY created_at ASC")
    fun observeByMac(macAddress: String): Flow<List<AiVoiceChatMessage>>

    @Query("UPDATE ai_voice_chat_message SET content = :content WHERE id = :id")
    suspend fun updateContent(id: Long, content: String)

    @Query("DELETE FROM ai_voice_chat_message WHERE mac_address = :macAddress")
    suspend fun deleteByMac(macAddress: String)
}
