/*
 * Parcelable sign-in record of a user id, time string and continuous-day count that defaults to
 * zero.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SignInHistory(
    val userid: Long,
    val time: String,
    val continuousDays: Int = 0
) : Parcelable
