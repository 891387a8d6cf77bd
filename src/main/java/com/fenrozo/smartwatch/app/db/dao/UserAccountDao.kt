/*
 * Room access for the user_account table, with strict and replacing inserts, update, delete,
 * clear-all, and single-row lookups by email, id or first row.
 */
package com.fenrozo.smartwatch.app.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenrozo.smartwatch.app.db.entity.UserAccount

@Dao
interface UserAccountDao {

    /**
     * ABORT throws on a key or unique-index clash instead of overwriting; the returned Long is the
     * inserted rowId.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(user: UserAccount): Long

    /**
     * REPLACE deletes any clashing row first, then inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(user: UserAccount): Long

    @Update
    suspend fun update(user: UserAccount)

    @Delete
    suspend fun delete(user: UserAccount)

    @Query("DELETE FROM user_account")
    suspend fun deleteAll()

    @Query("SELECT * FROM user_account WHERE email = :email LIMIT 1")
    suspend fun getByEmail(email: String): UserAccount?

    @Query("SELECT * FROM user_account WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): UserAccount?

    @Query("SELECT * FROM user_account LIMIT 1")
    suspend fun getCurrentUser(): UserAccount?
}
