/*
 * Parcelable result wrapper whose data is a plain string, with every field defaulted.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class AiImageEditConfigResponse(
    val success: Boolean = false,
    val data: String? = null,
    val error: CommonErrorResponse? = null,
) : Parcelable
