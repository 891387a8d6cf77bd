/*
 * Parcelable session holding a token string and an integer ttl.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SessionInfo(
    val token: String,
    val ttl: Int
) : Parcelable
