/*
 * Single entry point that sends each LoginType to the shared WeChatLoginImpl or GoogleLoginImpl
 * instance; QQ, Weibo, Alipay and Facebook fail at once with NOT_IMPLEMENTED and report false for
 * availability. init must run first, because setWeChatAppId and initGoogleLogin set up their SDKs
 * only when a context is present. Google results come back through handleActivityResult. WeChat
 * results come back through the handleWeChatAuth methods, which forward to WeChatLoginImpl.
 */
package com.fenrozo.smartwatch.thirdpartylogin.manager

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.thirdpartylogin.callback.LoginCallback
import com.fenrozo.smartwatch.thirdpartylogin.impl.GoogleLoginImpl
import com.fenrozo.smartwatch.thirdpartylogin.impl.WeChatLoginImpl
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginType

/**
 * 第三方登录管理器实现（已完成Google和微信登录）
 * 统一管理各种第三方登录功能
 * 支持微信登录和Google登录
 */
class ThirdPartyLoginManagerImpl : ThirdPartyLoginManager {

    companion object {
        private const val TAG = "ThirdPartyLoginManager"

        /**
         * The same double-checked singleton as GoogleLoginImpl: a volatile field plus a second
         * null check under the lock.
         */
        @Volatile
        private var INSTANCE: ThirdPartyLoginManagerImpl? = null

        fun getInstance(): ThirdPartyLoginManagerImpl {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ThirdPartyLoginManagerImpl().also { INSTANCE = it }
            }
        }
    }

    // 应用上下文，可被外部访问
    var context: Context? = null

    // 各个登录实现
    private val weChatLoginImpl = WeChatLoginImpl.getInstance()
    /**
     * Both are process-wide instances, so any code that calls their getInstance directly shares
     * their state with this manager.
     */
    private val googleLoginImpl = GoogleLoginImpl.getInstance()

    // 微信AppId配置（需要在应用启动时设置）
    private var weChatAppId: String? = null

    /**
     * 设置微信AppId
     * @param appId 微信开放平台申请的AppId
     */
    fun setWeChatAppId(appId: String) {
        // The appId is saved even when context is null, but WeChatLoginImpl is set up only if init
        // already ran. Called in the wrong order, login passes the appId check while WeChat was
        // never set up.
        weChatAppId = appId
        context?.let { ctx ->
            weChatLoginImpl.init(ctx, appId)
        }
    }

    override fun init(context: Context) {
        // Only stores the context; neither SDK is set up until setWeChatAppId or initGoogleLogin
        // is called.
        this.context = context.applicationContext
        HostLoggerRegistry.get().d(TAG, "第三方登录管理器初始化")
    }

    /**
     * 初始化Google登录
     */
    fun initGoogleLogin() {
        // Does nothing if init has not run, so Google login then fails with
        // GOOGLE_NOT_INITIALIZED.
        context?.let { ctx ->
            googleLoginImpl.init(
                ctx,
                "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
            )
            HostLoggerRegistry.get().d(TAG, "Google登录初始化完成")
        }
    }

    override fun login(loginType: LoginType, callback: LoginCallback) {
        when (loginType) {
            LoginType.WECHAT -> {
                // Both null and empty count as unset. This error code is a plain string rather
                // than a LoginErrorCode value.
                if (weChatAppId.isNullOrEmpty()) {
                    callback.onFailure(
                        LoginResult(
                            success = false,
                            errorCode = "WECHAT_APP_ID_NOT_SET",
                            errorMessage = "微信AppId未设置"
                        )
                    )
                    return
                }
                weChatLoginImpl.login(callback)
            }

            // Each unimplemented type calls onFailure right away, before login returns.
            LoginType.QQ -> {
                // TODO: 实现QQ登录
                callback.onFailure(
                    LoginResult(
                        success = false,
                        errorCode = "NOT_IMPLEMENTED",
                        errorMessage = "QQ登录暂未实现"
                    )
                )
            }

            LoginType.WEIBO -> {
                // TODO: 实现微博登录
                callback.onFailure(
                    LoginResult(
                        success = false,
                        errorCode = "NOT_IMPLEMENTED",
                        errorMessage = "微博登录暂未实现"
                    )
                )
            }

            LoginType.ALIPAY -> {
                // TODO: 实现支付宝登录
                callback.onFailure(
                    LoginResult(
                        success = false,
                        errorCode = "NOT_IMPLEMENTED",
                        errorMessage = "支付宝登录暂未实现"
                    )
                )
            }

            // GoogleLoginImpl does its own init and Play Services checks. Success only stores the
            // callback, and the caller still has to launch the sign-in intent.
            LoginType.GOOGLE -> {
                // 调用Google登录
                googleLoginImpl.login(callback)
            }

            LoginType.FACEBOOK -> {
                // TODO: 实现Facebook登录
                callback.onFailure(
                    LoginResult(
                        success = false,
                        errorCode = "NOT_IMPLEMENTED",
                        errorMessage = "Facebook登录暂未实现"
                    )
                )
            }
        }
    }
    
    /**
     * For Google this reports whether Play Services is available, not whether an app is installed,
     * and it is false before Google init.
     */
    override fun isAppInstalled(loginType: LoginType): Boolean {
        return when (loginType) {
            LoginType.WECHAT -> {
                weChatLoginImpl.isWeChatInstalled()
            }
            LoginType.QQ -> {
                // TODO: 实现QQ检查
                false
            }
            LoginType.WEIBO -> {
                // TODO: 实现微博检查
                false
            }
            LoginType.ALIPAY -> {
                // TODO: 实现支付宝检查
                false
            }
            LoginType.GOOGLE -> {
                googleLoginImpl.isGooglePlayServicesAvailable()
            }
            LoginType.FACEBOOK -> {
                // TODO: 实现FACEBOOK检查
                false
            }
        }
    }
    
    /**
     * Returning true means the result was consumed. Google needs the matching RC_SIGN_IN and an
     * Intent; resultCode is not checked, so a cancel is detected from the task's status inside
     * handleSignInResult.
     */
    override fun handleActivityResult(loginType: LoginType, requestCode: Int, resultCode: Int, data: Any?): Boolean {
        return when (loginType) {
            LoginType.WECHAT -> {
                // 微信登录结果不在这里处理
                false
            }
            LoginType.GOOGLE -> {
                if (requestCode == GoogleLoginImpl.RC_SIGN_IN && data is Intent) {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    googleLoginImpl.handleSignInResult(task)
                    true
                } else {
                    false
                }
            }
            LoginType.QQ, LoginType.WEIBO, LoginType.ALIPAY, LoginType.FACEBOOK -> {
                false
            }
        }
    }

    /**
     * 处理微信授权响应
     * @param code 授权码
     * @param state 状态
     */
    fun handleWeChatAuthResponse(code: String?, state: String?) {
        // WeChat results come back through these three methods, not through handleActivityResult.
        weChatLoginImpl.handleAuthResponse(code, state)
    }

    /**
     * 处理微信取消授权
     */
    fun handleWeChatAuthCancel() {
        weChatLoginImpl.handleAuthCancel()
    }

    /**
     * 处理微信授权错误
     * @param errorMessage 错误信息
     */
    fun handleWeChatAuthError(errorMessage: String) {
        weChatLoginImpl.handleAuthError(errorMessage)
    }

    override fun release() {
        // 释放各个登录实现的资源
        weChatLoginImpl.release()
        // weChatAppId is kept; setWeChatAppId and initGoogleLogin do nothing after this until init
        // supplies a context again.
        context = null
        HostLoggerRegistry.get().d(TAG, "第三方登录管理器资源释放")
    }
}
