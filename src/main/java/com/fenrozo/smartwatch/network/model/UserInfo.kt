package com.fenrozo.smartwatch.network.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 用户信息数据模型
 */
@Parcelize
data class UserInfo(
    val userId: String,
    val username: String?,
    val email: String?,
    val phone: String?,
    val avatar: String?,
    val nickname: String?,
    val gender: Int = 0,
    val birthday: String?,
    val address: String?
) : Parcelable
