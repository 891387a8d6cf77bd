/*
 * Parcelable pairing of a mobile number with its verification code.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class VerificationCodeResponse(val mobile: String, val code: String) : Parcelable
