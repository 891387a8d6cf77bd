package com.fenrozo.smartwatch.thirdpartylogin.model

/**
 * Unified user information
 */
data class UserInfo(
    val userId: String,           // User unique identifier
    val nickname: String? = null, // Nickname
    val avatar: String? = null,   // Avatar
    val gender: Int? = null,      // Gender
    val country: String? = null,  // Country
    val province: String? = null, // Province
    val city: String? = null,     // City
    val unionId: String? = null,  // Union ID
    val openId: String? = null,   // Open ID
    val accessToken: String? = null, // Access token
    val refreshToken: String? = null, // Refresh token
    val expiresIn: Long? = null   // Token expiration
)
