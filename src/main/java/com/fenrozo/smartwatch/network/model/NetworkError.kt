package com.fenrozo.smartwatch.network.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 网络错误详细信息数据类，记录错误发生时的上下文
 *
 * @property errorCode 错误码
 * @property errorMessage 人类可读的错误描述
 * @property errorType 错误类型枚举
 * @property timestamp 错误发生时间戳（毫秒）
 */
@Parcelize
data class NetworkError(
    val errorCode: Int,
    val errorMessage: String,
    val errorType: ErrorType,
    val timestamp: Long = System.currentTimeMillis()
) : Parcelable
