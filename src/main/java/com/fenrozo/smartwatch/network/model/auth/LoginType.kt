/*
 * Defines three fixed login types as enum constants: MOBILE, EMAIL and SOCIAL.
 */
package com.fenrozo.smartwatch.network.model.auth

/**
 * 登录类型枚举
 */
enum class LoginType {
    MOBILE,
    EMAIL,
    SOCIAL
}
