/*
 * Maps user region type to integer codes, 0 for domestic and 1 for overseas. fromCode and
 * fromDescription return the first matching constant, or null when none matches.
 */
package com.fenrozo.smartwatch.network.enums

/**
 * 用户类型枚举
 */
enum class UserTypeEnum(val code: Int, val description: String) {
    DOMESTIC(0, "国内"),
    OVERSEAS(1, "海外");

    companion object {
        /**
         * 根据代码获取枚举值
         */
        fun fromCode(code: Int): UserTypeEnum? {
            return values().find { it.code == code }
        }

        /**
         * 根据描述获取枚举值
         */
        fun fromDescription(description: String): UserTypeEnum? {
            return values().find { it.description == description }
        }
    }
}
