package com.fenrozo.smartwatch.network.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 统一的API响应
 */
@Parcelize
data class NetworkResponse<out T>(
    val success: Boolean,
    val data: T?,
    val message: String?,
    val code: Int,
    val timestamp: Long = System.currentTimeMillis()
) : Parcelable
