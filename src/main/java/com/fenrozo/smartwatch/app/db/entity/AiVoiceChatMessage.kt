/*
 * Room entity for one voice-assistant chat message, tied to a device MAC address.
 */
package com.fenrozo.smartwatch.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * AI语音助手聊天记录表
 */
@Entity(
    tableName = "ai_voice_chat_message",
    indices = [
        Index(value = ["mac_address", "created_at"])
    ]
)
/**
 * The index on mac_address then created_at suits per-device lookups ordered by time. type defaults
 * to 1, and role has no default.
 */
data class AiVoiceChatMessage(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    @ColumnInfo(name = "mac_address")
    val macAddress: String,

    val role: Int,

    val type: Int = 1,

    val content: String,

    @ColumnInfo(name = "created_at")
    val createdAtEpochMs: Long
)
