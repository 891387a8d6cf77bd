package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Social login request.
 */
@Parcelize
data class SocialLoginRequest(
    val uid: String,
    val socialSource: String,
    val source: Int = 1,
    val nickname: String,
    val sex: Int = 0,
    val type: Int = 1,
    val avatar: String? = null
) : Parcelable
