package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Update phone number response.
 */
@Parcelize
data class UpdatePhoneResponse(
    val userid: Int,
    val mobile: String,
    val message: String
) : Parcelable
