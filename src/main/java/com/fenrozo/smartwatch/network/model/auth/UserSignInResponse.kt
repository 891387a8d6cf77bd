/*
 * Parcelable sign-in result carrying user id, time, and day counts that default to zero.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UserSignInResponse(
    val userid: Long,
    val time: String,
    val continuousDays: Int = 0, // 连续签到天数
    val totalDays: Int = 0 // 总签到天数
) : Parcelable
