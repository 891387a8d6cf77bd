package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 密码重置请求
 *
 * @property mobile 手机号（如果通过手机重置）
 * @property email 邮箱（如果通过邮箱重置）
 * @property password 新密码
 * @property verificationCode 验证码
 * @property resetType 重置类型
 */
@Parcelize
data class ResetPasswordRequest(
    val mobile: String? = null,
    val email: String? = null,
    val password: String,
    val verificationCode: String,
    val resetType: ResetType
) : Parcelable
