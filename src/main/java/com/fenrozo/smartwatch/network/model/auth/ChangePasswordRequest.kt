/*
 * Parcelable change-password request carrying an id plus the old and new password.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class ChangePasswordRequest(
    val id: Long,
    val oldPassword: String,
    val password: String
) : Parcelable
