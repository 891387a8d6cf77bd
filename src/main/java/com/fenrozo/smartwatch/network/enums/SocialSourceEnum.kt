/*
 * Maps third-party login sources to string codes "0" through "5" with display labels. Lookups
 * compare strings exactly, so input such as "01" or " 1" returns null, as does any unmatched
 * label.
 */
package com.fenrozo.smartwatch.network.enums

/**
 * 第三方登录来源枚举
 */
enum class SocialSourceEnum(val code: String, val description: String) {
    MOBILE("0", "手机"),
    WECHAT("1", "微信"),
    QQ("2", "QQ"),
    WEIBO("3", "微博"),
    FACEBOOK("4", "Facebook"),
    TWITTER("5", "Twitter");

    companion object {
        /**
         * 根据代码获取枚举值
         */
        fun fromCode(code: String): SocialSourceEnum? {
            return values().find { it.code == code }
        }

        /**
         * 根据描述获取枚举值
         */
        fun fromDescription(description: String): SocialSourceEnum? {
            return values().find { it.description == description }
        }
    }
}
