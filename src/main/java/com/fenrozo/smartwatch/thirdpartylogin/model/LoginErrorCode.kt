/*
 * Maps every login outcome, from WeChat, Google, general failures, cancellation and success, to a
 * string code and a message key. Results can carry the code as a plain String and turn it back
 * into an entry through fromCode, which yields null for any unmatched string.
 */
package com.fenrozo.smartwatch.thirdpartylogin.model

/**
 * Login error code enumeration
 */
enum class LoginErrorCode(val codeValue: String, val messageKey: String) {
    // WeChat related errors
    WECHAT_NOT_INSTALLED("WECHAT_NOT_INSTALLED", "wechat_not_installed"),
    WECHAT_APP_ID_NOT_SET("WECHAT_APP_ID_NOT_SET", "wechat_app_id_not_set"),
    WECHAT_LOGIN_STATE_MISMATCH("WECHAT_LOGIN_STATE_MISMATCH", "wechat_login_state_mismatch"),
    WECHAT_LOGIN_CODE_EMPTY("WECHAT_LOGIN_CODE_EMPTY", "wechat_login_code_empty"),
    /**
     * In this entry and the next, the message key does not mirror the code in lowercase, unlike
     * the entries above.
     */
    WECHAT_ACCESS_TOKEN_ERROR("WECHAT_ACCESS_TOKEN_ERROR", "failed_to_get_access_token"),
    WECHAT_USER_INFO_ERROR("WECHAT_USER_INFO_ERROR", "failed_to_get_user_information"),
    
    // Google related errors
    GOOGLE_NOT_INITIALIZED("GOOGLE_NOT_INITIALIZED", "google_not_initialized"),
    GOOGLE_PLAY_SERVICES_UNAVAILABLE("GOOGLE_PLAY_SERVICES_UNAVAILABLE", "google_play_services_unavailable"),
    GOOGLE_SIGN_IN_FAILED("GOOGLE_SIGN_IN_FAILED", "google_sign_in_failed"),
    
    // General errors
    NETWORK_ERROR("NETWORK_ERROR", "network_request_failed"),
    HTTP_REQUEST_EXCEPTION("HTTP_REQUEST_EXCEPTION", "http_request_exception"),
    UNKNOWN_ERROR("UNKNOWN_ERROR", "unknown_error"),
    
    // Cancel login
    LOGIN_CANCELLED("LOGIN_CANCELLED", "login_cancelled"),
    
    // Success code
    LOGIN_SUCCESS("LOGIN_SUCCESS", "login_successful");
    
    val code: String
        get() = codeValue
    
    /**
     * Convert error code to error object
     */
    companion object {
        fun fromCode(code: String): LoginErrorCode? {
            // Exact, case-sensitive match on codeValue only, so fromCode("login_cancelled")
            // returns null because message keys are not searched.
            return values().find { it.codeValue == code }
        }
    }
}
