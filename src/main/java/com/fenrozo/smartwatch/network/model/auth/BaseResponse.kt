/*
 * Generic parcelable envelope holding nullable data, a success flag and an optional error.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * 自定义响应基类。
 */
@Parcelize
data class BaseResponse<T>(
    val data: @RawValue T?,
    val success: Boolean,
    val error: CommonErrorResponse? = null
) : Parcelable {
    /**
     * Substitutes a default error with code -1 when none is set.
     */
    val errorOrDefault: CommonErrorResponse
        get() = error ?: CommonErrorResponse()

    /**
     * Success with null data still counts as failure.
     */
    val isSuccess: Boolean
        get() = success && data != null
}
