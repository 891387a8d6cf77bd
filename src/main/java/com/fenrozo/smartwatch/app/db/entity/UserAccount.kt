package com.fenrozo.smartwatch.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Because email has a unique index, inserting a second account with an equal email violates the
 * index, and the caller's conflict strategy decides whether that insert fails or replaces the row.
 */
@Entity(
    tableName = "user_account",
    indices = [Index(value = ["email"], unique = true)]
)
/**
 * The name property maps to the nickname column, so queries must use nickname. createdAt and
 * updatedAt are set when the object is constructed, and copy() keeps their old values unless new
 * ones are passed.
 */
data class UserAccount(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    @ColumnInfo(name = "email")
    val email: String,
    
    @ColumnInfo(name = "userId")
    val userId: String? = null,
    
    @ColumnInfo(name = "token")
    val token: String? = null,
    
    @ColumnInfo(name = "mobile")
    val mobile: String? = null,
    
    @ColumnInfo(name = "avatar")
    val avatar: String? = null,
    
    @ColumnInfo(name = "nickname")
    val name: String? = null,
    
    @ColumnInfo(name = "gender")
    val gender: String? = null,
    
    @ColumnInfo(name = "birthday")
    val birthday: String? = null,
    
    @ColumnInfo(name = "height")
    val height: Int = 0,
    
    @ColumnInfo(name = "weight")
    val weight: Int = 0,
    
    @ColumnInfo(name = "targetSteps")
    val targetSteps: Int = 0,
    
    @ColumnInfo(name = "targetSleep")
    val targetSleep: Int = 0,
    
    @ColumnInfo(name = "sitRemind")
    val sitRemind: Int = 0,
    
    @ColumnInfo(name = "distanceUnit")
    val distanceUnit: Int = 0,
    
    @ColumnInfo(name = "weightUnit")
    val weightUnit: Int = 0,
    
    @ColumnInfo(name = "heightUnit")
    val heightUnit: Int = 0,
    
    @ColumnInfo(name = "deviceId")
    val deviceId: String? = null,
    
    @ColumnInfo(name = "isLoggedIn")
    val isLoggedIn: Boolean = false,
    
    @ColumnInfo(name = "createdAt")
    val createdAt: Long = System.currentTimeMillis(),
    
    @ColumnInfo(name = "updatedAt")
    val updatedAt: Long = System.currentTimeMillis()
) {
    override fun toString(): String {
        return "UserAccount(id=$id, email=$email, userId=$userId, token=$token, mobile=$mobile, " +
                "avatar=$avatar, name=$name, gender=$gender, birthday=$birthday, " +
                "height=$height, weight=$weight, targetSteps=$targetSteps, targetSleep=$targetSleep, " +
                "sitRemind=$sitRemind, distanceUnit=$distanceUnit, weightUnit=$weightUnit, heightUnit=$heightUnit, " +
                "deviceId=$deviceId, isLoggedIn=$isLoggedIn, createdAt=$createdAt, updatedAt=$updatedAt)"
    }
}
