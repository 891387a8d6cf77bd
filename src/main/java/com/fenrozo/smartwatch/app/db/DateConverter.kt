/*
 * Room type converters that map a Date to epoch milliseconds and back, passing null through
 * unchanged in both directions.
 */
package com.fenrozo.smartwatch.app.db

import androidx.room.TypeConverter
import java.util.Date

object DateConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }
    
    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
