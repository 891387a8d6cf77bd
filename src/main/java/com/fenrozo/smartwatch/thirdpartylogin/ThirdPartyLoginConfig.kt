/*
 * Holds fixed login settings for each third-party provider, grouped as nested objects so callers
 * read them as ThirdPartyLoginConfig.WeChat.APP_ID and so on. Every value is a const val, so
 * Kotlin inlines it into each place that reads it, and changing one means recompiling those
 * callers.
 */
package com.fenrozo.smartwatch.thirdpartylogin

/**
 * 第三方登录配置
 */
object ThirdPartyLoginConfig {
    
    /**
     * 微信登录配置
     */
    object WeChat {
        const val APP_ID = "YOUR_WECHAT_APP_ID"
        const val APP_SECRET = "YOUR_WECHAT_APP_SECRET"
        const val STATE = "wechat_sdk_demo_test"
        const val SCOPE = "snsapi_userinfo"
    }
    
    /**
     * 支付宝登录配置
     */
    object Alipay {
        const val APP_ID = "YOUR_ALIPAY_APP_ID"
    }
    
    /**
     * 谷歌登录配置
     */
    object Google {
        const val CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID"
    }
    
    /**
     * Facebook登录配置
     */
    object Facebook {
        const val APP_ID = "YOUR_FACEBOOK_APP_ID"
    }
    
    /**
     * QQ登录配置
     */
    object QQ {
        const val APP_ID = "YOUR_QQ_APP_ID"
        const val APP_KEY = "YOUR_QQ_APP_KEY"
    }
    
    /**
     * 微博登录配置
     */
    object Weibo {
        const val APP_KEY = "YOUR_WEIBO_APP_KEY"
        const val APP_SECRET = "YOUR_WEIBO_APP_SECRET"
        const val REDIRECT_URL = "YOUR_WEIBO_REDIRECT_URL"
    }
}
