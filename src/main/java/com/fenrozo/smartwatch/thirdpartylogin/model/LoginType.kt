/*
 * Lists the third-party login providers, each with a lowercase type name string.
 */
package com.fenrozo.smartwatch.thirdpartylogin.model

/**
 * Third-party login type
 */
enum class LoginType(val typeName: String) {
    WECHAT("wechat"),
    QQ("qq"),
    WEIBO("weibo"),
    ALIPAY("alipay"),
    GOOGLE("google"),
    FACEBOOK("facebook")
}
