/*
 * Parcelable address where every field has a default, so an empty construction gives null text
 * fields and coordinates of 0.0 rather than null.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SignUpAddress(
    val countryCode: String? = null,
    val countryName: String? = null,
    val region: String? = null,
    val city: String? = null,
    val lon: Double = 0.0,
    val lat: Double = 0.0
) : Parcelable
