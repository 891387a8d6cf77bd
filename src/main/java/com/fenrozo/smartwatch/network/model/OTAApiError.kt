/*
 * Parcelable pairing of a numeric error code with its message text.
 */
package com.fenrozo.smartwatch.network.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OTAApiError(
    val code: Int,
    val message: String
) : Parcelable
