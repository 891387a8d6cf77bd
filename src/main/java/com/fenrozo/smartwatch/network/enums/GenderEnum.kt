/*
 * Maps integer gender codes 0–2 to constants with Chinese labels. Both lookups scan values() in
 * order and return null for any code or label that matches nothing.
 */
package com.fenrozo.smartwatch.network.enums

/**
 * 性别枚举
 */
enum class GenderEnum(val code: Int, val description: String) {
    UNKNOWN(0, "保密"),
    MALE(1, "男"),
    FEMALE(2, "女");

    companion object {
        /**
         * 根据代码获取枚举值
         */
        fun fromCode(code: Int): GenderEnum? {
            return values().find { it.code == code }
        }

        /**
         * 根据描述获取枚举值
         */
        fun fromDescription(description: String): GenderEnum? {
            return values().find { it.description == description }
        }
    }
}
