/*
 * Parcelable login payload where mobile and email default to null, while password and loginType
 * must always be given.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LoginRequest(
    val mobile: String? = null,
    val email: String? = null,
    val password: String,
    val loginType: LoginType
) : Parcelable
