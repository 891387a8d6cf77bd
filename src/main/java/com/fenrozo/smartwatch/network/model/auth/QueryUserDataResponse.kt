package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 用户数据查询响应
 *
 * @property user 用户信息，可为null
 * @property message 消息，可为null
 */
@Parcelize
data class QueryUserDataResponse(
    val user: UserInfo?,
    val message: String? = null
) : Parcelable
