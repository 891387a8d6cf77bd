/*
 * Room access for PhonePosition rows: fetch one by its uniqueMarker column, read or clear the
 * whole table, and write rows.
 */
package com.fenrozo.smartwatch.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fenrozo.smartwatch.app.db.entity.PhonePosition

@Dao
interface PhonePositionDao {
    @Query("SELECT * FROM PhonePosition WHERE uniqueMarker = :unique")
    suspend fun getPhonePositionByUnique(unique:String):PhonePosition?



    @Query("DELETE FROM PhonePosition")
    suspend fun deleteAll()


    @Query("SELECT * FROM PhonePosition")
    suspend fun getAllPhonePositions():List<PhonePosition>

    /**
     * REPLACE deletes any row clashing on a key or unique index, then inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(phonePosition: PhonePosition)


}
