/*
 * Parcelable error whose defaults are code -1 and a fixed message.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonErrorResponse(
    val code: Int = -1,
    val message: String = "未知错误",
) : Parcelable
