package com.fenrozo.smartwatch.network.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * 统一的API响应
 */
@Parcelize
data class NetworkResponse<out T>(
    val success: Boolean,
    val data: @RawValue T?,
    val message: String?,
    val code: Int,
    val timestamp: Long = System.currentTimeMillis()
) : Parcelable
