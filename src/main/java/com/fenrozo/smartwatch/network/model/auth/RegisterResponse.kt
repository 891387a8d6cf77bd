package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 用户注册响应
 *
 * @property user 用户信息
 * @property session 会话信息
 */
@Parcelize
data class RegisterResponse(
    val user: UserInfo?,
    val session: SessionInfo?
) : Parcelable
