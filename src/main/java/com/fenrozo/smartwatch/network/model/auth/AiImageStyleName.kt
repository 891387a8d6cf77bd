/*
 * Parcelable holder of two nullable strings, zh and en, each defaulting to null.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class AiImageStyleName(
    val zh: String? = null,
    val en: String? = null,
) : Parcelable
