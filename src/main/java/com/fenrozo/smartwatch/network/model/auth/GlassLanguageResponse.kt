/*
 * Parcelable language entry with a name and value, plus an optional nameZh that defaults to null.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class GlassLanguageResponse(
    val name: String,
    val value: String,
    val nameZh: String? = null
) : Parcelable
