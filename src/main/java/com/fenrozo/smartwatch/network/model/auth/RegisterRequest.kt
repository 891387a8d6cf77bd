package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 用户注册请求
 *
 * @property mobile 手机号（如果通过手机注册）
 * @property email 邮箱（如果通过邮箱注册）
 * @property password 密码
 * @property verificationCode 验证码
 * @property source 来源（默认为 "smartwatch"）
 * @property type 注册类型（默认为 "mobile"）
 */
@Parcelize
data class RegisterRequest(
    val mobile: String? = null,
    val email: String? = null,
    val password: String,
    val verificationCode: String? = null,
    val source: String = "smartwatch",
    val type: String = "mobile"
) : Parcelable
