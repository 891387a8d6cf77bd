package com.fenrozo.smartwatch.thirdpartylogin.model

/**
 * Login result data class
 */
data class LoginResult(
    val isSuccess: Boolean,
    val code: String? = null,
    val message: String? = null,
    val userInfo: UserInfo? = null
)
