/*
 * Parcelable reply to a password reset, carrying a mobile string and a message.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ResetPasswordResponse(
    val mobile: String,
    val message: String
) : Parcelable
