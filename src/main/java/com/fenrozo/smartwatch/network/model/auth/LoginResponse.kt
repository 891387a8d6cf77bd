/*
 * Parcelable pair of user and session info, both nullable, with the same shape as
 * EmailRegisterResponse.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LoginResponse(
    val user: UserInfo?,
    val session: SessionInfo?
) : Parcelable
