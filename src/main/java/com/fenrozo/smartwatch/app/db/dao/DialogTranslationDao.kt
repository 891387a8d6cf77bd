/*
 * Room DAO for dialog translation records, read oldest first, with id breaking ties when
 * created_at values are equal.
 */
package com.fenrozo.smartwatch.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenrozo.smartwatch.app.db.entity.DialogTranslationRecord

@Dao
interface DialogTranslationDao {

    @Query("SELECT * FROM dialog_translation_record ORDER BY created_at ASC, id ASC")
    suspend fun getAll(): List<DialogTranslationRecord>

    /**
     * Returns the row id, and a record that clashes on a key replaces the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: DialogTranslationRecord): Long

    @Update
    suspend fun update(record: DialogTranslationRecord)

    /**
     * Returns how many rows were removed, and ids that are not found are ignored.
     */
    @Query("DELETE FROM dialog_translation_record WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>): Int

    @Query("DELETE FROM dialog_translation_record")
    suspend fun deleteAll(): Int
}
