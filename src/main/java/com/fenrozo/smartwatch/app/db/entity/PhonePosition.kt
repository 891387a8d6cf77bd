/*
 * Room entity storing one phone position as latitude and longitude in the PhonePosition table.
 */
package com.fenrozo.smartwatch.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "PhonePosition",
    indices = [Index(value = ["uniqueMarker"], unique = true)]
)
/**
 * uniqueMarker defaults to "isOnly" and has a unique index, so all rows built with the default
 * share one marker and the table can hold only one of them.
 */
data class PhonePosition(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    @ColumnInfo(name = "latitude")
    val latitude: Double,

    @ColumnInfo(name = "longitude")
    val longitude: Double,

    @ColumnInfo(name = "uniqueMarker")
    val uniqueMarker: String = "isOnly"
) {
    /**
     * Sets id to 0 so that Room's autoGenerate gives each inserted row a new key.
     */
    constructor(latitude: Double, longitude: Double) : this(
        id = 0,
        latitude = latitude,
        longitude = longitude,
        uniqueMarker = "isOnly"
    )

    override fun toString(): String {
        return "Gps{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}'
    }
}
