/*
 * Parcelable sign-in summary where only userid is required and the others default to false, zero,
 * zero and a null lastSignTime.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SignInInfo(
    val userid: Long,
    val todaySigned: Boolean = false,
    val continuousDays: Int = 0,
    val totalDays: Int = 0,
    val lastSignTime: String? = null
) : Parcelable
