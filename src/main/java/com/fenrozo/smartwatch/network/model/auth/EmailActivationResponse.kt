/*
 * Parcelable pair of an email address and a message string.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class EmailActivationResponse(
    val email: String,
    val message: String
) : Parcelable
