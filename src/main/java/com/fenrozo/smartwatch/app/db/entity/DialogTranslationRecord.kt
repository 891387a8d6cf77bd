/*
 * Room entity holding one dialog translation per row: the source text, its translation, an isLeft
 * flag, and a creation time in epoch milliseconds.
 */
package com.fenrozo.smartwatch.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With id left at 0, Room generates a new key on insert; createdAt is stamped when the object is
 * constructed, not when it is inserted.
 */
@Entity(tableName = "dialog_translation_record")
data class DialogTranslationRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    @ColumnInfo(name = "original_text")
    val originalText: String,

    @ColumnInfo(name = "translated_text")
    val translatedText: String,

    @ColumnInfo(name = "is_left")
    val isLeft: Boolean,

    @ColumnInfo(name = "created_at")
    val createdAt: Long = System.currentTimeMillis()
)
