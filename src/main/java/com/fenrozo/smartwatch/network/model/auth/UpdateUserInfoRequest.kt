package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Update user info request.
 */
@Parcelize
data class UpdateUserInfoRequest(
    val userid: Long,
    val nickname: String? = null,
    val sex: Int = 0,
    val birthday: String? = null,
    val height: Int = 0,
    val weight: Int = 0,
    val targetSteps: Int = 0,
    val targetSleep: Int = 0,
    val sitRemind: Int = 0,
    val distanceUnit: Int = 0,
    val weightUnit: Int = 0,
    val heightUnit: Int = 0,
    val mobile: String? = null,
    val avatar: String? = null
) : Parcelable
