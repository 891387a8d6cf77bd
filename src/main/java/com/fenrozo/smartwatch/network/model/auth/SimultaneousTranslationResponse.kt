/*
 * Parcelable reply carrying a token, a langConfig string and an expires_at integer that defaults
 * to zero.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SimultaneousTranslationResponse(
    val token: String,
    val langConfig: String,
    val expires_at: Int = 0
) : Parcelable
