/*
 * Lists social login providers, each paired with a lowercase string identifier.
 */
package com.fenrozo.smartwatch.network.model.auth

/**
 * Social login sources.
 */
enum class SocialSource(val value: String) {
    WECHAT("wechat"),
    QQ("qq"),
    WEIBO("weibo"),
    FACEBOOK("facebook"),
    GOOGLE("google"),
    APPLE("apple")
}
