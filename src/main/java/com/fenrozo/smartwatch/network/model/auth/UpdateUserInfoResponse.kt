package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Update user info response.
 */
@Parcelize
data class UpdateUserInfoResponse(
    val userid: Long,
    val message: String
) : Parcelable
