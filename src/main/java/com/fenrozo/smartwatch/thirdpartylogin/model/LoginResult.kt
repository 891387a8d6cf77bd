package com.fenrozo.smartwatch.thirdpartylogin.model

/**
 * Login result data class
 */
data class LoginResult(
    val success: Boolean,
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val userInfo: UserInfo? = null
) {
    /** Readers use these names; the login implementations build the result with the ones above. */
    val isSuccess: Boolean get() = success
    val code: String? get() = errorCode
    val message: String? get() = errorMessage
}
